/*
 * Connects Kakao SDK login to the HSP LoginService, and initialize must run before anything else.
 * It builds the Kakao client, checks that KakaoLoginActivity is declared, keeps tokens in shared
 * preferences, registers views and installs the service. appLogin opens KakaoLoginActivity or
 * replays a stored activity result, and its response handler saves the tokens into sOAuthData.
 * handleSuccess or login() then exchanges that data through HSPSilosService. logout, resetAccount
 * and getIdpData each post a Kakao call to the UI thread and block the caller on a MutexLock until
 * a callback fires, while isLoginProcessing and lock coordinate waitLoginResult with handleSuccess
 * and handleError.
 */
package com.ixrorio.hsp.auth.login.kakao;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthProviderData;
import com.ixrorio.hsp.auth.lnc.LncIdpInfo;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.kakao.view.KakaoWelcomeView;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;
import com.ixrorio.hspls.model.OAuthData;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class KakaoLoginService extends LoginService {

    /*
     * Constants
     */
    private static final String TAG = "KakaoLoginService";
    
    /**
     * Private preferences file that the token listener writes and initialize and getAccessToken
     * read; tokens live under the two keys below.
     */
    private static final String PREF_KEY = "hsp.kakao.auth.pref.key";
    private static final String PREF_ACCESS_TOKEN = "access_token";
    private static final String PREF_REFRESH_TOKEN = "refresh_token";

    /*
     * Internal Class
     */
    private static class ActivityResult {
        
        /**
         * Holds an activity result that arrived while no login was in progress, so a later
         * appLogin can replay it instead of opening the login activity.
         */
        int requestCode;
        int resultCode;
        Intent data;
        
    }

    /*
     * Static Member
     */
    private static Kakao kakao;
    private static String clientSecret;
    private static String clientId;
    /**
     * Replaced on each appLogin; KakaoLoginActivity reads it to start login, and onActivityResult
     * hands it to the SDK.
     */
    private static KakaoResponseHandler responseHandler;
    /**
     * Set only by onActivityResult when no login is in progress; cleared after login path #2 uses
     * it or by handleError.
     */
    private static ActivityResult activityResult;
    /**
     * Set by setAuthData when Kakao login succeeds, consumed and cleared by login() path #1, read
     * by handleSuccess, cleared by handleError.
     */
    private static OAuthData sOAuthData = null;

    /*
     * Members
     */
    private String userId = "";

    /**
     * CONSTRUCTOR
     */
    private KakaoLoginService() {

    }

    /**
     * Initialize Kakao Login Service
     * 
     * @param context Context
     */
    public static void initialize(Context context) {
        // 1. New Kakao instance
        LncIdpInfo lncIdpInfo = LncInfoManager.getIdpInfo("kakao");
        clientId = lncIdpInfo.getId();
        clientSecret = lncIdpInfo.getSecret();
        String clientRedirectUri = "kakao" + clientId + "://exec";
        kakao = new Kakao(context, clientId, clientSecret, clientRedirectUri);
        String logLevel = HSPCore.getInstance().getConfiguration().getDebugLevel();
        // Only "NONE", in any case, selects Release logging; any other level, including null,
        // selects Debug.
        if ("NONE".equalsIgnoreCase(logLevel)) {
            kakao.setLogLevel(Kakao.LogLevel.Release);
        } else {
            kakao.setLogLevel(Kakao.LogLevel.Debug);
        }
        // 2. Check Activity
        String activityClass = KakaoLoginActivity.class.getName();
        Log.d(TAG, "Check activity : " + activityClass);
        try {
            // Fails fast with a RuntimeException when KakaoLoginActivity is not declared for this
            // package, since appLogin must be able to launch it.
            context.getPackageManager().getActivityInfo(
                    new ComponentName(context, activityClass),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Not found Activity : " + activityClass);
        }
        // 3. Set Token Listener
        final SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        Kakao.KakaoTokenListener tokenListener = new Kakao.KakaoTokenListener(){
            @Override
            public void onSetTokens(String accessToken, String refreshToken) {
                Log.d(TAG, "onSetTokens");
                // Tokens are saved only as a complete pair; if either is empty both keys are
                // removed, so preferences never hold half a pair.
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                    pref.edit()
                        .putString(PREF_ACCESS_TOKEN, accessToken)
                        .putString(PREF_REFRESH_TOKEN, refreshToken)
                        .commit();
                } else {
                    pref.edit()
                        .remove(PREF_ACCESS_TOKEN)
                        .remove(PREF_REFRESH_TOKEN)
                        .commit();
                }
            }
        };
        kakao.setTokenListener(tokenListener);
        // Restores tokens saved by earlier sessions; with none saved both are null.
        String accessToken = pref.getString(PREF_ACCESS_TOKEN, null);
        String refreshToken = pref.getString(PREF_REFRESH_TOKEN, null);
        kakao.setTokens(accessToken, refreshToken);
        // 4. Initialize View
        viewInitialize();
        // 5. Set Login Service
        LoginService.setLoginService(new KakaoLoginService());
    }
    
    /**
     * Returns an empty string when no token is saved, unlike initialize, which reads null.
     */
    private static String getAccessToken() {
        SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        return pref.getString(PREF_ACCESS_TOKEN, "");
    }

    private static void viewInitialize() {

        // Both the welcome and login URIs open KakaoWelcomeView with the same flags set to false.
        HSPUiFactory.registerUiUri("auth.welcome", KakaoWelcomeView.class.getName(), "_topbarShow=false&_gnbShow=false");
        HSPUiFactory.registerUiUri("auth.login", KakaoWelcomeView.class.getName(), "_topbarShow=false&_gnbShow=false");

    }

    /**
     * Get Kakao Instance
     * 
     * @return Kakao
     */
    public static Kakao getKakaoInstance() {
        // Null until initialize has run.
        return kakao;
    }
    
    @Override
    public HSPResult login(final Activity activity, boolean manualLogin) {
        Log.i(TAG, "login: " +  manualLogin);
        isLoginProcessing = false;
        HSPResult hspResult;
        // Pending OAuth data is tried first, then a pending activity result, and only otherwise
        // the common silos login.
        if (sOAuthData != null) {
            // #1. Login by oauthData.
            hspResult = HSPSilosService.loginByOAuth(OAuthProviderData.KAKAO, sOAuthData);
            // Cleared right after use so the same token is never exchanged twice.
            sOAuthData = null;
            // Fall back to silos login if login failed and manual login is requested.
            if (!hspResult.isSuccess() && manualLogin) {
                hspResult = HSPSilosService.silosLogin(activity, manualLogin);
            }
        } else if (activityResult != null) {
            // #2. Finish login with the pending activity result.
            final MutexLock resultLoginLock = MutexLock.createLock();
            this.appLogin(activity, HSPAuthType.LOGIN, new HSPResHandler() {
                @Override
                public void onReceive(Object container, HSPResult hspResult, byte[] data) {
                    resultLoginLock.setData("HSPResult", hspResult);
                    resultLoginLock.unlock();
                }
            });
            resultLoginLock.lock();
            hspResult = (HSPResult) resultLoginLock.getData("HSPResult");
            // Cleared so the stored result is replayed only once.
            activityResult = null;
        } else {
            // #3. Common login
            hspResult = HSPSilosService.silosLogin(activity, manualLogin);
        }
        return hspResult;
    }


    @Override
    public HSPResult logout() {
        Log.d(TAG, "logout()");
        // The caller waits at most 5000 ms for the UI-thread logout callback.
        final MutexLock waitLock = MutexLock.createLock();
        UiThreadUtil.runOnUiThread(new Runnable() {
           
            @Override
            public void run() {
                kakao.logout(new KakaoResponseHandler(ResourceUtil.getContext()) {
                    
                    @Override
                    public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                        Log.d(TAG, "logout onError: kakaoStatus=" + kakaoStatus + ",result=" + result);
                        waitLock.setData("status", kakaoStatus);
                        waitLock.unlock();
                    }
                    
                    @Override
                    public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                        Log.d(TAG, "logout onComplete: kakaoStatus=" + kakaoStatus + ",result=" + result);
                        waitLock.setData("status", kakaoStatus);
                        waitLock.unlock();
                    }
                });
            }
        });
        waitLock.lock(5000L);
        HSPResult hspResult;
        Object status = waitLock.getData("status");
        // No callback within the timeout leaves status absent, giving fixed code 4098. A
        // non-negative Kakao status counts as success, and a negative one becomes the result code,
        // e.g. -1 gives getResult("LOGINSERVICE", -1).
        if (status instanceof Integer) {
            int statusCode = (Integer) status;
            if (statusCode >= 0) {
                hspResult = HSPResult.getSuccessResult("LOGINSERVICE");
            } else {
                hspResult = HSPResult.getResult("LOGINSERVICE", statusCode);
            }
        } else {
            hspResult = HSPResult.getResult("LOGINSERVICE", 4098);
        }
        return hspResult;
    }

    @Override
    public HSPResult resetAccount() {
        Log.d(TAG, "resetAccount()");
        final MutexLock waitLock = MutexLock.createLock();
        UiThreadUtil.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // Same waiting and status mapping as logout, applied to unregistering the Kakao
                // account.
                kakao.unregister(new KakaoResponseHandler(ResourceUtil.getContext()) {
                    
                    @Override
                    public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                        Log.d(TAG, "unregister onError: kakaoStatus=" + kakaoStatus + ",result=" + result);
                        waitLock.setData("status", kakaoStatus);
                        waitLock.unlock();
                    }
                    
                    @Override
                    public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                        Log.d(TAG, "unregister onComplete: kakaoStatus=" + kakaoStatus + ",result=" + result);
                        waitLock.setData("status", kakaoStatus);
                        waitLock.unlock();
                    }
                });
            }
        });
        waitLock.lock(5000L);
        HSPResult hspResult;
        Object status = waitLock.getData("status");
        // As in logout: a timeout maps to 4098, a non-negative status to success and a negative
        // one passes through.
        if (status instanceof Integer) {
            int statusCode = (Integer) status;
            if (statusCode >= 0) {
                hspResult = HSPResult.getSuccessResult("LOGINSERVICE");
            } else {
                hspResult = HSPResult.getResult("LOGINSERVICE", statusCode);
            }
        } else {
            hspResult = HSPResult.getResult("LOGINSERVICE", 4098);
        }
        return hspResult;
    }

    @Override
    public IdpData getIdpData() {
        Log.d(TAG, "getIdpData");
        final MutexLock waitLock = MutexLock.createLock();
        final IdpData idpData = new IdpData();
        UiThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                kakao.localUser(new KakaoResponseHandler(ResourceUtil.getContext()) {

                    @Override
                    protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                        Log.d(TAG, "onError:" + kakaoStatus + " : " + result);
                        // Only a negative error status is recorded; otherwise resultCode keeps
                        // whatever IdpData starts with.
                        if(kakaoStatus < 0) {
                            idpData.resultCode = kakaoStatus;
                        }
                        waitLock.unlock();
                    }

                    @Override
                    protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                        Log.d(TAG, "onComplete:" + kakaoStatus + " : " + result);
                        // Also cached so getUserId can answer later without another request.
                        KakaoLoginService.this.userId = result.optString("user_id");
                        idpData.resultCode = kakaoStatus;
                        idpData.userId = result.optString("user_id");
                        idpData.nickname = result.optString("nickname");
                        idpData.profileImageUrl = result.optString("profile_image_url");
                        idpData.clientId = KakaoLoginService.clientId;
                        // The access token comes from saved preferences, not from this response.
                        idpData.accessToken = KakaoLoginService.getAccessToken();
                        waitLock.unlock();
                    }
                });
            }
        });
        
        // No timeout: the caller blocks until one of the two callbacks unlocks.
        waitLock.lock();
        return idpData;
    }

    @Override
    public void waitLoginResult() {
        Log.i(TAG, "waitLoginResult IN");
        // Returns at once when no login is in progress. Otherwise it waits up to 20 seconds for
        // notifyAll from handleSuccess or handleError, and clears the flag either way, so a
        // timed-out wait also ends the login.
        synchronized (lock) {
            if (isLoginProcessing) {
                try {
                    Log.d(TAG, "waitLoginResult wait IN");
                    lock.wait(20000L);
                    Log.d(TAG, "waitLoginResult wait OUT");
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
                isLoginProcessing = false;
            }
        }
        Log.i(TAG, "waitLoginResult OUT");
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void appLogin(final Activity activity, HSPAuthType hspAuthType, final HSPResHandler handler) {
        Log.d(TAG, "appLogin: " + activityResult);
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null");
        }
        // The flag and the new handler are set on the UI thread before the activity starts or the
        // stored result is replayed, so callbacks always find a handler.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isLoginProcessing = true;
                // Kept static so KakaoLoginActivity.onCreate and the static onActivityResult can
                // reach the current login's handler.
                responseHandler = new KakaoResponseHandler(activity) {

                    @Override
                    public void onComplete(int httpStatus, int kakaoStatus, JSONObject resultJson) {
                        // The reply holds the tokens, so only the status is logged.
                        Log.d(TAG, "appLogin onComplete:" + kakaoStatus);
                        try {
                            String accessToken = resultJson.getString("access_token");
                            String refreshToken = resultJson.getString("refresh_token");
                            long expires = resultJson.getLong("expires_in");
                            // Must store sOAuthData before handleSuccess, which reads it to
                            // exchange the token.
                            setAuthData(accessToken, refreshToken, expires);
                            // Closes the login activity before the result is reported.
                            KakaoLoginActivity.requestDestroy();
                            KakaoLoginService.this.handleSuccess(handler);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                            // Kakao succeeded but gave no auth data: its status would read as success.
                            KakaoLoginService.this.handleError(handler, 61698);
                        }
                    }

                    @Override
                    public void onError(int httpStatus, int kakaoStatus, JSONObject resultJson) {
                        Log.d(TAG, "appLogin onError:" + kakaoStatus + " : " + resultJson);
                        KakaoLoginActivity.requestDestroy();
                        KakaoLoginService.this.handleError(handler, kakaoStatus);
                    }
                };
                
                // Without a stored result the activity is launched and calls kakao.login itself;
                // with one, it is fed straight to the SDK.
                if (activityResult == null) {
                    Intent intent = new Intent(activity, KakaoLoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    kakao.onActivityResult(activityResult.requestCode, activityResult.resultCode, activityResult.data, activity, responseHandler);
                }
            }
        });
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode);
        LoginService service = getLoginService();
        // During a login the result goes to the SDK with the current handler. Otherwise it is
        // stored for replay by appLogin, and the activity is closed.
        if (service != null && service.isLoginProcessing()) {
            kakao.onActivityResult(requestCode, resultCode, data, ResourceUtil.getActivity(), responseHandler);
        } else {
            activityResult = new ActivityResult();
            activityResult.requestCode = requestCode;
            activityResult.resultCode = resultCode;
            activityResult.data = data;
            KakaoLoginActivity.requestDestroy();
        }
    }
    
    static KakaoResponseHandler getResponseHandler() {
        return responseHandler;
    }

    /**
     * Called if login success
     */
    private void handleSuccess(final HSPResHandler handler) {
        
        /** HSP internal executor */
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // Success is the default, kept when the flag was already cleared, e.g. after
                // waitLoginResult timed out.
                HSPResult hspResult = HSPResult.getSuccessResult("LOGINSERVICE");
                synchronized (lock) {
                    // While a login is still in progress, stored OAuth data is exchanged through
                    // silos login; if there is none, fixed code 61698 is returned instead.
                    if (isLoginProcessing) {
                        if ( sOAuthData != null ) {
                            hspResult = HSPSilosService.loginByOAuth(OAuthProviderData.KAKAO, sOAuthData);
                        } else {
                            hspResult = HSPResult.getResult("LOGINSERVICE", 61698);
                        }
                        isLoginProcessing = false;
                        // Wakes any thread in waitLoginResult.
                        lock.notifyAll();
                        Log.d(TAG, "notify to waitLoginResult");
                    }
                }
                // The handler always gets called, with the same sOAuthData that was exchanged.
                HandlerDelegator.delegateEventHolder(handler, sOAuthData, hspResult);
            }
        });
        
    }
    
    /**
     * Called if login error
     */
    private void handleError(final HSPResHandler handler, int statusCode) {
        Log.i(TAG, "handleError() : " + statusCode);
        // All pending state is cleared under the lock, so a later login() falls through to the
        // common silos path.
        synchronized (lock) {
            isLoginProcessing = false;
            sOAuthData = null;
            activityResult = null;
            lock.notifyAll();
            Log.d(TAG, "notify to waitLoginResult");
        }
        // Kakao status -500 is reported as fixed code 16389; every other status passes through
        // unchanged.
        if ( statusCode == -500) {
            HandlerDelegator.delegateEventHolder(handler, null , HSPResult.getResult("LOGINSERVICE", 16389));
        } else {
            HSPResult hspResult = HSPResult.getResult("LOGINSERVICE", statusCode);
            HandlerDelegator.delegateEventHolder(handler, null, hspResult);
        }
    }

    
    static void setAuthData(String accessToken, String refreshToken, long expires) {
        // Only the access token is passed to the constructor, with type 2 and empty strings
        // elsewhere; the refresh token and expiry are set on fields afterwards.
        sOAuthData = new OAuthData(2, "", "", "", "", "", "", 
                accessToken, "", "");
        sOAuthData.oauthRefreshToken_ = refreshToken;
        sOAuthData.oauthTokenExpireTime_ = expires;
    }


}
