/*
 * Tests of the Kakao data served through the bridge: the own profile and photo keys, the friends
 * sequence, member number queries, and story posting through KakaoActivity. Most values are read
 * with poll, which calls caramelString until it returns non-null after a request made with
 * factor[1] = 0. The friends test creates a second member by logging in once as another Kakao user
 * through the kakao.data property.
 */
package com.nhncorp.caramel;

import static com.nhncorp.caramel.CaramelHost.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.kakao.HSPKakao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KakaoBridgeTest {

	/** Logs in by hand, clearing the profile values that start() leaves. */
	static void login() throws Exception {
		CaramelActivity._id = null;
		CaramelActivity._nick = null;
		CaramelActivity._ids = null;
		kakaoLogin();
		next("FinishLogin");
	}

	static CaramelActivity startKakao() throws Exception {
		CaramelActivity activity = start(answer("00", HSPServiceDomain.KAKAO_GAME));
		login();
		return activity;
	}

	/** Polls caramelString with factor[1] = 1 until it answers. */
	static String poll(final long... factor) throws Exception {
		// A one-element array, so the anonymous Callable can hand the value out.
		final String[] value = new String[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return (value[0] = CaramelActivity.caramelString(factor, null)) != null;
			}
		});
		return value[0];
	}

	@Test
	public void ownProfileComesFromKakaoAndPhotosFromThePlatform() throws Exception {
		startKakao();
		long member = HSPCore.getInstance().getMemberNo();
		// factor[0] picks the field (-2 id, 10 nickname, 11 photo), and with factor[2] = 4 the
		// values come from the Kakao user that start wrote.
		assertNull(CaramelActivity.caramelString(new long[] {-2, 0, 4}, null));
		assertEquals("1001", poll(-2, 1, 4));
		// Once read, the id poll gives null until a new request is made.
		assertNull(CaramelActivity.caramelString(new long[] {-2, 1, 4}, null));
		assertEquals("Tester", poll(10, 1, 4));
		assertEquals("http://127.0.0.1/k/1001", poll(11, 1, 4));

		// KEY_PHOTO of another platform: the member's photo, with an empty id and nickname
		assertNull(CaramelActivity.caramelString(new long[] {11, 0, 0}, null));
		assertEquals("http://127.0.0.1/photo/" + member, poll(11, 1, 0));
		assertEquals("", poll(-2, 1, 0));
		assertEquals("", poll(10, 1, 0));

		// KEY_PHOTOS: member numbers up to the first 0
		CaramelActivity.caramelString(new long[] {12, 0, 4, member, 77, 0, 99}, null);
		assertEquals("http://127.0.0.1/photo/" + member, poll(12, 1, 4));
		assertEquals("http://127.0.0.1/photo/77", poll(12, 1, 4));
		assertEquals("", poll(12, 1, 4));
		assertNull(CaramelActivity.caramelString(new long[] {12, 1, 4}, null));
	}

	@Test
	public void kakaoFriendsSequenceGivesIdsNamesMemberNumbersAndFlags() throws Exception {
		// 2002 gets a member number by logging in once before 1001
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		// Keeps the original user file so that 1001 can log in afterwards.
		String data = System.getProperty("kakao.data");
		File other = File.createTempFile("kakao", ".json");
		other.deleteOnExit();
		write(other, friend(2002, true, false));
		System.setProperty("kakao.data", other.getPath());
		login();
		long member2002 = HSPCore.getInstance().getMemberNo();
		CaramelActivity.nomadLogout(false);
		next("FinishLogout");
		// FinishLogout comes before the logout is done
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return HSPCore.getInstance().getState() == HSPState.HSP_STATE_OFFLINE;
			}
		});
		System.setProperty("kakao.data", data);
		login();
		// A different member number shows that 2002 and 1001 became separate members.
		assertNotEquals(member2002, HSPCore.getInstance().getMemberNo());

		assertNull(CaramelActivity.caramelString(new long[] {13, 0, 4}, null));
		// With factor[2] = 8, each caramelLong read moves on to the next friend; the string and
		// int reads with the same 13, 1 prefix return fields of the friend that read selected.
		final long[] user = {13, 1, 8};
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CaramelActivity.caramelLong(user, null).length > 0;
			}
		});
		// Each row holds the Kakao id, the expected member number and the flag. 2002 has the
		// member number from its login, while 2001 and 2003 have none and report their Kakao id
		// instead. Flags 4, 3 and 5 belong to the plain friend, the supported app friend and the
		// blocked app friend.
		long[][] friends = {{2001, 2001, 4}, {2002, member2002, 3}, {2003, 2003, 5}};
		for (long[] friend : friends) {
			assertEquals(friend[1], CaramelActivity.caramelLong(user, null)[0]);
			assertEquals("" + friend[0], CaramelActivity.caramelString(new long[] {13, 1, -2}, null));
			assertEquals("friend" + friend[0], CaramelActivity.caramelString(new long[] {13, 1, 10}, null));
			assertEquals("http://127.0.0.1/k/" + friend[0], CaramelActivity.caramelString(new long[] {13, 1, 11}, null));
			assertArrayEquals(new int[] {(int)friend[2]}, CaramelActivity.caramelInt(new long[] {13, 1, 31}, null));
		}
		// After the last friend, one read gives {0}; after that the sequence is empty.
		assertArrayEquals(new long[] {0}, CaramelActivity.caramelLong(user, null));
		assertEquals(0, CaramelActivity.caramelLong(user, null).length);
		assertNull(CaramelActivity.caramelString(new long[] {13, 1, -2}, null));

		// a Kakao message reports nothing to Unity
		int logs = ShadowLog.getLogsForTag("Unity").size();
		// Type 4 with Kakao user 2002; the single looper pass lets any reply reach the log before
		// the counts are compared.
		CaramelActivity.caramelMessage(4, 2002, "hi");
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		assertEquals(logs, ShadowLog.getLogsForTag("Unity").size());
	}

	/**
	 * Waits until the callback has set the result; element 0 is the id-to-member map, and element
	 * 1 the HSPResult.
	 */
	static Object[] query(String... ids) throws Exception {
		final Object[] answer = new Object[2];
		HSPKakao.queryHSPMemberNos(Arrays.asList(ids), new HSPKakao.HSPQueryHSPMemeberNosCB() {
			public void onHSPMemberNosReceive(Map<String, Long> map, HSPResult result) {
				answer[0] = map;
				answer[1] = result;
			}
		});
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return answer[1] != null;
			}
		});
		return answer;
	}

	@Test
	public void memberNumberQueryAnswersKakaoIdsAndRefusesOtherDomains() throws Exception {
		startKakao();
		Object[] answer = query("1001", "2002");
		assertTrue(((HSPResult)answer[1]).isSuccess());
		Map<String, Long> expected = new HashMap<String, Long>();
		expected.put("1001", HSPCore.getInstance().getMemberNo());
		// 2002 never logged in during this test, so it maps to 0.
		expected.put("2002", 0L);
		assertEquals(expected, answer[0]);

		// Restarting with the service domain "OTHER" makes the same query fail with code 4109 and
		// a null map.
		start(answer("00", "OTHER"));
		answer = query("1001");
		assertNull(answer[0]);
		assertFalse(((HSPResult)answer[1]).isSuccess());
		assertEquals(4109, ((HSPResult)answer[1]).getCode());
	}

	static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search for the first view whose class is exactly type; subclasses don't
		// match, so asking for TextView never returns an EditText.
		if (view.getClass() == type) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				T found = find(((ViewGroup)view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void kakaoStoryPostsTextAndImageOrAnswersEmpty() throws Exception {
		startKakao();
		File png = File.createTempFile("story", ".png");
		png.deleteOnExit();
		FileOutputStream out = new FileOutputStream(png);
		// A 6 x 4 PNG lets the shown image's size prove that the file was decoded.
		Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// Feed type 4 opens KakaoActivity with the text in an EditText and the image in an
		// ImageView.
		CaramelActivity.caramelFeed(4, "hello", png.getPath());
		KakaoActivity story = started(KakaoActivity.class);
		View root = story.getWindow().getDecorView();
		assertEquals("hello", find(root, EditText.class).getText().toString());
		Bitmap image = ((BitmapDrawable)find(root, ImageView.class).getDrawable()).getBitmap();
		assertEquals(6, image.getWidth());
		assertEquals(4, image.getHeight());
		Button post = find(root, Button.class);
		assertEquals("Post", post.getText().toString());
		post.performClick();
		// Posting answers "1" and finishes the screen.
		assertEquals("1", next("FinishNomad"));
		assertTrue(story.isFinishing());
		// finishing pauses it, which doesn't answer again
		int sent = ShadowLog.getLogsForTag("Unity").size();
		controllers.get(story).pause();
		assertEquals(sent, ShadowLog.getLogsForTag("Unity").size());

		// leaving the screen without posting
		CaramelActivity.caramelFeed(4, "bye", png.getPath());
		story = started(KakaoActivity.class);
		// Pausing before posting answers an empty string and finishes the screen.
		controllers.get(story).pause();
		assertEquals("", next("FinishNomad"));
		assertTrue(story.isFinishing());

		// an image that cannot be read, decoded as Android does
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		CaramelActivity.caramelFeed(4, "none", png.getPath() + ".missing");
		// An image that can't be read gets an empty answer without any screen being handled.
		assertEquals("", next("FinishNomad"));
	}
}
