/*
 * The session runs strictly in sequence, and each step waits through next for the named message
 * before the next call. So caramelString reads the KEY_TICKET value only once FinishLogin has
 * arrived. The Unity log is printed only after FinishLogout, so it holds every message of the
 * session in order.
 */
package com.nhncorp.caramel;

import static com.nhncorp.caramel.CaramelHost.*;

import com.ixrorio.hsp.core.HSPServiceDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: CaramelActivity under Robolectric, then the Unity scripts' part: startup, a login, one polled value and a
 * logout. Prints every message Unity receives. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void run() throws Exception {
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		kakaoLogin();
		next("FinishLogin");
		System.out.println("ticket: " + CaramelActivity.caramelString(new long[] { CaramelActivity.KEY_TICKET, 0, 0 }, null));
		CaramelActivity.nomadLogout(false);
		next("FinishLogout");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("Unity <- " + item.msg);
		}
	}
}
