/*
 * Bridges a Unity game to the HSP platform SDK and to the Kakao, LINE and Facebook logins it
 * wraps. Unity calls the static nomad* and caramel* methods, and results go back through
 * UnitySendMessage to the "Caramel Controller" object, mostly as '$'-separated fields in which
 * each variable text is prefixed by its length in hex. nomadStartup must run before the SDK-backed
 * calls, since they go through the HSPCore instance it creates. Asynchronous lookups behind
 * caramelString, caramelLong and caramelInt park their results in static fields; Unity polls those
 * fields and consumes queued lists one entry per call. Kakao requests, alerts and the single
 * embedded web view are handled through a main-thread Handler made in onCreate.
 */
package com.nhncorp.caramel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile;
import com.ixrorio.hsp.HSPMyProfile;
import com.ixrorio.hsp.HSPProfile;
import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPScore;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPSocial;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.cgp.HSPCGP;
import com.ixrorio.hsp.cgp.core.CGPService;
import com.ixrorio.hsp.cgp.model.PromotionInfo;
import com.ixrorio.hsp.cgp.model.PromotionState;
import com.ixrorio.hsp.kakao.HSPKakao;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.oauth.HSPOAuth20;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.sns.HSPFacebook;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself only handles lifecycle events; all bridge state lives in static fields, so
 * the static entry points reach it without an activity reference.
 */
public class CaramelActivity extends UnityPlayerActivity {
	
	final static String TAG = "Caramel";
	public final static String CONTROLLER = "Caramel Controller";
	/**
	 * Created once in onCreate on the main thread and shared by every later post, so methods that
	 * post work need onCreate to have run first.
	 */
	static Handler _handler = null;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // Clears the window's background drawable, leaving the window no background of its own to
        // draw.
        getWindow().setBackgroundDrawable(null);
        
