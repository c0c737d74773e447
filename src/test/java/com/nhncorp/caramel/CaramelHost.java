/*
 * Shared harness for the bridge tests. start clears CaramelActivity's static caches, writes a
 * launching answer and a Kakao user to temporary files, points the kakao.data property at the user
 * file, and calls nomadStartup. Replies to Unity are read from ShadowLog's Unity tag: seen counts
 * the lines already consumed, and next moves it past each match. Activities are built from their
 * intents with started, kept in controllers, and taken down with close.
 */
package com.nhncorp.caramel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixrorio.hsp.auth.login.kakao.KakaoLoginActivity;
import com.ixrorio.hsp.ui.HSPUiActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host's part for the tests: the launching answer and Kakao data files, the started activities, and the
 * messages Unity receives.
 */
final class CaramelHost {
	/**
	 * The launching file of the latest start; tests rewrite it with write to change what later
	 * logins and status calls read.
	 */
	static File launching;
	/**
	 * Index of the first Unity line next has not yet examined; start sets it to the current count
	 * so that lines from earlier calls are ignored.
	 */
	static int seen;
	/**
	 * Maps each activity built by started to its controller; close removes the entry, so close
	 * must be called only once per activity.
	 */
	static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** A string field as the bridge writes it: its length in hex, '$', the text. */
	static String field(String value) {
		// For example, "Play" gives "4$Play", and a 16-character value starts with "10$".
		return Integer.toHexString(value.length()) + "$" + value;
	}

	static JSONObject friend(long id, boolean supported, boolean blocked) throws Exception {
		return new JSONObject().put("user_id", id).put("nickname", "friend" + id).put("profile_image_url", "http://127.0.0.1/k/" + id)
				.put("supported_device", supported).put("message_blocked", blocked);
	}

	/** Writes the launching answer and the Kakao user, starts CaramelActivity and runs nomadStartup. */
	static CaramelActivity start(JSONObject answer) throws Exception {
		// Static fields keep their values from earlier starts, so they are cleared before the new
		// activity is built.
		CaramelActivity._users = null;
		CaramelActivity._records = null;
		CaramelActivity._friends = null;
		CaramelActivity._appFriends = null;
		CaramelActivity._photos = null;
		CaramelActivity._changed = 0;
		seen = ShadowLog.getLogsForTag("Unity").size();
		launching = File.createTempFile("launching", ".json");
		launching.deleteOnExit();
		write(launching, answer);
		File kakao = File.createTempFile("kakao", ".json");
		kakao.deleteOnExit();
		// The user 1001 has one plain friend, 2001, and two app friends, 2002 and 2003; 2003 has
		// messages blocked.
		write(kakao, new JSONObject().put("user_id", 1001).put("nickname", "Tester").put("profile_image_url", "http://127.0.0.1/k/1001")
				.put("friends_info", new JSONArray().put(friend(2001, false, false)))
				.put("app_friends_info", new JSONArray().put(friend(2002, true, false)).put(friend(2003, true, true))));
		// Tests swap this property to log in as a different Kakao user.
		System.setProperty("kakao.data", kakao.getPath());
		CaramelActivity activity = Robolectric.buildActivity(CaramelActivity.class).setup().get();
		// The launching file is passed as a file: URI rather than a plain path.
		CaramelActivity.nomadStartup(10001, "svc", "1.0KG", launching.toURI().toString(), "ko");
		return activity;
	}

	static JSONObject answer(String state, String domain) throws Exception {
		return new JSONObject().put("state", state).put("serviceDomain", domain).put("downloadUrl", "http://127.0.0.1/down")
				.put("maintenanceInfoUrl", "http://127.0.0.1/maint").put("GAMESVR", "127.0.0.1:9000").put("LCS", "127.0.0.1:9001")
				.put("PHOTO", "http://127.0.0.1/photo/").put("isSnapdragon", "N")
				.put("kakao", new JSONObject().put("id", "kakao-client").put("secret", "kakao-secret"));
	}

	static void write(File file, JSONObject json) throws Exception {
		FileWriter writer = new FileWriter(file);
		writer.write(json.toString());
		writer.close();
	}

	static void idleUntil(Callable<Boolean> condition) throws Exception {
		// Each try idles the main looper and then checks; with 1000 tries and 10 ms sleeps, it
		// fails after roughly ten seconds plus the idle time, and the sleeps give background
		// threads time to finish.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Waits for the next message to the controller's method and returns its argument. */
	static String next(final String method) throws Exception {
		// Unity lines are expected to look like CONTROLLER.method(arg); the argument is everything
		// between the opening parenthesis and the last character.
		final String prefix = CaramelActivity.CONTROLLER + "." + method + "(";
		final String[] found = new String[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
				// Lines that don't match are passed over for good because seen moves past them, so
				// waiting for one method drops any earlier reply to another.
				for (; seen < logs.size(); seen++) {
					String msg = logs.get(seen).msg;
					if (msg.startsWith(prefix)) {
						found[0] = msg.substring(prefix.length(), msg.length() - 1);
						// The return skips the loop's own increment, so seen is moved past the
						// matched line here.
						seen++;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Builds the next started activity of that class from its intent, as Android would. */
	static <T extends Activity> T started(final Class<T> type) throws Exception {
		final Intent[] intent = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				// Drains started intents until one targets the class; intents for other activities
				// are dropped along the way.
				while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
						intent[0] = next;
						return true;
					}
				}
				return false;
			}
		});
		// setup takes the new activity through create, start and resume.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent[0]).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Ends a started activity as Android would: finish, then its lifecycle down to destroy. */
	static void close(Activity activity) {
		activity.finish();
		// finish only marks the activity; the controller then drives pause, stop and destroy.
		controllers.remove(activity).pause().stop().destroy();
	}

	static void click(Activity activity, String tag) {
		// Views are found by tag across the whole decor view; a missing tag makes performClick
		// throw NullPointerException.
		activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	/** Logs in by hand: the welcome page, the terms box, the login button and an OK KakaoTalk result. */
	static void kakaoLogin() throws Exception {
		CaramelActivity.nomadLogin();
		HSPUiActivity page = started(HSPUiActivity.class);
		click(page, "hsp.auth.kakao.welcome.terms.checkbox");
		click(page, "hsp.auth.kakao.welcome.login.button");
		KakaoLoginActivity login = started(KakaoLoginActivity.class);
		// The login activity is expected to have started KakaoTalk for a result; answering
		// RESULT_OK with an empty Intent completes the login.
		Intent talk = shadowOf(login).getNextStartedActivityForResult().intent;
		shadowOf(login).receiveResult(talk, Activity.RESULT_OK, new Intent());
	}
}
