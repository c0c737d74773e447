/*
 * Shows a welcome screen for Kakao login. The screen has a portrait layout and a landscape layout.
 * Both are built once in the constructor, wired with the same listeners and themed, and onRotate
 * swaps between them. Two flags are shared through one lock by the click handlers and the login
 * callback: the terms-checked state and the in-progress state. The login button starts the app
 * login only when the terms box is checked and no login is running. Activity results are handed on
 * to KakaoLoginService.
 */
package com.ixrorio.hsp.auth.login.kakao.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.kakao.KakaoLoginService;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.HSPUiTheme;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

public class KakaoWelcomeView extends ContentViewContainer {
	
	private static final String TAG = "KakaoWelcomeView";
	
	/**
	 * Both layouts live for as long as this view does. Any state the user changes in one layout
	 * must be copied to the other when onRotate switches them.
	 */
	private final View mPortView;
	private final View mLandView;
	
	/**
	 * A zero-length array used only as a monitor. It serializes access to the two flags below
	 * between the click handlers and the login callback.
	 */
	private final Object[] lock = new Object[0];
	/**
	 * Each layout has its own checkbox, so this field is the single record of the terms choice.
	 * onRotate writes it into whichever checkbox is about to be shown.
	 */
	private boolean mIsTermsChecked = false;
	/**
	 * Set to true when a login starts and cleared in its callback. While it is true, taps on the
	 * login button do nothing, not even the terms alert.
	 */
	private boolean mIsProcessing = false;
	