        // The static handler outlives activity recreation, so it is built only when none exists
        // yet.
        if (_handler == null) {
        	_handler = new Handler();
        }
	}

	@Override protected void onPause() {
		super.onPause();
	}
	
	@Override protected void onResume() {
		super.onResume();
		
		// cancel the notification that launched the activity
    	Intent intent = getIntent();
        if (intent != null) {
        	Bundle bundle = intent.getExtras();
            if (bundle != null) {
                NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

                // Bundle.getInt yields 0 when the key is missing, so an intent carrying other
                // extras but no notificationId cancels notification 0.
                int id = bundle.getInt("notificationId");
                manager.cancel(id);
            }
        }
	}

	/**
	 * Defaults that stay in effect until nomadStartup overwrites all six of them.
	 */
	static int 	_gameNo 	= 10001;
	static String 	_serviceId 	= "YOUR_SERVICE_ID";
	static String 	_clientVer 	= "1.0";
	static String   _marketCode = "KG";
	static String   _serverUrl 	= "http://203.0.113.1:10080/hsp/lnc/";
	static String   _locale 	= "ko";
	
	public static void nomadStartup(int gameNo,
											String serviceId,
											String clientVer,
											String serverUrl,
											String locale) {
		_gameNo		= gameNo;
		_serviceId  = serviceId;

		// the last two characters of clientVer are the market code
		_clientVer	= clientVer.substring(0, clientVer.length() - 2);
		_marketCode = clientVer.substring(clientVer.length() - 2, clientVer.length());
		_serverUrl	= serverUrl;
		_locale		= locale;
		
		// Market code, launching address and locale come from the values parsed above and are set
		// before the instance is created; the SDK's own version-check and maintenance popups are
		// switched off.
		HSPConfiguration conf =	HSPConfiguration.getInstance(UnityPlayer.currentActivity);
		conf.setMarketCode(_marketCode);
		conf.setAddressLaunching(_serverUrl);
		conf.setLocale(_locale);
		conf.setIsUsePush(true);			// 기본 푸시 수신 설정
		conf.setShowUiVersionCheck(false);		// 이전 버전 팝업 표시 팝업 표시 안 함 
		conf.setShowUiMaintenance(false);
		
		HSPCore.createInstance(UnityPlayer.currentActivity,
								_gameNo, _serviceId, _clientVer);
		
		// retry without push if the instance could not be created
		if (HSPCore.getInstance() == null) {
			conf.setIsUsePush(false);
			HSPCore.createInstance(UnityPlayer.currentActivity, _gameNo, _serviceId, _clientVer);
		}

		// All three listeners tell Unity to end its session through FinishLogout; only the
		// withdraw case passes "1", which sets it apart from a plain logout or an account reset.
		HSPCore.getInstance().addBeforeLogoutListener(new HSPCore.HSPBeforeLogoutListener() {
			@Override
			public void onBeforeLogout() {
				UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", "");
			}
		});
		
		HSPCore.getInstance().addBeforeResetAccountListener(new HSPCore.HSPBeforeResetAccountListener() {
			@Override
			public void onBeforeResetAccount() {
				UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", "");
			}
		});
		
		HSPCore.getInstance().addBeforeWithdrawAccountListener(new HSPCore.HSPBeforeWithdrawAccountListener() {
			@Override
			public void onBeforeWithdrawAccount() {
			    UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogout", "1");
			}
			
		});		

		// collect profile changes, reported when the UI closes
        HSPMyProfile.addMyProfileChangeListener(new HSPMyProfile.HSPChangeMyProfileListener() {
			@Override
			public void onMyProfileAllPropertiesChange() {
			}
			
			@Override
			public void onMyProfileTodayWordsChange(final String todayWords) {
		  		// Bits accumulate in _changed until the UI close handler reports and clears them,
		  		// and the new text is kept so the report can carry it.
		  		_changed |= CHANGED_COMMENT;
		  		_changedComment = todayWords;
			}
			
			@Override
			public void onMyProfileNicknameChange(final String nickname) {
		  		_changed |= CHANGED_NICK;
		  		_changedNick = nickname;
			}
			
			@Override
			public void onMyProfileImageChange(final Bitmap image) {
		  		// Only a flag is recorded; the bitmap is not stored, so the report says only that
		  		// the photo changed.
		  		_changed |= CHANGED_PHOTO;
			}
			
			@Override
			public void onMyProfilePhoneNoChange(String phoneNo) {
			}
			
			@Override
			public void onMyProfileBirthDateChange(int age) {
			}
			
			@Override
			public void onMyProfileGenderChange(HSPDetailedProfile.HSPGender gender) {
			}
			
			@Override
			public void onMyProfileIdpIDChange() {
			}
			
			@Override
			public void onMyProfileGameUserDataChange(String gameUserData) {
			}
			
			@Override
			public void onMyProfileExposeOnlineChange(boolean expose) {
			}
			
			@Override
			public void onMyProfileExposeAgeChange(boolean expose) {
		  		// The boolean is the new exposure setting and is sent to Unity as "true" or
		  		// "false".
		  		_changed |= CHANGED_AGE;
		  		_changedAge = expose;
			}
			
			@Override
			public void onMyProfileExposeGenderChange(boolean expose) {
		  		_changed |= CHANGED_GENDER;
		  		_changedGender = expose;
			}
			
			@Override
			public void onMyProfileExposeIdpIDChange() {
			}
			
			@Override
			public void onMyProfileUseAddressBookChange(boolean useAddressBook) {
			}

		});
        
		// Any follow or block change sets the same friend bit, whatever members were affected.
		HSPSocial.addFollowingAddListener(new HSPSocial.HSPAddFollowingListener() {
			@Override
			public void onFollowingAdd(List<Long> followingList) {
		  		_changed |= CHANGED_FRIEND;
			}
		});

		HSPSocial.addFollowingRemoveListener(new HSPSocial.HSPRemoveFollowingListener() {
			@Override
			public void onFollowingRemove(List<Long> followingList) {
		  		_changed |= CHANGED_FRIEND;
			}
		});
		
		HSPSocial.addBlockingAddListener(new HSPSocial.HSPAddBlockingListener() {
			@Override
			public void onBlockingAdd(List<Long> blockingList) {
		  		_changed |= CHANGED_FRIEND;
			}
		});
		
		HSPSocial.addBlockingRemoveListener(new HSPSocial.HSPRemoveBlockingListener() {
			@Override
			public void onBlockingRemove(List<Long> blockingList) {
		  		_changed |= CHANGED_FRIEND;
			}
		});
	}
	
	/**
	 * Result code checked in nomadLogin and reported to Unity as LoginCancelled.
	 */
	final static int LOGIN_CANCELLED				= 0x4005;  // LOGIN CANCELED
	/**
	 * Two-character values of the "state" entry in the service-properties map; nomadLogin compares
	 * them as strings and launchingStateToString turns them into names.
	 */
	final static String LAUNCHING_OK							= "00";  // LAUNCHING OK
	final static String LAUNCHING_GAME_INFO_FAIL				= "01";  // GAME INFORMATION IS INVALID
	final static String LAUNCHING_CLIENT_VERSION_FAIL			= "02";  // CLIENT VERSION IS INVALID
	final static String LAUNCHING_CLIENT_LATESET_VERSION_EXIST	= "03";  // CLIENT HAS LATEST VERSION
	final static String LAUNCHING_IXRORIO_INSPECTION			= "04";  // ENTIRE NETWORK ON MAINTENANCE
	final static String LAUNCHING_GAME_INSPECTION				= "08";  // GAME ON MAINTENANCE
	final static String LAUNCHING_PLATFORM_INSPECTION			= "10";  // PLATFORM ON MAINTENACE
	final static String LAUNCHING_BLOCKED_DEVICE				= "91";  // BLOCKED DEVICE
	final static String LAUNCHING_NOT_USABLE_DEVICE				= "92";  // NOT USABLE DEVICE
	final static String LAUNCHING_INTERNAL_ERROR				= "99";  // INTERNAL ERROR
	final static String LAUNCHING_ACCESS_DENIED					= "FF";  // ACCESS DEINED

	// bit flags of _changed
	final static int CHANGED_NICK 		= 0x00000001;
	final static int CHANGED_COMMENT	= 0x00000002;
	final static int CHANGED_PHOTO 		= 0x00000004;
	final static int CHANGED_GENDER 	= 0x00000008;
	final static int CHANGED_AGE 		= 0x00000010;
	final static int CHANGED_FRIEND 	= 0x00000080;
	/**
	 * _changed holds the CHANGED_* bits set by the listeners registered in nomadStartup. The
	 * strings and booleans hold the latest values and are not reset when the bits are cleared;
	 * stale values are harmless because only flagged fields are sent.
	 */
	static int 		_changed			= 0;
	static String   _changedNick 		= "";
	static String   _changedComment 	= "";
	static boolean  _changedGender 		= false;
	static boolean  _changedAge 		= false;

	/**
	 * Empty; the SDK instance and its listeners stay registered.
	 */
	public static void nomadShutdown() {
	}
	
	// builds the '$' separated login result for Unity
	public static void sendLoginSuccess() {
		// Fields in order: status 1, optional latest-version marker, optional ticket, download
		// URL, game server, LCS server, photo server, SNS type, optional simulator flag. Each text
		// value is written as hexLength$text, and an absent one leaves its field empty.
		String p = "1$";
		
		String state = HSPCore.getInstance().getServiceProperties().getLaunchingState().toString();
		if (state.equals(HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST.toString())) {
			p += "LAUNCHING_CLIENT_LASTEST_VERSION_EXIST";
		}
		
		String ticket = HSPCore.getInstance().getTicket();
		if (ticket != null && ticket.length() > 0) {
			// Example: ticket "abc" appends "$$3$abc". With no ticket nothing is added here, so
			// the '$' below follows the status or marker directly.
			p += "$$" + Integer.toHexString(ticket.length()) + '$' + ticket;
		}
		
		p += '$';
		
		String download = HSPCore.getInstance().getServiceProperties().getWebURL(HSPServiceProperties.HSPWebName.HSP_WEBNAME_DOWNLOAD_URL);
		if (download != null && download.length() > 0) {
			// Example: a 26-character URL is written as "1a$" followed by the URL.
			p += Integer.toHexString(download.length()) + '$' + download;
		}
		
		p += '$';
		
		String game = HSPCore.getInstance().getServiceProperties().getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_GAMESVR);
		if (game != null && game.length() > 0) {
			p += Integer.toHexString(game.length()) + '$' + game;
		}	

		p += '$';
	
		String lcs = HSPCore.getInstance().getServiceProperties().getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_LCS);
		if (lcs != null && lcs.length() > 0) {
			p += Integer.toHexString(lcs.length()) + '$' + lcs;
		}	
		
		p += '$';
	
		String photo = HSPCore.getInstance().getServiceProperties().getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_PHOTO);
		if (photo != null && photo.length() > 0) {
			p += Integer.toHexString(photo.length()) + '$' + photo;
		}			
		
		p += '$';
		
		// Saved for the customer-center and FAQ pages, which pass it as _serviceDomain.
		_uiDomain = (String) HSPCore.getInstance().getServiceProperties().getValue("serviceDomain");
		
		Kakao kakao = HSPKakao.getKakaoInstance();
		// Kakao tokens take priority over a LINE authorization; with neither, the field stays
		// empty.
		if (kakao != null && kakao.hasTokens()) {
			p += "4";		// Kakao Talk
		} else if (HSPLine.isAccountAuthorized()) {
			p += "3";		// LINE
		}

		p += '$';
		
		// Only the value "Y" appends the extra field.
		String simulator = (String) HSPCore.getInstance().getServiceProperties().getServicePropertiesMap().get("isSnapdragon");
		if (simulator != null && simulator.equals("Y")) {
			p += "1$";
		}

		UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", p);
	}
	
	public static void nomadAuto() {
		// Silent login (second argument false). Any failure sends an empty FinishLogin with no
		// reason.
		HSPCore.getInstance().login(UnityPlayer.currentActivity, false, new HSPCore.HSPLoginCB() {
			@Override
			public void onLogin(final HSPResult result, boolean playable) {
				if (result.isSuccess()) {
					sendLoginSuccess();
				} else {
		    		UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "");
				}
			}
		});
	}

	public static void nomadLogin() {
		// Interactive login. Every failure here starts with "1$" and carries a reason, unlike the
		// empty string nomadAuto sends.
		HSPCore.getInstance().login(UnityPlayer.currentActivity, true, new HSPCore.HSPLoginCB() {
			@Override
			public void onLogin(final HSPResult result, boolean playable) {
				if (result.isSuccess()) {
					sendLoginSuccess();
				} else {
					int code = result.getCode();
					
					if (code == LOGIN_CANCELLED) {
						// Fixed reason with empty trailing fields.
						UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "1$LoginCancelled$$$$");
					} else {
						// report the launching state if the service properties have one
					    HSPServiceProperties serviceProperties = HSPCore.getInstance().getServiceProperties();
					    if (serviceProperties == null || serviceProperties.getServicePropertiesMap() == null) {
				    		// Without launching data, the SDK code is reported as "1$$", the code
				    		// in hex, "$$", then its name. Example: an unlisted code gives
				    		// UNKNOWN_ERROR, 13 characters, written "d$UNKNOWN_ERROR$".
				    		String message = resultCodeToString(code);
				    		UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "1$$" + Integer.toHexString(code) + "$$" + Integer.toHexString(message.length()) + '$' + message + '$');
					    	return;
					    }
					    
					    String state = (String) serviceProperties.getServicePropertiesMap().get("state");
					    if (state == null || state.length() <= 0) {
				    		String message = resultCodeToString(code);
				    		UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "1$$" + Integer.toHexString(code) + "$$" + Integer.toHexString(message.length()) + '$' + message + '$');
					    	return;				    	
					    }
					    
					    // A version mismatch carries the download URL as a length-prefixed field.
					    if (state.equals(LAUNCHING_CLIENT_VERSION_FAIL)) {
					    	String down = serviceProperties.getWebURL(HSPServiceProperties.HSPWebName.HSP_WEBNAME_DOWNLOAD_URL);
					    	UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "1$ClientVersionMismatch$$$" + Integer.toHexString(down.length()) + '$' + down + '$');
					    } else {
						    // Any of the three maintenance states reports the info URL. When the
						    // map has none, an empty URL is written as "0$$".
						    if ( state.equals(LAUNCHING_IXRORIO_INSPECTION)||
						    	 state.equals(LAUNCHING_GAME_INSPECTION) ||
						    	 state.equals(LAUNCHING_PLATFORM_INSPECTION) ) {
						    	String url = (String)serviceProperties.getServicePropertiesMap().get("maintenanceInfoUrl");
						    	if (url == null) {
						    		url = "";
						    	}
					    		UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "1$NowInMaintenance$$$" + Integer.toHexString(url.length()) + '$' + url + '$');
					    		return;
						    }
						    
						    // Other states are sent by name. Example: state "91" maps to
						    // LAUNCHING_BLOCKED_DEVICE, 24 characters, written
						    // "18$LAUNCHING_BLOCKED_DEVICE$".
						    String message = launchingStateToString(state);
				    		UnityPlayer.UnitySendMessage(CONTROLLER, "FinishLogin", "1$PlatformNotAvailable$$$" + Integer.toHexString(message.length()) + '$' + message + '$');
					    }
					}
				}
			}
		});
	}

	/**
	 * Returns LAUNCHING_UNKNOWN for unlisted values. The argument must not be null, since equals
	 * is called on it.
	 */
	static String launchingStateToString(String state) {
		if (state.equals(LAUNCHING_OK))
			return "LAUNCHING_OK";
		if (state.equals(LAUNCHING_GAME_INFO_FAIL))
			return "LAUNCHING_GAME_INFO_FAIL";
		if (state.equals(LAUNCHING_CLIENT_VERSION_FAIL))
			return "LAUNCHING_CLIENT_VERSION_FAIL";
		if (state.equals(LAUNCHING_CLIENT_LATESET_VERSION_EXIST))
			return "LAUNCHING_CLIENT_LATESET_VERSION_EXIST";
		if (state.equals(LAUNCHING_IXRORIO_INSPECTION))
			return "LAUNCHING_IXRORIO_INSPECTION";
		if (state.equals(LAUNCHING_GAME_INSPECTION))
			return "LAUNCHING_GAME_INSPECTION";
		if (state.equals(LAUNCHING_PLATFORM_INSPECTION))
			return "LAUNCHING_PLATFORM_INSPECTION";
		if (state.equals(LAUNCHING_BLOCKED_DEVICE))
			return "LAUNCHING_BLOCKED_DEVICE";
		if (state.equals(LAUNCHING_NOT_USABLE_DEVICE))
			return "LAUNCHING_NOT_USABLE_DEVICE";
		if (state.equals(LAUNCHING_INTERNAL_ERROR))
			return "LAUNCHING_INTERNAL_ERROR";
		if (state.equals(LAUNCHING_ACCESS_DENIED))
			return "LAUNCHING_ACCESS_DENIED";
		
		return "LAUNCHING_UNKNOWN";
	}
	
	/**
	 * Gives the names used in the login failure string; codes outside the table fall back to the
	 * same text as the first case. The 0x81... literals exceed Integer.MAX_VALUE, so they are
	 * negative ints and match codes whose top bit is set.
	 */
	static String resultCodeToString(int code) {
		switch (code) {
		// HSP_CORE_UNKNOWN_ERROR
		case 0x0000F000:
			return "UNKNOWN_ERROR";
		case 0x0000F001:
			return "INTERNAL_ERROR";
		case 0x0000F002:
			return "INVALID_INTERNAL_STATE";

		// HSP_CORE_GENERAL_ERROR
		case 0x00001003:
			return "INVALID_PARAMETER";
		case 0x00001004:
			return "NOT_ENOUGH_MEMORY";
		case 0x00001005:
			return "NOT_INITIALIZED";
		case 0x00001007:
			return "JSON_PARSING";

		// HSP_CORE_LAUNCHING_ERROR - WEB
		case 0x00002001:
			return "GAMEINFO_FAIL";
		case 0x00002002:
			return "CLIENT_VERSION_FAIL";
		case 0x00002004:
			return "IXRORIO_INSPECTION";
		case 0x00002006:
			return "PLATFORM_INSPECTION";
		case 0x00002007:
			return "BLOCKED_DEVICE";
		case 0x00002008:
			return "USABLE_DEVICE";
		case 0x00002009:
			return "UPDATE_FAIL";
		case 0x0000200a:
			return "NOT_LOGINABLE";
		case 0x0000200B:
			return "NOT_PLAYABLE";

		// HSP_CORE_AUTH_ERROR
		case 0x81000002:
			return "EXIST_SNO";
		case 0x81000005:
			return "CANNOT_FOUND_ACCOUNT";
		case 0x81000006:
			return "ID_WAS_BANNED";
		case 0x8100A000:
			return "NOT_EXIST_AUTH_DATA";
		case 0x8100A001:
			return "WRITE_AUTH_DATA_FAIL";
		case 0x8100B000:
			return "INVALID_USING_API";
		case 0x8100B001:
			return "INVALID_USING_LOGIN_API";
		case 0x8100C000:
			return "INVALID_ARGUMENT";
		case 0x8100C001:
			return "TIME_OUT";
		case 0x8100D000:
			return "INVALID_SYSTEM_INFO";
		}
		
		return "UNKNOWN_ERROR";
	}

	/**
	 * reset false logs out. reset true withdraws the account and falls back to a plain logout only
	 * when the withdrawal fails.
	 */
	public static void nomadLogout(boolean reset) {
		if (!reset) {
			HSPCore.getInstance().logout(null);
		} else {
			HSPCore.getInstance().withdrawAccount(new HSPCore.HSPWithdrawAccountCB() {
				@Override
				public void onAccountWithdraw(HSPResult result) {
					if (!result.isSuccess())
						HSPCore.getInstance().logout(null);
				}
			}); // cb
		}
	}
	
	// reports maintenance if the reloaded launching state says so
	public static void nomadStatus() {
		// Reloads the properties. A failed load, a non-maintenance state or a missing URL sends no
		// message to Unity.
		HSPCore.getInstance().getServiceProperties().loadServiceProperties(new HSPServiceProperties.HSPLoadServicePropertiesCB() {
			@Override
			public void onServicePropertiesLoad(final HSPResult result) {
				if (result.isSuccess()) {
				    HSPServiceProperties sp = HSPCore.getInstance().getServiceProperties();
				    HSPServiceProperties.HSPLaunchingState ls = sp.getLaunchingState();
				    if ( ls == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION ||
				    	 ls == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION ||
				    	 ls == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION) {
				    	String url = (String)sp.getServicePropertiesMap().get("maintenanceInfoUrl");
				    	if (url != null)
				    		UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "1$NowInMaintenance$$$" + Integer.toHexString(url.length()) + '$' + url + '$');
				    }
				}
			}
		});		
	}

	/**
	 * SNS identifiers shared with Unity. sendLoginSuccess writes 3 or 4, and nomadSignin,
	 * caramelString, requestUser, caramelFeed and caramelMessage switch on them.
	 */
	final static int SNS_NONE           = 0;
	final static int SNS_FACEBOOK       = 1;
	final static int SNS_TWITTER        = 2;
	final static int SNS_LINE           = 3;
	final static int SNS_KAKAO_TALK     = 4;
	
	/**
	 * Only Facebook and LINE start a request. Kakao, none and any other value, Twitter included,
	 * send no FinishSignin at all.
	 */
	public static void nomadSignin(int sns) {
		switch (sns) {
		case SNS_FACEBOOK:
			HSPFacebook.login(false, new HSPFacebook.HSPFacebookLoginCB() {
				@Override
				public void onLogin(HSPResult result) {
					HSPOAuth20 info = HSPFacebook.getOAuthInfo();
					// Sends the Facebook access token whatever the login result, or an empty
					// string when no token is held.
					UnityPlayer.UnitySendMessage(CONTROLLER, "FinishSignin", (info != null && info.hasAccessToken()) ? info.getAccessToken() : "");
				}
			});
			
			break;
			
		case SNS_LINE:
			HSPCore.getInstance().requestMappingToAccount(new HSPCore.HSPRequestMappingToAccountCB() {
				@Override
				public void onIdpIDMap(final HSPResult result) {
					// Maps the LINE identity to the account; only the outcome, "1" or empty, is
					// reported.
					UnityPlayer.UnitySendMessage(CONTROLLER, "FinishSignin", result.isSuccess() ? "1" : "");
				}
			});
			break;
			
		case SNS_KAKAO_TALK:
			break;
			
		case SNS_NONE:
			break;
		}		
	}
	
	// reports the collected profile changes when the HSP UI closes
	static HSPUiLauncher.HSPUiEventListener _uiEventListener = new HSPUiLauncher.HSPUiEventListener() {
		@Override
		public void onShow() { 
		}

		@Override
		public void onHide() {
		}

		@Override
		public void onClose() {
	  		// Nothing changed gives an empty FinishNomad. Otherwise fields follow "2$$$":
	  		// nickname, comment, photo flag, gender exposure, age exposure, friend flag. Example:
	  		// only a nickname change to "Ace" gives "2$$$3$Ace$$$$$$".
	  		String p = "";
	  		
			if (_changed != 0) {
				p += "2$$$";
				
				if ((_changed & CHANGED_NICK) != 0) {
			  		p += Integer.toHexString(_changedNick.length()) +  '$' + _changedNick;
			  	}
				p += '$';
			  		
		  		if ((_changed & CHANGED_COMMENT) != 0) {
		  			p += Integer.toHexString(_changedComment.length()) +  '$' + _changedComment;
			  	}
				p += '$';
		  		
		  		if ((_changed & CHANGED_PHOTO) != 0) {
		  			p += "1";
			  	}
				p += '$';
		  		
		  		if ((_changed & CHANGED_GENDER) != 0) {
		  			// Booleans are appended as the text "true" or "false" with no length prefix.
		  			p += _changedGender;
			  	}
				p += '$';
		  		
		  		if ((_changed & CHANGED_AGE) != 0) {
		  			p += _changedAge;
			  	}
				p += '$';
		  		
				if ((_changed & CHANGED_FRIEND) != 0) {
		  			p += "1";
			  	}
				p += '$';
			}
	  		
	  		UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", p);				
			
			// Clearing the bits after sending means each change is reported once. The listener
			// then unregisters itself, so every UI launch must add it again.
			_changed = 0;
			
			HSPUiLauncher.getInstance().removeUiEventListener(_uiEventListener);
		}

		@Override
		public void onUserInteraction() {
		}

		@Override
		public void onRotate(int rotation) {
		}
	};

	/**
	 * _uiDomain is set on login success and _uiId by requestUser. Both are null until then, and
	 * the support pages leave out the matching parameters.
	 */
	static String _uiDomain = null;
	static String _uiId = null;
		
	public static void nomadDefault() {
		// Each UI entry point registers the shared listener before launching, because the listener
		// removes itself when the UI closes.
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		HSPUiUri uri = HSPUiFactory.getUiUri("gameplus");
		HSPUiLauncher.getInstance().launch(uri);
	}
	
	public static void nomadUser() {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		HSPUiUri uri = HSPUiFactory.getUiUri("profile.myprofile");
		HSPUiLauncher.getInstance().launch(uri);
	}
	
	public static void nomadOther(long user) {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		HSPUiUri uri = HSPUiFactory.getUiUri("profile.userprofile");
		// The member number is passed as decimal text.
		uri.setParameter("memberNo", Long.toString(user));
		HSPUiLauncher.getInstance().launch(uri);
	}

	public static void nomadFriends(boolean add) {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		// add false opens the list of followed members; add true opens the follow page.
		if (!add) {
			HSPUiUri uri = HSPUiFactory.getUiUri("social.followinglist");
			HSPUiLauncher.getInstance().launch(uri);
		} else {
			HSPUiUri uri = HSPUiFactory.getUiUri("social.follow");
			HSPUiLauncher.getInstance().launch(uri);
		}
	}

	public static void nomadMessages() {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		HSPUiUri uri = HSPUiFactory.getUiUri("message.list");
		HSPUiLauncher.getInstance().launch(uri);
	}
	
	public static void nomadRankings() {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		HSPUiUri uri = HSPUiFactory.getUiUri("ranking.list");
		// Both the ranking and achievement pages open for the current game and the logged-in
		// member.
		uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
		uri.setParameter("memberNo", Long.toString(HSPCore.getInstance().getMemberNo()));
		HSPUiLauncher.getInstance().launch(uri);
	}
	
	public static void nomadAchievements() {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		HSPUiUri uri = HSPUiFactory.getUiUri("achievement.list");
		uri.setParameter("gameNo", Integer.toString(HSPCore.getInstance().getGameNo()));
		uri.setParameter("memberNo", Long.toString(HSPCore.getInstance().getMemberNo()));
		HSPUiLauncher.getInstance().launch(uri);
	}

	public static void nomadCustomers() {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		HSPUiUri uri = HSPUiFactory.getUiUri("supports.cscenter");
		// The domain and user id are added only once known; see _uiDomain and _uiId.
		uri.setParameter("_gnbShow", "false");
		if (_uiDomain != null)
			uri.setParameter("_serviceDomain", _uiDomain);
		if (_uiId != null)
			uri.setParameter("_serviceUserId", _uiId);
		
		HSPUiLauncher.getInstance().launch(uri);		
	}
	
	public static void nomadPromotions() {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		// Launched through the promotion module instead of a UI uri; the listener is still
		// registered first.
		HSPCGP.launchPromotion(UnityPlayer.currentActivity);
	}

	public static void nomadHelp() {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);
		
		HSPUiUri uri = HSPUiFactory.getUiUri("supports.faq");
		uri.setParameter("_gnbShow", "false");
		if (_uiDomain != null)
			uri.setParameter("_serviceDomain", _uiDomain);
		if (_uiId != null)
			uri.setParameter("_serviceUserId", _uiId);
		HSPUiLauncher.getInstance().launch(uri);
	}
	
	public static void nomadWeb(String title, String url) {
		HSPUiLauncher.getInstance().addUiEventListener(_uiEventListener);

		HSPUiUri uri = HSPUiFactory.getUiUri("webview");
		// Title and URL are passed through unchanged as page parameters.
		uri.setParameter("_title", title);
		uri.setParameter("weburl", url);
		uri.setParameter("_gnbShow", "false");
		HSPUiLauncher.getInstance().launch(uri);		
	}
	
	public static void nomadRecord(int type, double score) {
		// No callback is given, so Unity gets no report of the submission.
		HSPRanking.reportRankingScore(score, type, null, null);
	}
	
	public static void nomadAchieve(String id) {
		// No callback is given, so the result is not reported.
		HSPAchievement.reportAchievement(id, null);
	}
	
	/**
	 * Wire values for nomadFriend's factor; the follower value matches neither branch there, so it
	 * does nothing.
	 */
	public enum RelationsType {
		RELATIONS_TYPE_FRIEND  ((byte) 0x01),
		RELATIONS_TYPE_BLOCKING((byte) 0x02),
		RELATIONS_TYPE_FOLLOWER((byte) 0x03);

		public byte value;

		RelationsType(byte value) { this.value = value; }
	}

	public static void nomadFriend(int factor, long[] user) {
		// Copies the member numbers into a boxed list for the SDK; an empty array still sends a
		// request.
		ArrayList<Long> users = new ArrayList<Long>(user.length);
		for (long t : user) {
			users.add(t);			
		}
		
		// Results use the FinishNomad layout of the UI close report. Success puts "1" in the
		// friend slot ("2$$$$$$$$1$"), and failure puts the hex code in the second field.
		if (factor == RelationsType.RELATIONS_TYPE_FRIEND.value) {
			HSPSocial.followMembers(users, new HSPSocial.HSPFollowMembersCB() {
				public void onMembersFollow(List<Long> result, HSPResult hr) {
					if (hr.isSuccess())
						UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "2$$$$$$$$1$");
					else
						UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "2$" + Integer.toHexString(hr.getCode()) + "$$$$$$$$");
				}
			});			
		} else if (factor == RelationsType.RELATIONS_TYPE_BLOCKING.value) {
			HSPSocial.blockMembers(users, new HSPSocial.HSPBlockMembersCB() {
				public void onMembersBlock(List<Long> result, HSPResult hr) {
					if (hr.isSuccess())
						UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "2$$$$$$$$1$");
					else
						UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "2$" + Integer.toHexString(hr.getCode()) + "$$$$$$$$");
				}
			});						
		}
	}
	
	// -1 reports the connection, other steps are offset by 1000
	public static void nomadReport(int step) {
		if (step == -1)
			HSPBip.reportConnectedInfo(null);
		else
			HSPBip.reportInflowStep(step + 1000, null);			
	}
	
	/**
	 * Login callback that echoes the pause value as FinishResume whatever the login result, so
	 * Unity always gets back the number it passed.
	 */
	static class ResumeCallback implements HSPCore.HSPLoginCB {
		int _pause = 0;

		public ResumeCallback(int pause) {
			_pause = pause;
		}

		@Override
		public void onLogin(HSPResult result, boolean playable) {
			UnityPlayer.UnitySendMessage(CONTROLLER, "FinishResume", Integer.toString(_pause));
		}		
	}
	
	// a negative value suspends, otherwise the session is resumed by a silent login
	public static void nomadPause(int pause) {
		if (pause < 0) {
			// Suspend has no callback, so Unity gets no message for negative values.
			HSPCore.getInstance().suspend(null);
		} else {
			if (HSPCore.getInstance().getState() != HSPState.HSP_STATE_INIT) {
				// Resumes with a silent login. In HSP_STATE_INIT no login is made and the value is
				// echoed at once.
				HSPCore.getInstance().login(UnityPlayer.currentActivity, false, new ResumeCallback(pause));
			} else {
				UnityPlayer.UnitySendMessage(CONTROLLER, "FinishResume", Integer.toString(pause));				
			}
		}
	}
	
	public static void nomadPromote() {
		// Reports through FinishPromotion: "3$" plus the hex error code on failure, "3$0$" when
		// there is no promotion, otherwise id and type code in hex followed by the creative and
		// reward fields. Any other promotion state sends nothing.
		HSPCGP.CheckPromotionCB cb = new HSPCGP.CheckPromotionCB() {
			@Override
			public void onCheckPromotion(final HSPResult result,
					final Object obj, PromotionState promotion) {
				if (!result.isSuccess()) {
					UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPromotion", "3$" + Integer.toHexString(result.getCode()) + '$');
					return;
				}
				
				switch (promotion) {
				case CGP_NONE:
					UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPromotion", "3$0$");
					return;
				case CGP_PROMOTION_EXISTS:					
				case CGP_REWARD_REQUIRED:
					break;
				default:
					return;
				}
				
				PromotionInfo promotionInfo = CGPService.getInstance().getPromotionInfo();
				int itemCode = promotionInfo.getTypeCode();
				
				// Example: promotion id 26 of type 2 starts "3$0$1a$2$".
				String p = "3$0$" + Integer.toHexString(promotionInfo.getPromotionId()) + '$' + Integer.toHexString(promotionInfo.getTypeCode()) + '$';
				
				// type 1 is a button with a bubble text, others are banners by orientation
				if (itemCode == 1) {
					// Type 1 sends two length-prefixed fields: the button image URL and the bubble
					// text.
					p += Integer.toHexString(promotionInfo.getButtonUrl().length()) +  '$' + promotionInfo.getButtonUrl() + '$';
					p += Integer.toHexString(promotionInfo.getBubbleText().length()) + '$' + promotionInfo.getBubbleText() + '$';
				} else {
					WindowManager wm = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
					Display d = wm.getDefaultDisplay();
					int angle = d.getRotation();
					
					// Each banner case adds an empty second field so it has the same field count
					// as the button case. An unknown rotation sends length 0 with both fields
					// empty.
					switch (angle) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_180:
						p += Integer.toHexString(promotionInfo.getPromotionBannerPortUrl().length()) +  '$' + promotionInfo.getPromotionBannerPortUrl() + '$' + '$';
						break;
					case Surface.ROTATION_90:
					case Surface.ROTATION_270:
						p += Integer.toHexString(promotionInfo.getPromotionBannerLandUrl().length()) +  '$' + promotionInfo.getPromotionBannerLandUrl() + '$' + '$';
						break;
					default:
						p += "0$$$";
						break;
					}
				}
				
				// Reward required adds hexLength$code$ and the reward value in hex; otherwise a
				// single empty field closes the message.
				if (promotion == PromotionState.CGP_REWARD_REQUIRED) {
					p += Integer.toHexString(promotionInfo.getRewardCode().length()) + '$' + promotionInfo.getRewardCode() + '$' + Integer.toHexString(promotionInfo.getRewardValue()) + '$';
				} else {
					p += '$';
				}
				
		    	UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPromotion", p);
			}
		};
		
		CGPService.getInstance().checkPromotion(UnityPlayer.currentActivity, cb);
	}
	
	public static void nomadReward() {
		// Completion is not reported to Unity.
		CGPService.getInstance().completePromotion(UnityPlayer.currentActivity);
	}
	
	// user 0 buys for oneself, otherwise the goods are a gift
	public static void nomadPurchase(String id, long user) {
		if (user == 0) {
			// Both branches report "1" on success and an empty string on any failure.
			PaymentService.getInstance().purchase(UnityPlayer.currentActivity, id, new HSPPayment.PurchaseCB() {
				@Override
				public void onPurchase(HSPResult result, Object context) {
				    UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPurchase", result.isSuccess() ? "1" : "");
				}
			});
		} else {
			PaymentService.getInstance().purchase(UnityPlayer.currentActivity, id, user, new HSPPayment.PurchaseCB() {
				@Override
				public void onPurchase(HSPResult result, Object context) {
				    UnityPlayer.UnitySendMessage(CONTROLLER, "FinishPurchase", result.isSuccess() ? "1" : "");
				}
			});
		}
	}
	
	/**
	 * Shared return arrays: an empty array means no value or still pending, and a one-element
	 * array carries the value. _longs is overwritten by the next call, so Unity must read it
	 * first.
	 */
	static long[] _nullLong = new long[0];
	static long[] _longs 	= new long[1];

	/**
	 * Friends are mapped to member numbers in batches of this size. When a batch's numbers run out
	 * while friends remain, the next KEY_USER poll queries the next batch.
	 */
	final static int SNS_KAKAO_TALK_USER_COUNT = 500;
	
	/**
	 * factor[0] selects what caramelString, caramelLong and caramelInt return. KEY_CONFIG reads a
	 * second key from factor[1], and KEY_FRIENDS reads KEY_ID, KEY_NICK, KEY_PHOTO, KEY_USER or
	 * KEY_MATE from factor[2].
	 */
	final static int KEY_INITIAL	= 0;
	final static int KEY_CONFIG		= 1;
	final static int KEY_GENUINE	= 2;	// uncrack check result
	final static int KEY_SECURE 	= 3;	// prohibited software
	final static int KEY_TICKET		= 4;
	final static int KEY_DEVICE 	= 5;	// device id	
	final static int KEY_COUNTRY	= 6;	// country code
	final static int KEY_CARRIER	= 7;
	final static int KEY_USER		= 8;	// user id
	final static int KEY_AGE		= 9;	// age
	final static int KEY_NICK		= 10;   // profile
	final static int KEY_PHOTO		= 11;   // profile	
	final static int KEY_PHOTOS		= 12;
	final static int KEY_FRIENDS	= 13;	// friends
	final static int KEY_RECORDS	= 14;	// record
	
	/**
	 * Sub-keys of KEY_CONFIG; the new value comes in param.
	 */
	final static int KEY_DEBUG_LEVEL = 21;
	final static int KEY_LAUNCHING_ZONE = 22;
	final static int KEY_USE_PUSH = 23;
	
	final static int KEY_ID 		= -2;
	final static int KEY_PASSWORD 	= -3;	
	final static int KEY_MESSAGE 	= -1;
	final static int KEY_CONTINUE	= 30;
	final static int KEY_MATE		= 31;
	final static int KEY_EXTRA		= 32;
	final static int KEY_VALUE		= 33;
	
	// results of asynchronous requests, polled by Unity through caramelString/caramelInt/caramelLong
	static String _genuine 	= null;
	static String _secure 	= null;
	static String _id 		= null;
	static String _nick 	= null;
	static ArrayList<Long> _users = null;
	static ArrayList<String> _photos = null;
	static ArrayList<String> _ids = null;
	static ArrayList<JSONObject> _friends = null;
	static ArrayList<Boolean> _appFriends = null;
	/**
	 * Friend, photo and ranking walks all share _users, so starting one replaces or reuses the
	 * list another is walking.
	 */
	static ArrayList<HSPScore> _records = null;
	static HSPRanking.HSPRankingPeriod _period = null;
	
	/**
	 * Returns the member's age for KEY_AGE. For KEY_FRIENDS with KEY_MATE, returns the head
	 * friend's flags and drops that friend, so it must be the last call for each friend and needs
	 * _users already filled by caramelLong.
	 */
	public static int[] caramelInt(long[] factor, String param) {
		switch ((int)factor[0]) {
		case KEY_AGE:
			_ints[0] = HSPCore.getInstance().getMemberAge();
			return _ints;

		case KEY_FRIENDS:
			if (_friends != null && _friends.size() > 0) {
				switch ((int)factor[2]) {
				case KEY_MATE:
					_ints[0] = _appFriends.get(0) ? 1 : 0;	// kakaoTalk 은 게임 사용여부 조회가능(일반 유저 0, 게임 사용 유저: 1)
					
					// App users get 4 when messages are blocked, other friends get 4 when their
					// device is unsupported, and 2 marks a known member number. Example: an app
					// friend with messages blocked and a member number gives 1|4|2 = 7.
					if (_ints[0] != 0) {
						if (_friends.get(0).optBoolean("message_blocked"))
							_ints[0] |= 4;
					} else {
						if (!_friends.get(0).optBoolean("supported_device"))
							_ints[0] |= 4;
					}
					
					if (_users.get(0) != 0)
						_ints[0] |= 2;
					// Removing the heads of all three parallel lists keeps their indices aligned.
					_users.remove(0);
					_friends.remove(0);
					_appFriends.remove(0);
					return _ints;
				}
			}
			break;
		}
		
		return _nullInt;
	}
	
	static int[] _nullInt = new int[0];
	static int[] _ints 	 = new int[1];

	/**
	 * KEY_USER gives the member number. KEY_FRIENDS with KEY_USER gives the head friend's number,
	 * fetching numbers in batches first. KEY_RECORDS gives the head member's score as raw double
	 * bits.
	 */
	public static long[] caramelLong(long[] factor, String param) {
		switch ((int)factor[0]) {
		case KEY_USER:
			_longs[0] = HSPCore.getInstance().getMemberNo();
			return _longs;
			
		case KEY_FRIENDS:
			if (_friends != null) {
				if (_friends.size() > 0) {
					switch ((int)factor[2]) {
					case KEY_USER:
						if (_users!=null && _users.size()>0) {
							long user = _users.get(0);
							// A 0 entry returns the friend's Kakao user_id as a number instead;
							// optLong gives 0 if it is absent or not numeric.
							if (user == 0) {
								_longs[0] = _friends.get(0).optLong("user_id");
							} else {
								_longs[0] = user;
								if (user == -1) {	// the member number query failed
									_users = null;
									_friends = null;
									_appFriends = null;
								}
							}
							return _longs;
						} else {
							if (_ids == null) {	// user_id 로 user_no 조회
								// The _ids guard keeps repeated polls from starting a second query
								// while one runs. The list takes at most SNS_KAKAO_TALK_USER_COUNT
								// ids from the head of _friends.
								_users = null;
								_ids = new ArrayList<String>();
								JSONObject friend;
								for (int i=0; i< _friends.size(); i++) {
									friend = _friends.get(i);
									_ids.add(friend.optString("user_id"));
									if (_ids.size() >= SNS_KAKAO_TALK_USER_COUNT)
										break;
								}

								HSPKakao.queryHSPMemberNos(_ids, new HSPKakao.HSPQueryHSPMemeberNosCB() {
									public void onHSPMemberNosReceive(java.util.Map<String,Long> hspMapMemberNos, HSPResult hr) {
										ArrayList<Long> users = new ArrayList<Long>();
										if (hr.isSuccess()) {
											for (int i=0; i<_ids.size(); i++) {
												// Numbers are stored in _ids order, which is
												// _friends order, so index 0 lines up with the head
												// friend.
												users.add(hspMapMemberNos.get(_ids.get(i)));
											}
										} else {
											// On failure a single -1 is stored; the next poll
											// returns it and clears the friend lists.
											users.add(new Long(-1));
										}
										_users = users;
										_ids = null;
									}
								});
							}
							return _nullLong;	// wait until the member numbers have arrived
						}
					default:
						return _nullLong;
					}
				} else {
					// All friends consumed: the lists are cleared and 0 is returned as the end
					// marker.
					_users = null;
					_friends = null;
					_appFriends = null;
					_longs[0] = 0;
					return _longs;
				}
			}
			else
				break;
			
		case KEY_RECORDS:
			if (_records != null) {
				if (_records.size() > 0) {
					// The head member is not removed here; caramelString's KEY_RECORDS call
					// removes it, so the score must be read first.
					long user = _users.get(0);
					for (int i=0; i<_records.size(); i++) {
						if (_records.get(i).getMemberNo() == user) {
								// pass the score's double bits as a long
								ByteBuffer buffer = ByteBuffer.allocate(8);
								buffer.order(ByteOrder.LITTLE_ENDIAN);
								buffer.putDouble(0, _records.get(i).getScore());
								// put and get use the same byte order, so the value equals
								// Double.doubleToRawLongBits. Example: 1.5 becomes
								// 0x3FF8000000000000.
								_longs[0] = buffer.getLong(0);
								return _longs;
						}
					}
					// A member with no score returns 0, which is also the bit pattern of 0.0.
					_longs[0] = 0;
					return _longs;
				} else {
					// Empty records end the walk: state is cleared and an empty array returned.
					_users = null;
					_records = null;
				}
			}
		}
		
		return _nullLong;
	}

	/**
	 * Indexed by the upper 32 bits of factor[2] in KEY_RECORDS: 0 daily, 1 weekly, 2 monthly, 3
	 * total.
	 */
	final static HSPRanking.HSPRankingPeriod _periods[] = {
		HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_DAILY,
		HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_WEEKLY,
		HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_MONTHLY,
		HSPRanking.HSPRankingPeriod.HSP_RANKINGPERIOD_TOTAL
	};		

	// the first call (factor[1] == 0) starts a request, later calls return its result or null while pending
	public static String caramelString(long[] factor, String param) {
		switch ((int)factor[0]) {

		case KEY_ID:
			// factor[2] picks the SNS for requestUser. Once _id arrives it is returned once and
			// cleared.
			if (factor[1] == 0 && _id == null) {
				requestUser((int)factor[2]);
			} else if (_id != null) {
				String temp = _id;
				_id = null;
				return temp;
			}
			break;

		case KEY_CONFIG:
			// Configuration keys only change settings and return null.
			switch ((int)factor[1]) {
			case KEY_DEBUG_LEVEL:
				HSPConfiguration.getInstance(UnityPlayer.currentActivity).setDebugLevel(param);
				break;
				
			case KEY_LAUNCHING_ZONE:
				HSPConfiguration.getInstance(UnityPlayer.currentActivity).setLaunchingZone(param);
				break;
			
			case KEY_USE_PUSH:
				// Boolean.valueOf gives true only for "true", in any letter case; any other text
				// turns push off.
				HSPConfiguration.getInstance(UnityPlayer.currentActivity).setIsUsePush(Boolean.valueOf(param));
				break;
				
			default:
				break;
			}
			
			break;

		case KEY_TICKET:
			// Direct values; no polling is involved.
			return HSPCore.getInstance().getTicket();

		case KEY_DEVICE:
			return HSPUtil.getUniqueDeviceID();
			
		case KEY_COUNTRY:
			return HSPUtil.getCountryCode();
			
		case KEY_CARRIER:
			return HSPUtil.getCarrierCode();

		case KEY_GENUINE:
			if (factor[1] == 0 && _genuine == null) {
				HSPUtil.checkCrackedDevice(new HSPUtil.HSPCheckCrackedDeviceCB() {
					@Override
					public void onCrackedDeviceCheck(boolean cracked, HSPResult result) {
						// Stored as "true" when the device is not cracked and "false" otherwise.
						_genuine = Boolean.toString(!cracked);
					}
				});
			} else if (_genuine != null) {
				String temp = _genuine;
				_genuine = null;
				return temp;
			}

			break;
		
		case KEY_SECURE:
			if (factor[1] == 0 && _secure == null) {
				// param must be a decimal integer, or parseInt throws NumberFormatException.
				HSPUtil.checkHackingTool(Integer.parseInt(param), new HSPUtil.HSPCheckHackingToolCB() {
					@Override
					public void onHackingToolCheck(int tool, HSPResult result) {
						// The detected tool value is returned as decimal text.
						_secure = Integer.toString(tool);			
					}
				});
			} else if (_secure != null) {
				String temp = _secure;
				_secure = null;
				return temp;
			}

			break;
		
		case KEY_NICK:
			if (factor[1] == 0 && _nick == null) {
				requestUser((int)factor[2]);
			} else if (_nick != null) {
				String nick = _nick;
				_nick = null;
				return nick;
			}

			break;
			
		case KEY_PHOTO:
			// Photos loaded by requestUser are handed out one per call. After the last one, the
			// list and _users are cleared so a new request can start.
			if (factor[1] == 0 && _photos == null) {
				requestUser((int)factor[2]);
			} else if (_photos != null && _photos.size() > 0) {
				String temp = _photos.get(0);
				_photos.remove(0);
				if (_photos.size() <= 0) {
					_users = null;
					_photos = null;
				}
				return temp;
			}

			break;

		case KEY_PHOTOS:
			if (factor[1] == 0 && _photos == null) {
				// Member numbers are read from factor[3] onward and stop at the first 0.
				_users = new ArrayList<Long>();
				for (int i=3; i<factor.length; i++) {
					if (factor[i] == 0)
						break;
					_users.add(factor[i]);
				}
				
				HSPProfile.requestProfileImageUrls(_users, true, new HSPProfile.HSPRequestProileImageUrlsCB() {
						public void onProfileImageUrlsReceive(List<String> photoUrls, HSPResult result) {
							_photos = new ArrayList<String>(photoUrls);
						}
					});
			} else if (_photos != null) {
				if (_photos.size() > 0) {
					String temp = _photos.get(0);
					_photos.remove(0);
					// A null or empty URL is replaced, so each member still yields one entry and
					// positions stay aligned with _users.
					if (temp != null && temp.length() > 0) {
						return temp;
					} else {
						return "http://";	// placeholder for a missing photo url
					}
				} else {
					_users = null;
					_photos = null;
					return "";
				}
			}

			break;
			
		case KEY_FRIENDS:
			// A new friends request starts only while no earlier list exists, and only
			// SNS_KAKAO_TALK in factor[2] starts one.
			if (factor[1] == 0 && _friends == null && _appFriends == null) {
				switch ((int)factor[2]) {
				case SNS_KAKAO_TALK:
					// The Kakao request runs on the main thread through the handler.
					_handler.post(new Runnable() {
						public void run() {
							HSPKakao.getKakaoInstance().friends(new KakaoResponseHandler(UnityPlayer.currentActivity) {
							    @Override
							    protected void onComplete(int httpStatus, int kakaoStatus, JSONObject response) {
							    	ArrayList<JSONObject> friends = new ArrayList<JSONObject>();
							    	ArrayList<Boolean> appFriends = new ArrayList<Boolean>();	// 게임 사용 여부

							    	// Plain friends come first, then app users; _appFriends
							    	// records which is which at the same index.
							    	if (response != null) {
								    	// 일반 친구 담기
								    	JSONArray jsonArray = response.optJSONArray("friends_info");
								    	for(int i = 0; i < jsonArray.length(); i++){
								    	    JSONObject jsonObject = jsonArray.optJSONObject(i);
								    	    friends.add(jsonObject);
											appFriends.add(false);
								    	}

								    	// 게임 사용 친구 담기
								    	jsonArray = response.optJSONArray("app_friends_info");
								    	for(int i = 0; i < jsonArray.length(); i++){
								    	    JSONObject jsonObject = jsonArray.optJSONObject(i);
								    	    friends.add(jsonObject);
											appFriends.add(true);
								    	}
							    	}
							    	// Assigning the lists last marks the request as complete for
							    	// pollers.
							    	_friends = friends;
							    	_appFriends = appFriends;	// true 면 게임 사용자 
							    }
							        
							    @Override
							    protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
							    	// Failure leaves an empty friend list and a -1 user, so the
							    	// next caramelLong KEY_FRIENDS call sees no friends, clears
							    	// everything and returns 0.
							    	ArrayList<Long> users = new ArrayList<Long>();
							    	users.add(new Long(-1));
							    	_users = users;

							    	_friends = new ArrayList<JSONObject>();
							    }	        
							});
						}
					});
					
					break;
				}
			} else if (_friends != null && _friends.size() > 0) {
				// These only read the head friend; caramelInt KEY_MATE advances the list.
				switch ((int)factor[2]) {
				case KEY_ID:
					return _friends.get(0).optString("user_id");
					
				case KEY_NICK:
					return _friends.get(0).optString("nickname");
					
				case KEY_PHOTO:
					return _friends.get(0).optString("profile_image_url");
				}
			}

			break;
			
		case KEY_RECORDS:
			if (factor[1] == 0 && _records == null) {
				// An existing _users list is reused; otherwise member numbers come from factor[3]
				// up to the first 0.
				if (_users == null) {
					_users = new ArrayList<Long>();
					for (int i=3; i<factor.length; i++) {
						if (factor[i] == 0)
							break;
						_users.add(factor[i]);
					}
				}
				
				// the upper 32 bits select the period, the lower ones the ranking id
				int major = (int)(factor[2] >> 32);
				_period = _periods[major];
				// Example: weekly ranking 7 arrives as factor[2] = 0x100000007, giving major 1 and
				// rankingId 7.
				int rankingId = (int)factor[2];
				HSPRanking.loadRanking(_gameNo, rankingId, new HSPRanking.HSPLoadRankingCB() {
					@Override
					public void onRankingLoad(HSPRanking ranking, HSPResult result) {
						// A failed load gives no ranking: the sequence ends empty, as for failed scores.
						if (!result.isSuccess()) {
							_records = new ArrayList<HSPScore>();
							return;
						}
						// Queries the members in _users for the chosen period, ranks 1 through the
						// list size.
						ranking.queryScoresByScopeInMembers(_users, _period, 1, _users.size(), new HSPRanking.HSPQueryScoresByScopeCB() {
					        @Override
					        public void onScoresReceive(HSPScore ownerScore, List<HSPScore> scoreList, HSPResult result) {
								if (result.isSuccess()){
									// keep the scores in the order of _users
									ArrayList<HSPScore> scores = new ArrayList<HSPScore>();
									for (int i=0; i<_users.size(); i++) {
										int j;
										for (j=0; j<scoreList.size(); j++) {
											if (_users.get(i) == scoreList.get(j).getMemberNo()) {
												scores.add(scoreList.get(j));
												break;
											}
										}
										if (j>=scoreList.size()) {
											// A member missing from scoreList is taken from
											// ownerScore when it is the owner. Members with no
											// score are left out, so _records can be shorter than
											// _users.
											if (_users.get(i) == ownerScore.getMemberNo()) {
												scores.add(ownerScore);
											}
										}
									}
									
									_records = scores;
								} else {
									_records = new ArrayList<HSPScore>();
								}
					        }
						});
					}
				});				
			} else if (_records != null) {
				if (_records.size() > 0) {
					// Each call returns the head member's extra data and removes both the member
					// and its score. A member without a score returns "", and only the member is
					// removed.
					long user = _users.get(0);
					for (int i=0; i<_records.size(); i++) {
						if (_records.get(i).getMemberNo() == user) {
								String temp = _records.get(i).getExtraData();
								_users.remove(0);
								_records.remove(i);
								return temp;
						}
					}
					_users.remove(0);
					return "";
				} else {
					// Empty records: state is cleared and null returned, the same as a pending
					// poll.
					_users = null;
					_records = null;
				}
			}

			break;
			
		default:
			break;
		}
		
		return null;
	}

	// loads id, nickname and photo of the local user
	static void requestUser(int major) {
		// Kakao fills _id, _nick and a single photo, or empty values on error so pollers still get
		// an answer. Every other value fetches only the member's own photo and sets an empty id
		// and nick.
		switch (major) {
		case SNS_KAKAO_TALK:

			_handler.post(new Runnable() {
				public void run() {
						HSPKakao.getKakaoInstance().localUser(new KakaoResponseHandler(UnityPlayer.currentActivity) {
						    @Override
						    protected void onComplete(int httpStatus, int kakaoStatus, JSONObject response) {
						        _id = response.optString("user_id");
						        // _uiId is passed to the support pages as _serviceUserId.
						        _uiId = _id;
						        _nick = response.optString("nickname");
						        ArrayList<String> photos = new ArrayList<String>();
						        photos.add(response.optString("profile_image_url"));
						        _photos = photos;
						    }
						
						    @Override
						    protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
						    	_id = "";
						    	_uiId = null;
						    	_nick = "";
						    	_photos = new ArrayList<String>();
						    }		    					
						});
					}
			});

			return;
		default:
			// Replaces _users with the member's own number, discarding any list in progress.
			_users = new ArrayList<Long>();
			_users.add(HSPCore.getInstance().getMemberNo());
			HSPProfile.requestProfileImageUrls(_users, true, new HSPProfile.HSPRequestProileImageUrlsCB() {
					public void onProfileImageUrlsReceive(List<String> photoUrls, HSPResult result) {
						_id = "";
				    	_uiId = null;
						_nick = "";
						_photos = new ArrayList<String>(photoUrls);
					}
				});
			break;
		}
	}
	
	/**
	 * Kept in statics because the posted runnables read them later; a second call before the post
	 * runs overwrites them.
	 */
	public static String _feedMessage = null;
	static String _feedImage = null;
	static long _feedUser = 0;
	
	/**
	 * Only SNS_KAKAO_TALK acts; other values just store the text and image.
	 */
	public static void caramelFeed(int major, String text, String image) {
		_feedMessage = text;
		_feedImage = image;
		
		switch (major) {
		case SNS_KAKAO_TALK:
			_handler.post(new Runnable() {
				public void run() {
					kakaoFeed();
				}
			});
			break;
		}
	}
	
	static void kakaoFeed() {
		// The image path is decoded here, and decodeFile returns null when the file cannot be
		// decoded. The outcome reaches Unity as FinishNomad "1" on completion or an empty string
		// on error.
		HSPKakao.getKakaoInstance().startPostStoryActivity(new KakaoResponseHandler(UnityPlayer.currentActivity) {
		    @Override
		    protected void onComplete(int httpStatus, int kakaoStatus, JSONObject response) {
		    	UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "1");
		    }
		        
		    @Override
		    protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
		    	UnityPlayer.UnitySendMessage(CONTROLLER, "FinishNomad", "");
		    }
		}, UnityPlayer.currentActivity, KakaoActivity.class, BitmapFactory.decodeFile(_feedImage));
	}

	/**
	 * Stores the target user and text, then posts kakaoMessage only for Kakao.
	 */
	public static void caramelMessage(int major, long user, String text) {
		_feedUser = user;
		_feedMessage = text;
		
		switch (major) {
		case SNS_KAKAO_TALK:
			_handler.post(new Runnable() {
				public void run() {
					kakaoMessage();
				}
			});
			break;
		}
	}

	static void kakaoMessage() {
		// Both callbacks are empty, so Unity gets no result for messages. The user number is sent
		// as decimal text.
		HSPKakao.getKakaoInstance().sendMessage(UnityPlayer.currentActivity, new KakaoResponseHandler(UnityPlayer.currentActivity) {
		    @Override
		    protected void onComplete(int httpStatus, int kakaoStatus, JSONObject response) {
		    }
		        
		    @Override
		    protected void onError(int httpStatus, int kakaoStatus, JSONObject response) {
		    }
		}, Long.toString(_feedUser), false, _feedMessage, KakaoActivity.getMeta());		
	}
	
	static String _alertTitle = null;
	static String _alertMessage = null;
	static String _alertCancel = null;
	static String _alertButton1 = null;
	static String _alertButton2 = null;
	
	/**
	 * Stores the labels, then builds the dialog on the main thread through the handler.
	 */
	public static void caramelAlert(String title, String message, String cancel, String button1, String button2) {
		_alertTitle = title;
		_alertMessage = message;
		_alertCancel = cancel;
		_alertButton1 = button1;
		_alertButton2 = button2;

		_handler.post(new Runnable() {
			public void run() {
				showAlert();
			}
		});
	}

	// reports the pressed button: 1, 2, or 0 for cancel
	static void showAlert() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(UnityPlayer.currentActivity);
        dlg.setTitle(_alertTitle);
        dlg.setMessage(_alertMessage);
        
        // A button whose label is null or empty is left out.
        if (_alertButton1 != null && !_alertButton1.equals("")) {
            dlg.setPositiveButton(_alertButton1, new DialogInterface.OnClickListener() {
	           @Override
				public void onClick(DialogInterface dialog, int which) {
		    			UnityPlayer.UnitySendMessage(CONTROLLER, "FinishAlert", "1");
				}
	       });
        }
        
        if (_alertButton2 != null && !_alertButton2.equals("")) {
            dlg.setNeutralButton(_alertButton2, new DialogInterface.OnClickListener() {
	           @Override
				public void onClick(DialogInterface dialog, int which) {
		    			UnityPlayer.UnitySendMessage(CONTROLLER, "FinishAlert", "2");
				}
	       });
        }
        
        // An empty cancel label leaves out the button, but a cancel by the back key still reports
        // 0 through the cancel listener below.
        if (_alertCancel != null) {
            if (!_alertCancel.equals("")) {
	            dlg.setNegativeButton(_alertCancel, new DialogInterface.OnClickListener() {
	 	           @Override
				public void onClick(DialogInterface dialog, int which) {
	 		    			UnityPlayer.UnitySendMessage(CONTROLLER, "FinishAlert", "0");
	 				}
	            });
            }
        }
        
       dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
	       @Override public void onCancel (DialogInterface dialog) {
	       	UnityPlayer.UnitySendMessage(CONTROLLER, "FinishAlert", "0");
	       }
       });
 
       dlg.show();
	}

	static Rect _webRect = new Rect();
	static String _webUrl = null;
	static AbsoluteLayout _webLayout = null;
	
	public static void caramelWeb(int x, int y, int w, int h, String url) {
		// w>0: show, w=0: hide, w<0: destroy; a small size keeps the last rectangle
		if (w > 0) {
			// Example: (10, 20, 300, 200) stores left 10, top 20, right 310, bottom 220. A width
			// or height of 10 or less keeps the last rect, or uses the full screen when none
			// exists yet.
			if (w > 10 && h > 10) {
				_webRect.left = x;
				_webRect.top = y;
				_webRect.right = x + w;
				_webRect.bottom = y + h;
			} else if (_webRect.isEmpty()) {
				DisplayMetrics metrics = new DisplayMetrics();
				UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics); 
				_webRect.left = 0;
				_webRect.top = 0;
				_webRect.right = metrics.widthPixels;
				_webRect.bottom = metrics.heightPixels;
			}

			// Posts run in order, so a show posted here completes before the load posted below.
			_handler.post(new Runnable() {
				public void run() {
				   	showWeb();
				}
			});
		} else {
			if (w == 0) {
				_handler.post(new Runnable() {
					public void run() {
				    	hideWeb();
					}
				});
			} else {
				_handler.post(new Runnable() {
					public void run() {
				    	destroyWeb();
					}
				});
			}			
		}
		
		if (url != null && url.length() > 0) {
			_webUrl = isFileUrl(url) ? ("file:///android_asset/" + url) : url;
			_handler.post(new Runnable() {
				public void run() {
			    	loadWeb();
				}
			});
		}	
	}
	
	// a plain file name without path and with no or an .htm/.html extension is an asset
	static boolean isFileUrl(String url) {
		if (url.indexOf('/') >= 0)
			return false;
		
		// Examples: "help" and "index.HTML" count as assets; "a.b.html" (more than one dot) and
		// "page.php" do not.
		int ext = url.lastIndexOf('.');
		if (ext < 0)
			return true;
		else if (url.indexOf('.') < ext)
			return false;
		
		String file = url.substring(ext + 1).toLowerCase();
		if (file.equals("htm") || file.equals("html"))
			return true;
		
		return false;
	}

	/**
	 * The first call builds an AbsoluteLayout over the activity content holding the web view (id
	 * 1) and a spinner (id 2). Later calls show the layout again and move both views to the
	 * current _webRect.
	 */
	static void showWeb() {
		Activity activity = UnityPlayer.currentActivity;
		if (_webLayout == null) {
			AbsoluteLayout layout = new AbsoluteLayout(activity);
			activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			WebView wv = new WebView(UnityPlayer.currentActivity);
			wv.setId(1);	// webview 와 progressbar의 id 를 선언하여 다른값으로 인식할 수 있도록 함
			layout.addView(wv, new AbsoluteLayout.LayoutParams(_webRect.width(), _webRect.height(), _webRect.left, _webRect.top));
			wv.setWebViewClient(new WebViewClient(){  
				@Override
			    public void onPageStarted(WebView view, String url, Bitmap favicon) {  
					// The null checks skip the spinner and Unity messages while the layout is not
					// yet stored or has been destroyed.
					if (_webLayout != null) {
						ProgressBar pb = (ProgressBar)_webLayout.findViewById(2);
						if (pb != null)
							pb.setVisibility(View.VISIBLE);	
					}
				}
				
				@Override
			    public void onPageFinished(WebView view, String url) {  
					if (_webLayout != null) {
						ProgressBar pb = (ProgressBar)_webLayout.findViewById(2);
						if (pb != null)
							pb.setVisibility(View.INVISIBLE);	
					}
				}

				@Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// let Unity know about the new url, the webview still loads it
					if (_webLayout != null)
						UnityPlayer.UnitySendMessage(CONTROLLER, "RedirectWeb", url);
			    	// Returning false lets the web view load the new URL itself after Unity is
			    	// told.
			    	return false;
			    }
			});  
			
			// The web view is the layout's first child, so index 0 finds it.
			WebSettings webSettings = ((WebView)layout.getChildAt(0)).getSettings();
			webSettings.setJavaScriptEnabled(true);
			
			ProgressBar pb = new ProgressBar(activity);
			pb.setId(2);	// webview 와 progressbar의 id 를 선언하여 다른값으로 인식할 수 있도록 함
			// The 45 by 45 spinner is centred on the rect. Example: left 10, top 20, width 300,
			// height 200 places it at (137, 97).
			layout.addView(pb, new AbsoluteLayout.LayoutParams(45, 45, _webRect.left + (_webRect.width() - 45) / 2, _webRect.top + (_webRect.height() - 45) / 2));
			pb.setIndeterminate(true);
			_webLayout = layout;
		} else {
			_webLayout.setVisibility(View.VISIBLE);
			WebView wv = (WebView)_webLayout.findViewById(1);
			_webLayout.updateViewLayout(wv, new AbsoluteLayout.LayoutParams(_webRect.width(), _webRect.height(), _webRect.left, _webRect.top));
			ProgressBar pb = (ProgressBar)_webLayout.findViewById(2);
			_webLayout.updateViewLayout(pb, new AbsoluteLayout.LayoutParams(45, 45, _webRect.left + (_webRect.width() - 45) / 2, _webRect.top + (_webRect.height() - 45) / 2));
		}
	}
	
	/**
	 * GONE keeps the views and the loaded page for a later show.
	 */
	static void hideWeb() {
		if (_webLayout != null)
			_webLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Removes the layout completely; the next show or load builds a new one.
	 */
	static void destroyWeb() {
		if (_webLayout != null) {
			ViewGroup group = (ViewGroup)_webLayout.getParent();

			_webLayout.setVisibility(View.GONE);
			if (group != null)
				group.removeView(_webLayout);
			// Detached, the web view is destroyed too, so its page stops and its resources go.
			((WebView)_webLayout.findViewById(1)).destroy();
			// Null makes the next showWeb build a new layout.
			_webLayout = null;
		}
	}
	
	/**
	 * Builds the views first when needed, using the current _webRect. resumeTimers acts on every
	 * WebView in the process, restarting their timers if they were paused.
	 */
	static void loadWeb() {
		if (_webLayout == null)
			showWeb();
		
		WebView wv = (WebView)_webLayout.findViewById(1);
		wv.loadUrl(_webUrl);
		wv.resumeTimers();
	}
}
