/*
 * Runs one litmus scan from start to finish and prints its results instead of asserting them.
 * First test_init runs with the licence. Then it installs a cheat package from a small APK file
 * and starts a sleep process renamed by bash exec -a, and lists both in one CheatAppData. Last
 * come CheckGameCheat's three lists and KillGameCheat's answer. The process is destroyed at the
 * end, whatever KillGameCheat answered.
 */
package com.nhncorp.mobilesec.litmus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One litmus scan, printed: run with mvn -q test -Dtest=LitmusExample.
 */
@RunWith(RobolectricTestRunner.class)
public class LitmusExample {
	@Test
	public void scan() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CheckGameCheatClass checker = new CheckGameCheatClass();
		// Only printed; the cheat list the scan uses is given afterwards through setCheatAppDatas.
		System.out.println("test_init: " + checker.test_init(app, "dataId=12345"));

		// A cheat app: an installed package whose APK's MD5 is listed, and a running process.
		File apk = new File(app.getCacheDir(), "cheat.apk");
		Files.write(apk.toPath(), "litmus-cheat-apk".getBytes("UTF-8"));
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.cheattool";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.nonLocalizedLabel = "Cheat Tool";
		shadowOf(app.getPackageManager()).installPackage(info);

		String name = "litmus-example-" + System.nanoTime();
		Process cheat = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 60").start();
		// Polls until /proc shows the new name, so the keyword can match the running process;
		// unlike the test's idleUntil helper, this loop has no time limit.
		while (new String(Files.readAllBytes(new File("/proc/" + cheat.pid() + "/cmdline").toPath())).startsWith(name) == false) {
			Thread.sleep(20);
		}

		CheatAppData data = new CheatAppData();
		data.packageName = info.packageName;
		// The digest is computed from the APK file itself, so the entry matches whatever bytes
		// were written above.
		data.signature = StreamUtil.md5Of(apk.getPath());
		data.keywords.add(name);
		checker.setCheatAppDatas(new ArrayList(Arrays.asList(data)));

		Bundle found = checker.CheckGameCheat(app);
		System.out.println("AppName: " + found.getStringArrayList("AppName"));
		System.out.println("PackageName: " + found.getStringArrayList("PackageName"));
		System.out.println("MD5: " + found.getStringArrayList("MD5"));
		// The tests expect 0 when a process named by a keyword was killed and 2 when none was.
		System.out.println("KillGameCheat: " + checker.KillGameCheat());
		// Ends the sleep process whichever value KillGameCheat answered, so it does not run on for
		// its full 60 seconds.
		cheat.destroyForcibly();
	}
}
