/*
 * Tests CheckGameCheatClass against a cheat tool that listRunningCheat builds. That tool is an
 * installed package whose APK file has a known MD5, plus a real sleep process renamed through bash
 * exec -a, and both are handed to the checker as one CheatAppData. The tests check what
 * CheckGameCheat reports in its Bundle and its log line, and that KillGameCheat ends a process
 * only when a keyword matches its whole name. They also check that both monitor loops keep posting
 * to a main-looper Handler until they are stopped. The tests need a host with bash and /proc, and
 * tearDown kills any process still left.
 */
package com.nhncorp.mobilesec.litmus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CheckGameCheatClassTest {
	private static final String LICENCE = "dataId=12345";
	private static final String PKG = "com.example.cheattool";
	// MD5 of the text "litmus-cheat-apk", which listRunningCheat writes as the cheat app's APK.
	private static final String APK_MD5 = "4b6b6a689178912cd74b26a254f9d809";

	private Application app;
	private CheckGameCheatClass checker;
	/**
	 * Set only by listRunningCheat; it stays null in tests that never call it, which is why
	 * tearDown checks it.
	 */
	private Process cheat;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		checker = new CheckGameCheatClass();
		// Sets the static context and, with the licence refused, an empty cheat list.
		checker.test_init(app, LICENCE);
	}

	@After
	public void tearDown() {
		if (cheat != null) {
			cheat.destroyForcibly();
		}
	}

	@Test
	public void testInitAnswersOneWhenTheLicenceIsRefused() {
		// A second test_init after setUp still answers 1 and writes no lit.k file into the app's
		// data directory.
		assertEquals(1, checker.test_init(app, LICENCE));
		assertFalse(new File("/data/data/" + app.getPackageName() + "/lit.k").exists());
	}

	@Test
	public void checkGameCheatFindsTheListedAppAndKillGameCheatKillsIt() throws Exception {
		listRunningCheat();
		// The Bundle holds parallel lists, one element per found app: its label, its package and
		// its APK digest.
		Bundle found = checker.CheckGameCheat(app);

		assertEquals(Arrays.asList("Cheat Tool"), found.getStringArrayList("AppName"));
		assertEquals(Arrays.asList(PKG), found.getStringArrayList("PackageName"));
		assertEquals(Arrays.asList(APK_MD5), found.getStringArrayList("MD5"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Litmus");
		// Exactly one line is logged under the Litmus tag, with code 2 followed by the label, the
		// package and the digest.
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).msg, logs.get(0).msg.contains("code 2: Cheat Tool (" + PKG + ") md5 " + APK_MD5));

		// 0 means a process was killed; waitFor returning true within five seconds shows the sleep
		// process really ended.
		assertEquals(0, checker.KillGameCheat());
		assertTrue(cheat.waitFor(5, TimeUnit.SECONDS));
	}

	@Test
	public void killGameCheatKillsOnlyProcessesNamedByAKeyword() throws Exception {
		// With the empty list from setUp nothing is found, so CheckGameCheat answers null and
		// KillGameCheat answers 2.
		assertNull(checker.CheckGameCheat(app));
		assertEquals(2, checker.KillGameCheat());
		// A keyword that is only part of a running name finds the app but names no process to kill.
		listRunningCheat().keywords.set(0, "litmus-cheat-");
		assertNotNull(checker.CheckGameCheat(app));
		// The shortened keyword still lets the package be found, but KillGameCheat answers 2, as
		// it does when nothing is found, and the process stays alive.
		assertEquals(2, checker.KillGameCheat());
		assertTrue(cheat.isAlive());
	}

	@Test
	public void bothMonitorsPostUntilStopped() throws Exception {
		listRunningCheat();
		assertPostsUntilStopped(true);
		assertPostsUntilStopped(false);
	}

	/**
	 * Starts one monitor with interval 1: primary picks CheckGameCheatStart, otherwise
	 * _CheckGameCheatStart. It counts the messages with what 2 whose PackageName list holds PKG,
	 * then checks that the count stops growing once the matching stop call has answered true.
	 */
	private void assertPostsUntilStopped(boolean primary) throws Exception {
		// A one-element array, because the anonymous Handler can only capture effectively final
		// locals but must still change the count.
		final int[] posted = {0};
		// Bound to the main looper, so messages are handled only while idleUntil idles it, never
		// on the monitor's own thread.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2 && msg.getData().getStringArrayList("PackageName").contains(PKG)) {
					posted[0]++;
				}
			}
		};

		assertTrue(primary ? checker.CheckGameCheatStart(app, 1, handler) : checker._CheckGameCheatStart(app, 1, handler));
		// Waiting for two posts shows the loop repeats rather than reporting once.
		assertTrue(idleUntil(() -> posted[0] >= 2, 5000));
		assertTrue(primary ? checker.CheckGameCheatStop() : checker._CheckGameCheatStop());
		// The loop ends after its current sleep; after that nothing more arrives.
		idleUntil(() -> false, 1500);
		// The count taken 1.5 seconds after the stop must be the same 1.2 seconds later.
		int stopped = posted[0];
		idleUntil(() -> false, 1200);
		assertEquals(stopped, posted[0]);
	}

	/** Installs the cheat app, starts its process, and lists both through setCheatAppDatas. */
	private CheatAppData listRunningCheat() throws Exception {
		File apk = new File(app.getCacheDir(), "cheat.apk");
		Files.write(apk.toPath(), "litmus-cheat-apk".getBytes("UTF-8"));
		PackageInfo info = new PackageInfo();
		info.packageName = PKG;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PKG;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = "Cheat Tool";
		shadowOf(app.getPackageManager()).installPackage(info);

		// The nanoTime suffix makes the name unique, so the keyword picks out this process and not
		// one left by an earlier run.
		String name = "litmus-cheat-" + System.nanoTime();
		// exec -a replaces bash with sleep under the given argv[0], so /proc shows the name as the
		// first cmdline entry; sleep 60 keeps it running longer than the waits in these tests.
		cheat = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 60").start();
		File cmdline = new File("/proc/" + cheat.pid() + "/cmdline");
		// Waits for the exec, so the process carries its new name.
		assertTrue(idleUntil(() -> new String(Files.readAllBytes(cmdline.toPath())).startsWith(name + "\0"), 5000));

		CheatAppData data = new CheatAppData();
		data.packageName = PKG;
		// Set to the MD5 of the bytes written above, which is the digest the Bundle and the log
		// line are expected to report.
		data.signature = APK_MD5;
		data.keywords.add(name);
		checker.setCheatAppDatas(new ArrayList(Arrays.asList(data)));
		return data;
	}

	/** Idles the main looper until the condition holds or the time is up; answers the condition. */
	private static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;

		// The condition is checked before the deadline, so one that already holds answers true
		// even with no time left. Between checks the looper is idled, and a 20 ms sleep lets
		// background threads post.
		while (condition.call() == false) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return true;
	}
}