	public KakaoWelcomeView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "KakaoWelcomeView");
		
		mPortView = ResourceUtil.getLayout("hsp_auth_kakao_welcome_port");
		mLandView = ResourceUtil.getLayout("hsp_auth_kakao_welcome_land");

		// Both layouts get the same handlers, so whichever one is on screen responds the same way.
		initView(mPortView);
		initView(mLandView);
		
		// FLAG_FULLSCREEN is passed as both the value and the mask, so only that one window flag
		// of the host activity changes.
		ResourceUtil.getActivity().getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The theme is applied to both layouts before onRotate picks one, so the layout shown
		// later is already styled.
		applyUiTheme();
		
		onRotate(DeviceController.getOrientation());
	}
	
	@Override
	protected void onResume() {
		LoginService loginService = LoginService.getLoginService();
		if (loginService.isLoginProcessing()) {
			DialogManager.showProgressDialog(false);
		}
	}
	
	@Override
	protected void onRotate(int orientation) {
		// Any orientation value other than portrait selects the landscape layout. For example, if
		// the box was checked in portrait and the device rotates, the landscape checkbox is set to
		// checked before its layout is shown.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			CheckBox checkBox = (CheckBox) mPortView.findViewWithTag("hsp.auth.kakao.welcome.terms.checkbox");
			checkBox.setChecked(mIsTermsChecked);
			setView(mPortView);
		} else {
			CheckBox checkBox = (CheckBox) mLandView.findViewWithTag("hsp.auth.kakao.welcome.terms.checkbox");
			checkBox.setChecked(mIsTermsChecked);
			setView(mLandView);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code is forwarded with no filtering.
		Log.d(TAG, "onActivityResult: " + requestCode);
		KakaoLoginService.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * findViewWithTag results are used without null checks, so each tag must exist in both
	 * layouts. The listeners write to the outer class's shared fields, not to per-layout state.
	 */
	private void initView(View mainView) {
		View loginButtonView = mainView.findViewWithTag("hsp.auth.kakao.welcome.login.button");
		loginButtonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Kakao Connect");
				
				// The check of mIsProcessing and the point where kakaoLogin sets it happen under
				// one hold of the lock. A tap that arrives after a login has started therefore
				// sees the flag as true and is ignored.
				synchronized (lock) {
					if (!mIsProcessing) {
						if (mIsTermsChecked) {
							kakaoLogin();
						} else {
							String alertText = ResourceUtil.getString("hsp.auth.kakao.welcome.terms.alert");
							DialogManager.showAlertDialogWithOkButton(alertText, null);
						}
					}
				}
			}
		});
		
		// Declared final so the anonymous listener can read this layout's own checkbox.
		final CheckBox termsCheckBox = (CheckBox) mainView.findViewWithTag("hsp.auth.kakao.welcome.terms.checkbox");
		termsCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				synchronized (lock) {
					// Copies the checkbox's state after the click into the shared flag, which is
					// what the login button tests.
					mIsTermsChecked = termsCheckBox.isChecked();
					Log.d(TAG, "onCheck: " + mIsTermsChecked);
				}
			}
		});
		
		TextView termsTextView = (TextView) mainView.findViewWithTag("hsp.auth.kakao.welcome.terms.text");
		termsTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the terms screen through the launcher, with three string parameters set on
				// the URI before it is launched.
				HSPUiUri termsUri = HSPUiFactory.getUiUri("supports.terms.ixrorio");
				termsUri.setParameter("_gnbShow", "false");
				termsUri.setParameter("_history", "false");
				termsUri.setParameter("_closecurrentview", "true");
				HSPUiLauncher.getInstance().launch(termsUri);
			}
		});
	}
	
	private void kakaoLogin() {
		Log.d(TAG, "kakaoLogin");
		// The caller already holds the lock, so this write is ordered with the check in the button
		// handler. The flag is cleared only in the callback, so a callback that never arrives
		// leaves the login button blocked.
		mIsProcessing = true;
		// On success nothing in this method or its callback closes this dialog.
		DialogManager.showProgressDialog(false);
		LoginService.getLoginService().appLogin(ResourceUtil.getActivity(), new HSPResHandler() {
			@Override
			public void onReceive(Object container, HSPResult result, byte[] recData) {
				synchronized (lock) {
					mIsProcessing = false;
					// Only a failure with a null container is handled here. Success and non-null
					// containers need no action in this callback.
					if (!result.isSuccess() && container == null) {
						// 16389: login canceled by the user, no error alert needed
						if (result.getCode() != 16389) {
							HSPResultUtil.showErrorAlertDialog(result);
						} else {
							DialogManager.closeProgressDialog();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Every theme item is optional. A null item, a null drawable or a null scale type leaves the
	 * layout's default in place. Color.parseColor throws IllegalArgumentException for a string it
	 * cannot parse, so one bad color value stops all the theming steps that follow it.
	 */
	private void applyUiTheme() {
		ImageView bgImagePortraitObj = (ImageView) mPortView.findViewWithTag("hsp.auth.kakao.welcome.background");
		ImageView bgImageLandscapeObj = (ImageView) mLandView.findViewWithTag("hsp.auth.kakao.welcome.background");
		
		TextView termsTextPortraitObj = (TextView) mPortView.findViewWithTag("hsp.auth.kakao.welcome.terms.text");
		TextView termsTextLandscapeObj = (TextView) mLandView.findViewWithTag("hsp.auth.kakao.welcome.terms.text");
		
		View loginButtonPortObj = mPortView.findViewWithTag("hsp.auth.kakao.welcome.login.button");
		View loginButtonLandObj = mLandView.findViewWithTag("hsp.auth.kakao.welcome.login.button");
		TextView loginButtonTextPortObj = (TextView) mPortView.findViewWithTag("hsp.auth.kakao.welcome.login.button.text");
		TextView loginButtonTextLandObj = (TextView) mLandView.findViewWithTag("hsp.auth.kakao.welcome.login.button.text");
		
		KakaoWelcomeViewTheme theme = new KakaoWelcomeViewTheme();
		
		String bgImagePortrait = theme.getBackgroundImagePort();
		// This variable is reused for the landscape background image further down.
		Drawable drawable = null;
		if (bgImagePortrait != null) {
			drawable = ResourceUtil.getDrawable(bgImagePortrait);
			if (drawable != null) {
				bgImagePortraitObj.setImageDrawable(drawable);
			}
		}
		
		String bgImageScaleTypePort = theme.getBackgroundImageScaleTypePort();
		if (bgImageScaleTypePort != null) {
			ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypePort);
			if (scaleType != null) {
				bgImagePortraitObj.setScaleType(scaleType);
			}
		}
		
		String bgColorInPort = theme.getBackgroundColorPort();
		if (bgColorInPort != null) {
			// The color is set as the ImageView's background, which is drawn behind its image.
			bgImagePortraitObj.setBackgroundColor(Color.parseColor(bgColorInPort));
		}
		
		String bgImageLandscape = theme.getBackgroundImageLand();
		if (bgImageLandscape != null) {
			drawable = ResourceUtil.getDrawable(bgImageLandscape);
			if (drawable != null) {
				bgImageLandscapeObj.setImageDrawable(drawable);
			}
		}
		
		String bgImageScaleTypeLand = theme.getBackgroundImageScaleTypeLand();
		if (bgImageScaleTypeLand != null) {
			ImageView.ScaleType scaleType = HSPUiTheme.getScaleType(bgImageScaleTypeLand);
			if (scaleType != null) {
				bgImageLandscapeObj.setScaleType(scaleType);
			}
		}
		
		String bgColorInLand = theme.getBackgroundColorLand();
		if (bgColorInLand != null) {
			bgImageLandscapeObj.setBackgroundColor(Color.parseColor(bgColorInLand));
		}
		
		
		String termsTextColor = theme.getTermsTextColor();
		if (termsTextColor != null) {
			int termsTextColorInt = Color.parseColor(termsTextColor);
			termsTextPortraitObj.setTextColor(termsTextColorInt);
			termsTextLandscapeObj.setTextColor(termsTextColorInt);
		}
		
		
		String loginButtonBackgroundImage = theme.getLoginButtonBackgroundImage();
		if (loginButtonBackgroundImage != null) {
			Drawable loginButtonBgImage = ResourceUtil.getDrawable(loginButtonBackgroundImage);
			if (loginButtonBgImage != null) {
				// The same Drawable object is set on both buttons. Padding is zeroed so the image
				// is not inset inside the button.
				loginButtonPortObj.setBackgroundDrawable(loginButtonBgImage);
				loginButtonLandObj.setBackgroundDrawable(loginButtonBgImage);
				loginButtonPortObj.setPadding(0, 0, 0, 0);
				loginButtonLandObj.setPadding(0, 0, 0, 0);
			}
		}
		
		String loginButtonTextColor = theme.getLoginButtonTextColor();
		if (loginButtonTextColor != null) {
			int loginButtonTextColorInt = Color.parseColor(loginButtonTextColor);
			loginButtonTextPortObj.setTextColor(loginButtonTextColorInt);
			loginButtonTextLandObj.setTextColor(loginButtonTextColorInt);
		}
		
		String loginButtonTextShadowColor = theme.getLoginButtonTextShadowColor();
		if (loginButtonTextShadowColor != null) {
			int loginButtonTextShadowColorInt = Color.parseColor(loginButtonTextShadowColor);
			// Shadow with radius 1 and offset 0 horizontally, 1 vertically, applied alike to both
			// layouts.
			loginButtonTextPortObj.setShadowLayer(1f, 0f, 1f, loginButtonTextShadowColorInt);
			loginButtonTextLandObj.setShadowLayer(1f, 0f, 1f, loginButtonTextShadowColorInt);
		}
	}
	
	/**
	 * Maps each styling slot to a fixed HSPUiTheme key, with separate PORT and LAND keys for the
	 * backgrounds. Callers treat a null return as "not set".
	 */
	private class KakaoWelcomeViewTheme {
		private final HSPUiTheme theme = new HSPUiTheme();
		
		String getBackgroundImagePort() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_PORT");
		}
		
		String getBackgroundImageLand() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_LAND");
		}
		
		String getBackgroundImageScaleTypePort() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_PORT");
		}
		
		String getBackgroundImageScaleTypeLand() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_LAND");
		}
		
		String getBackgroundColorPort() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_COLOR_PORT");
		}
		
		String getBackgroundColorLand() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_COLOR_LAND");
		}
		
		
		String getTermsTextColor() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_TERMS_TEXT_COLOR");
		}
		
		
		String getLoginButtonBackgroundImage() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_BACKGROUND_IMAGE");
		}
		
		
		String getLoginButtonTextColor() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_TEXT_COLOR");
		}
		
		String getLoginButtonTextShadowColor() {
			return theme.getUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_TEXT_SHADOW_COLOR");
		}
	}

}
