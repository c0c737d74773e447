/*
 * Robolectric tests of the bridge's services apart from login, driven through CaramelHost. Each
 * test writes a launching answer with start, logs in by hand where needed, then calls a nomad or
 * caramel entry on CaramelActivity. Replies are read either from the next Unity log line for a
 * controller method or by polling caramelString, caramelLong and caramelInt with a long[] key.
 * Several keys work in two steps: factor[1] = 0 starts a request and returns null, and factor[1] =
 * 1 reads results until they run out.
 */
package com.nhncorp.caramel;

import static com.nhncorp.caramel.CaramelHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.nhncorp.sjlinepang.ScriptBridge;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BridgeServicesTest {
	/**
	 * The FinishNomad reply expected from the friend calls and from pages opened after them; it is
	 * only ever compared as a whole string.
	 */
	static final String FRIEND = "2$$$$$$$$1$";

	/**
	 * start has to come first, because it writes the answer and clears CaramelActivity's cached
	 * lists. Consuming FinishLogin here means later next calls only see newer replies.
	 */
	static void login(JSONObject answer) throws Exception {
		start(answer);
		kakaoLogin();
		next("FinishLogin");
	}

	static JSONObject kakao() throws Exception {
		return answer("00", HSPServiceDomain.KAKAO_GAME);
	}

	/**
	 * A poll key for a session or device value: factor[0] picks the value and factor[1] = 1 reads
	 * it. These keys answer directly, without a start request.
	 */
	static long[] key(long key) {
		return new long[] { key, 1, 0 };
	}

	/**
	 * Returns the newest Unity line as it is, for checks that need the whole controller call
	 * rather than the argument next extracts.
	 */
	static String sent() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.get(logs.size() - 1).msg;
	}

	/** Builds the page the launcher started, checks what it shows, then closes it as Android would. */
	static void page(String shown) throws Exception {
		HSPUiActivity page = started(HSPUiActivity.class);
		ViewGroup content = page.findViewById(android.R.id.content);
		// The page's first content view is a TextView whose text begins with the page name and its
		// parameters, for example "gameplus {}".
		assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith(shown));
		close(page);
	}

	@Test
	public void pagesReportChangesCollectedWhileOpen() throws Exception {
		login(kakao());
		long other = System.nanoTime();
		CaramelActivity.nomadFriend(1, new long[] { other, other + 1 });
		assertEquals(FRIEND, next("FinishNomad"));
		CaramelActivity.nomadDefault();
		// Closing the gameplus page reports the friend change again, even though nomadDefault
		// itself made none.
		page("gameplus {}");
		assertEquals(FRIEND, next("FinishNomad"));

		CaramelActivity.nomadOther(7);
		// Member 7's profile page closes with an empty reply, not the friend reply.
		page("profile.userprofile {memberNo=7}");
		assertEquals("", next("FinishNomad"));

		CaramelActivity.nomadFriend(2, new long[] { other + 2 });
		assertEquals(FRIEND, next("FinishNomad"));
		CaramelActivity.nomadHelp();
		page("supports.faq {_gnbShow=false, _serviceDomain=" + HSPServiceDomain.KAKAO_GAME);
		assertEquals(FRIEND, next("FinishNomad"));
	}

	@Test
	public void recordedScoreIsReadBackThroughRecords() throws Exception {
		start(kakao());
		// nanoTime masked to 24 bits plus 1000 gives a ranking between 1000 and 16778215, so
		// separate runs are unlikely to share one.
		int ranking = 1000 + (int) (System.nanoTime() & 0xffffff);
		// factor[2] packs 3 into the high 32 bits and the ranking into the low 32; for example,
		// ranking 1234 gives 3 * 2^32 + 1234 = 12884903122.
		long[] poll = { 14, 1, (3L << 32) | ranking };
		// before the login the ranking doesn't load: the sequence ends empty
		assertNull(CaramelActivity.caramelString(new long[] { 14, 0, (3L << 32) | ranking, 7 }, null));
		// Waits until _records exists, so the empty poll below reflects a finished load and not a
		// pending one.
		idleUntil(() -> CaramelActivity._records != null);
		assertEquals(0, CaramelActivity.caramelLong(poll, null).length);

		kakaoLogin();
		next("FinishLogin");
		long member = HSPCore.getInstance().getMemberNo();
		CaramelActivity.nomadRecord(ranking, 12.5);
		// A start request for two members: a number a million above the logged-in member, then the
		// member itself.
		long[] start = { 14, 0, (3L << 32) | ranking, member + 1000000, member };
		assertNull(CaramelActivity.caramelString(start, null));
		idleUntil(() -> CaramelActivity.caramelLong(poll, null).length > 0);
		// the member without a score comes first: 0 and ""
		assertEquals(0, CaramelActivity.caramelLong(poll, null)[0]);
		assertEquals("", CaramelActivity.caramelString(poll, null));
		// The score comes back as the raw bits of the double, so 12.5 reads as
		// Double.doubleToLongBits(12.5).
		assertEquals(Double.doubleToLongBits(12.5), CaramelActivity.caramelLong(poll, null)[0]);
		assertEquals("", CaramelActivity.caramelString(poll, null));
		// After the last entry, the string poll gives null and the long poll an empty array.
		assertNull(CaramelActivity.caramelString(poll, null));
		assertEquals(0, CaramelActivity.caramelLong(poll, null).length);

		// nomadAchieve should send nothing to Unity; idleUntil(() -> true) runs one looper pass so
		// that any reply would already be logged.
		int seen = ShadowLog.getLogsForTag("Unity").size();
		CaramelActivity.nomadAchieve("first.win");
		idleUntil(() -> true);
		assertEquals(seen, ShadowLog.getLogsForTag("Unity").size());
	}

	@Test
	public void reportsWriteBipLines() throws Exception {
		start(kakao());
		CaramelActivity.nomadReport(-1);
		CaramelActivity.nomadReport(3);
		// The last two HSPBip lines are checked, oldest first: -1 writes the connected line and 3
		// the inflow step 1003 line.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HSPBip");
		assertTrue(logs.get(logs.size() - 2).msg.startsWith("connected member "));
		assertTrue(logs.get(logs.size() - 1).msg.startsWith("inflow step 1003 member "));
	}

	@Test
	public void promotionAnswersItsFieldsThenNoRewardThenNone() throws Exception {
		// Masking to 28 bits keeps the id positive, so Integer.toHexString gives the plain hex
		// that the reply uses.
		int id = (int) (System.nanoTime() & 0xfffffff);
		JSONObject promotion = new JSONObject().put("promotionId", id).put("typeCode", 1).put("buttonUrl", "http://127.0.0.1/b")
				.put("bubbleText", "Play").put("rewardCode", "GEM").put("rewardValue", 300);
		start(kakao().put("promotion", promotion));
		CaramelActivity.nomadPromote();
		assertEquals("3$8100b000$", next("FinishPromotion"));

		kakaoLogin();
		next("FinishLogin");
		// field writes each string as hex length, '$', text; "Play" becomes "4$Play".
		String head = "3$0$" + Integer.toHexString(id) + "$1$" + field("http://127.0.0.1/b") + "$" + field("Play") + "$";
		CaramelActivity.nomadPromote();
		// rewardValue 300 appears in hex as 12c.
		assertEquals(head + field("GEM") + "$12c$", next("FinishPromotion"));
		CaramelActivity.nomadReward();
		CaramelActivity.nomadPromote();
		// After nomadReward, the same promotion answers with the reward part left empty.
		assertEquals(head + "$", next("FinishPromotion"));

		// Rewriting the launching file without a promotion and logging in again automatically
		// leaves the reply with no promotion fields.
		write(launching, kakao());
		CaramelActivity.nomadAuto();
		next("FinishLogin");
		CaramelActivity.nomadPromote();
		assertEquals("3$0$", next("FinishPromotion"));
	}

	@Test
	public void purchaseAndGiftAnswerUnpaid() throws Exception {
		start(kakao());
		CaramelActivity.nomadPurchase("gem.100", 0);
		assertEquals("", next("FinishPurchase"));
		// Both a zero and a non-zero second argument answer FinishPurchase with an empty string.
		CaramelActivity.nomadPurchase("gem.100", 2002);
		assertEquals("", next("FinishPurchase"));
	}

	@Test
	public void polledValuesAnswerTheSessionAndDevice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The shadows supply the Android id, SIM country and network operator that keys 5 to 7
		// return; the country "kr" comes back upper-cased.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimCountryIso("kr");
		shadowOf(telephony).setNetworkOperator("45005");
		login(kakao());
		assertNotNull(HSPCore.getInstance().getTicket());
		assertEquals(HSPCore.getInstance().getTicket(), CaramelActivity.caramelString(key(4), null));
		assertEquals("device-7", CaramelActivity.caramelString(key(5), null));
		assertEquals("KR", CaramelActivity.caramelString(key(6), null));
		assertEquals("45005", CaramelActivity.caramelString(key(7), null));
		assertEquals(HSPCore.getInstance().getMemberAge(), CaramelActivity.caramelInt(key(9), null)[0]);
		assertEquals(HSPCore.getInstance().getMemberNo(), CaramelActivity.caramelLong(key(8), null)[0]);
		// Key {1, 21, 0} with the argument "3" sets the platform's debug level and answers null.
		assertNull(CaramelActivity.caramelString(new long[] { 1, 21, 0 }, "3"));
		assertEquals("3", HSPCore.getInstance().getConfiguration().getDebugLevel());
	}

	@Test
	public void genuineAndSecureChecksArePolled() throws Exception {
		start(kakao());
		// Keys 2 and 3 follow the start-then-poll pattern; the genuine result is given once, and
		// the poll is null again after it.
		assertNull(CaramelActivity.caramelString(new long[] { 2, 0, 0 }, null));
		String[] genuine = new String[1];
		// The one-element array lets the lambda pass the polled value out, since a captured local
		// must be effectively final.
		idleUntil(() -> (genuine[0] = CaramelActivity.caramelString(new long[] { 2, 1, 0 }, null)) != null);
		assertEquals("true", genuine[0]);
		assertNull(CaramelActivity.caramelString(new long[] { 2, 1, 0 }, null));

		assertNull(CaramelActivity.caramelString(new long[] { 3, 0, 0 }, "7"));
		String[] secure = new String[1];
		idleUntil(() -> (secure[0] = CaramelActivity.caramelString(new long[] { 3, 1, 0 }, null)) != null);
		assertEquals("1", secure[0]);
	}

	@Test
	public void signinAnswersFacebookTokenAndNoLineAccount() throws Exception {
		login(kakao());
		// Signin type 1 answers a non-empty token, and type 3 an empty string.
		CaramelActivity.nomadSignin(1);
		assertFalse(next("FinishSignin").isEmpty());
		CaramelActivity.nomadSignin(3);
		assertEquals("", next("FinishSignin"));
	}

	@Test
	public void pauseAnswersAtOnceBeforeLoginAndAfterResumeOnceLoggedIn() throws Exception {
		start(kakao());
		CaramelActivity.nomadPause(5);
		// Before login, pause replies at once, so the newest Unity line is already the full
		// FinishResume call; next then consumes it so later lookups don't match it.
		assertEquals(CaramelActivity.CONTROLLER + ".FinishResume(5)", sent());
		next("FinishResume");

		kakaoLogin();
		next("FinishLogin");
		// nomadPause(-1) takes the session offline; the following nomadPause(5) brings it back
		// online and replies "5".
		CaramelActivity.nomadPause(-1);
		assertEquals(HSPState.HSP_STATE_OFFLINE, HSPCore.getInstance().getState());
		CaramelActivity.nomadPause(5);
		assertEquals("5", next("FinishResume"));
		assertEquals(HSPState.HSP_STATE_ONLINE, HSPCore.getInstance().getState());
	}

	@Test
	public void lineShopOpensOnlyWhenLineIsInstalled() throws Exception {
		start(kakao());
		assertFalse(ScriptBridge.launchLineShop("1234"));
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
		assertTrue(ScriptBridge.launchLineShop("1234"));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("line://shop/detail/1234", intent.getDataString());
	}
}
