package com.nhncorp.caramel;

import static com.nhncorp.caramel.CaramelHost.*;
import static org.junit.Assert.*;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPServiceDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static String field(String value) {
		return Integer.toHexString(value.length()) + "$" + value;
	}

	@Test
	public void manualKakaoLoginSendsTicketAndSavedAccountLogsInAutomatically() throws Exception {
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		kakaoLogin();
		String login = next("FinishLogin");
		String ticket = HSPCore.getInstance().getTicket();
		assertEquals("1$$$" + field(ticket) + "$" + field("http://127.0.0.1/down") + "$" + field("127.0.0.1:9000") + "$"
				+ field("127.0.0.1:9001") + "$" + field("http://127.0.0.1/photo/") + "$4$", login);
		long member = HSPCore.getInstance().getMemberNo();

		CaramelActivity.nomadAuto();
		assertTrue(next("FinishLogin").startsWith("1$$$"));
		assertEquals(member, HSPCore.getInstance().getMemberNo());
		assertNotEquals(ticket, HSPCore.getInstance().getTicket());
	}
}
