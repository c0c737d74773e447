// Stand-in for the game platform's app helper: starts another app from the current activity.
package com.ixrorio.hsp.util;

import android.content.Intent;

import com.ixrorio.hsp.ui.ResourceUtil;

public class AppUtil {

    public static void launchApp(Intent intent) {
        ResourceUtil.getActivity().startActivity(intent);
    }
}
