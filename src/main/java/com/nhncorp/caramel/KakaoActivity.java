/*
 * Shows the Kakao story post screen, prefilled with the game's feed message. It reports the
 * outcome to the Unity controller through "FinishNomad": "1" on success, or an empty string on
 * error or when the screen is left, and it finishes the activity each time. getMeta supplies one
 * entry each for iOS and Android, each with an empty execute URL.
 */
package com.nhncorp.caramel;

import android.os.Bundle;

import com.ixrorio.hsp.kakao.HSPKakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.story.BasePostStoryActivity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KakaoActivity extends BasePostStoryActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate runs, so the client is already in place during the base
		// class's setup.
		kakao = HSPKakao.getKakaoInstance();
		super.onCreate(savedInstanceState);
		etContent.setText(CaramelActivity._feedMessage);
	}

	@Override
	protected void postStory() {
		KakaoResponseHandler handler = new KakaoResponseHandler(getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityPlayer.UnitySendMessage(CaramelActivity.CONTROLLER, "FinishNomad", "1");
				KakaoActivity.this.finish();
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityPlayer.UnitySendMessage(CaramelActivity.CONTROLLER, "FinishNomad", "");
				KakaoActivity.this.finish();
			}
		};

		// The image's pixel size is added to the media path as query parameters; a 640x480 bitmap
		// gives mediaPath + "?width=640&height=480".
		kakao.postStory(handler, etContent.getText().toString(), mediaPath	+ "?width=" + bitmap.getWidth() + "&height=" + bitmap.getHeight(), cbPermission.isChecked(), getMeta());
	}
	
	/**
	 * Returns a new list on each call: first the iOS entry, then the Android entry.
	 */
	public static ArrayList<Map<String, String>> getMeta() {
		ArrayList<Map<String, String>> metas = new ArrayList<Map<String, String>>();
		
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("os", "ios");
			map.put("executeurl", "");
			metas.add(map);
		}
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("os", "android");
			map.put("executeurl", "");
			metas.add(map);
		}
		return metas;
	}

	/**
	 * Back is ignored, so the screen closes only through a post result or onPause.
	 */
	@Override
	public void onBackPressed(){

	}

	@Override
	protected void onPause()
	{
		// Leaving the screen counts as a cancelled post: Unity gets an empty result and the
		// activity finishes. A post that has answered already finishes it, and is not answered again.
		super.onPause();
		if (isFinishing())
			return;

		UnityPlayer.UnitySendMessage(CaramelActivity.CONTROLLER, "FinishNomad", "");
		finish();
	}
}
