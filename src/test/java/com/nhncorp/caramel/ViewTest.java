/*
 * Checks three parts of CaramelActivity under Robolectric: the alert and the number it reports for
 * a pressed button or a cancel, the web view, and the launching notification. For the web view it
 * checks how caramelWeb's arguments place, load, hide and remove it, and that a navigation is
 * reported back. For the notification it checks that a notification named in the starting intent
 * is cancelled on resume. Each test starts its own activity. After every call that hands work to
 * the main thread, the test idles the main looper before it looks at the views.
 */
package com.nhncorp.caramel;

import static com.nhncorp.caramel.CaramelHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.ixrorio.hsp.core.HSPServiceDomain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {

	@Test
	public void alertAnswersThePressedButton() throws Exception {
		start(answer("00", HSPServiceDomain.KAKAO_GAME));
		CaramelActivity.caramelAlert("Title", "Message", "Cancel", "One", "Two");
		// Runs the main looper's pending work, so the dialog exists before getLatestAlertDialog
		// looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// With the labels Cancel, One and Two, pressing the neutral button reports 2.
		assertEquals("2", next("FinishAlert"));

		// Empty labels leave their buttons out; cancelling answers 0.
		CaramelActivity.caramelAlert("Title", "Message", null, "One", "");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		alert.cancel();
		assertEquals("0", next("FinishAlert"));
	}

	@Test
	public void webViewShowsLoadsRedirectsHidesAndGoes() throws Exception {
		CaramelActivity activity = start(answer("00", HSPServiceDomain.KAKAO_GAME));
		// A static field outlives each test, so it is cleared here to let caramelWeb build its
		// layout in this test's activity.
		CaramelActivity._webLayout = null;
		CaramelActivity.caramelWeb(10, 20, 320, 480, "index.html");
		shadowOf(Looper.getMainLooper()).idle();
		// caramelWeb(10, 20, 320, 480, ...) gives x, y, width and height: the view's params hold
		// width 320 and y 20, and a bare file name is loaded from the app's asset folder.
		WebView web = (WebView) activity.findViewById(1);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) web.getLayoutParams();
		assertEquals(320, params.width);
		assertEquals(20, params.y);
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());

		// A navigation handed straight to the view's client is reported to Unity as a RedirectWeb
		// message carrying the URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next");
		assertEquals("http://127.0.0.1/next", next("RedirectWeb"));

		// A zero size hides the web view's parent, and this path is loaded exactly as given,
		// without the asset prefix.
		CaramelActivity.caramelWeb(0, 0, 0, 0, "dir/page.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
		assertEquals("dir/page.html", shadowOf(web).getLastLoadedUrl());

		// A width of -1 removes the web view, so id 1 is no longer found in the activity.
		CaramelActivity.caramelWeb(0, 0, -1, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.findViewById(1));
	}

	@Test
	public void resumeCancelsTheLaunchingNotification() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("game", "game", NotificationManager.IMPORTANCE_DEFAULT));
		manager.notify(7, new Notification.Builder(app, "game").setSmallIcon(android.R.drawable.star_on).build());
		// setup() takes the activity through create, start and resume; the extra names
		// notification 7, posted above, and the empty manager shows resuming cancelled it.
		Robolectric.buildActivity(CaramelActivity.class, new Intent(app, CaramelActivity.class).putExtra("notificationId", 7)).setup();
		assertEquals(0, shadowOf(manager).size());
	}
}
