/*
 * Writes one warning line under the Litmus tag for each detected package, reading the three lists
 * side by side by index.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Reports detected cheat apps: one log line per app, with the detection code.
 */
final class CheatReporter {
	static final String TAG = "Litmus";

	static void report(Context context, int code, ArrayList appNames, ArrayList packageNames, ArrayList md5s) {
		for (int i = 0; i < packageNames.size(); i++) {
			Log.w(TAG, "code " + code + ": " + item(appNames, i) + " (" + packageNames.get(i) + ") md5 " + item(md5s, i));
		}
	}

	/**
	 * packageNames drives the loop, so a shorter appNames or md5s list puts null into the line
	 * instead of throwing IndexOutOfBoundsException.
	 */
	private static Object item(ArrayList list, int index) {
		return index < list.size() ? list.get(index) : null;
	}
}
