// Stand-in for the game platform SDK's UI thread helper.
package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {

    /**
     * Runs at once on the UI thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
