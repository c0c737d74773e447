// Stand-in for the game platform's LINE sign-in: whether LINE's app is installed; no LINE login here.
package com.ixrorio.hsp.line;

import android.content.pm.PackageManager;

import com.ixrorio.hsp.ui.ResourceUtil;

public class HSPLine {

    public static boolean isInstalled() {
        try {
            ResourceUtil.getContext().getPackageManager().getPackageInfo("jp.naver.line.android", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAccountAuthorized() {
        return false;
    }
}
