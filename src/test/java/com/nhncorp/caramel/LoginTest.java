/*
 * Tests of the login flows as Unity sees them: a manual KakaoTalk login, the welcome page's terms
 * rule, launching states that block login, logout and withdrawal, and a KakaoTalk result that
 * arrives outside a login. Each test begins with start and reads the FinishLogin, FinishLogout or
 * FinishNomad replies with next. The launching file is rewritten between calls to change the state
 * that later logins see.
 */
package com.nhncorp.caramel;

import static com.nhncorp.caramel.CaramelHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPState;
import com.ixrorio.hsp.auth.login.kakao.KakaoLoginActivity;
import com.ixrorio.hsp.auth.login.kakao.KakaoLoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.ui.HSPUiActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void manualKakaoLoginSendsTicketAndSavedAccountLogsInAutomatically() throws Exception {
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		kakaoLogin();
		String login = next("FinishLogin");
		String ticket = HSPCore.getInstance().getTicket();
		// The success reply carries the ticket, the download URL, the game and LCS servers, and
		// the photo base from the launching answer, each in field form, followed by 4.
		assertEquals("1$$$" + field(ticket) + "$" + field("http://127.0.0.1/down") + "$" + field("127.0.0.1:9000") + "$"
				+ field("127.0.0.1:9001") + "$" + field("http://127.0.0.1/photo/") + "$4$", login);
		// The access token is kept in the shared preferences named hsp.kakao.auth.pref.key.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("hsp.kakao.auth.pref.key", 0).getString("access_token", "");
		assertFalse(token.isEmpty());
		// the token is kept, but written to no log
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(token));
		}
		long member = HSPCore.getInstance().getMemberNo();

		// nomadAuto logs in from the saved account without any pages: the member number stays the
		// same and the ticket is new.
		CaramelActivity.nomadAuto();
		assertTrue(next("FinishLogin").startsWith("1$$$"));
		assertEquals(member, HSPCore.getInstance().getMemberNo());
		assertNotEquals(ticket, HSPCore.getInstance().getTicket());
	}

	@Test
	public void welcomePageNeedsTermsKeepsThemOnRotationAndClosingCancels() throws Exception {
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		CaramelActivity.nomadLogin();
		HSPUiActivity page = started(HSPUiActivity.class);
		// Pressing login before ticking the terms box only shows an alert.
		click(page, "hsp.auth.kakao.welcome.login.button");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please agree to the terms of use before you log in.", shadowOf(alert).getMessage().toString());
		alert.dismiss();

		click(page, "hsp.auth.kakao.welcome.terms.checkbox");
		// Copying the current configuration and changing only the orientation imitates a rotation
		// delivered to the open page.
		Configuration land = new Configuration(page.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		page.onConfigurationChanged(land);
		assertTrue(((CheckBox) page.getWindow().getDecorView().findViewWithTag("hsp.auth.kakao.welcome.terms.checkbox")).isChecked());

		// A cancelled KakaoTalk login leaves the page open, without an alert.
		click(page, "hsp.auth.kakao.welcome.login.button");
		KakaoLoginActivity login = started(KakaoLoginActivity.class);
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(login.isFinishing());
		assertFalse(page.isFinishing());
		assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());

		// Closing the welcome page without logging in answers LoginCancelled.
		close(page);
		assertEquals("1$LoginCancelled$$$$", next("FinishLogin"));
	}

	@Test
	public void termsLinkClosesWelcomePage() throws Exception {
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		CaramelActivity.nomadLogin();
		HSPUiActivity page = started(HSPUiActivity.class);
		// Following the terms link opens the terms page and finishes the welcome page.
		click(page, "hsp.auth.kakao.welcome.terms.text");
		HSPUiActivity terms = started(HSPUiActivity.class);
		assertTrue(page.isFinishing());
		TextView placeholder = (TextView) ((ViewGroup) terms.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(placeholder.getText().toString().startsWith("supports.terms.ixrorio"));
	}

	@Test
	public void launchingStatesAnswerLoginAndStatus() throws Exception {
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		// Each launching state maps to a reason and one field: 02 gives the download URL, 10 the
		// maintenance URL, and 92 the fixed text LAUNCHING_NOT_USABLE_DEVICE.
		String[][] cases = {
			{ "02", "1$ClientVersionMismatch$$$" + field("http://127.0.0.1/down") + "$" },
			{ "10", "1$NowInMaintenance$$$" + field("http://127.0.0.1/maint") + "$" },
			{ "92", "1$PlatformNotAvailable$$$" + field("LAUNCHING_NOT_USABLE_DEVICE") + "$" },
		};
		for (String[] c : cases) {
			write(launching, answer(c[0], HSPServiceDomain.KAKAO_GAME));
			CaramelActivity.nomadLogin();
			assertEquals(c[1], next("FinishLogin"));
		}
		// With state 92 still in the file, automatic login answers an empty string.
		CaramelActivity.nomadAuto();
		assertEquals("", next("FinishLogin"));

		// Under state 04, nomadStatus reports maintenance too, through FinishNomad.
		write(launching, answer("04", HSPServiceDomain.KAKAO_GAME));
		CaramelActivity.nomadStatus();
		assertEquals("1$NowInMaintenance$$$" + field("http://127.0.0.1/maint") + "$", next("FinishNomad"));

		// With no launching file, login answers code f001 with INTERNAL_ERROR.
		launching.delete();
		CaramelActivity.nomadLogin();
		assertEquals("1$$f001$$" + field("INTERNAL_ERROR") + "$", next("FinishLogin"));
	}

	/**
	 * Shared idleUntil condition: the session is offline, which a logout reaches only after
	 * FinishLogout has been sent.
	 */
	static final Callable<Boolean> offline = new Callable<Boolean>() {
		public Boolean call() {
			return HSPCore.getInstance().getState() == HSPState.HSP_STATE_OFFLINE;
		}
	};

	@Test
	public void logoutAndWithdrawalEndTheSession() throws Exception {
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		kakaoLogin();
		next("FinishLogin");
		long member = HSPCore.getInstance().getMemberNo();
		CaramelActivity.nomadLogout(false);
		// A plain logout answers "" and drops the saved account, so the following nomadAuto
		// answers empty.
		assertEquals("", next("FinishLogout"));
		idleUntil(offline);
		CaramelActivity.nomadAuto();
		assertEquals("", next("FinishLogin"));

		kakaoLogin();
		next("FinishLogin");
		assertEquals(member, HSPCore.getInstance().getMemberNo());
		// Logout with true withdraws the member and answers "1".
		CaramelActivity.nomadLogout(true);
		assertEquals("1", next("FinishLogout"));
		idleUntil(offline);

		// The withdrawn member is gone: the same Kakao user becomes a new member.
		kakaoLogin();
		next("FinishLogin");
		assertNotEquals(member, HSPCore.getInstance().getMemberNo());
	}

	@Test
	public void kakaoTalkResultOutsideLoginIsReplayedByTheNextLogin() throws Exception {
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		CaramelActivity.nomadAuto();
		assertEquals("", next("FinishLogin"));
		// A KakaoTalk OK result delivered while no login is running is kept, and the next
		// automatic login uses it and succeeds.
		KakaoLoginService.onActivityResult(1, Activity.RESULT_OK, new Intent());
		CaramelActivity.nomadAuto();
		assertTrue(next("FinishLogin").startsWith("1$$$"));
	}
}
