// Stand-in for the game platform's device helper: device id, country and carrier, rooting and cheat-tool checks.
package com.ixrorio.hsp;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.nhncorp.mobilesec.litmus.CheckGameCheatClass;

import java.io.File;
import java.util.Locale;

public class HSPUtil {

    public interface HSPCheckCrackedDeviceCB {
        void onCrackedDeviceCheck(boolean cracked, HSPResult result);
    }

    public interface HSPCheckHackingToolCB {
        void onHackingToolCheck(int tool, HSPResult result);
    }

    private static final String[] BIN_FOLDERS = { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/", "/su/bin/" };

    public static String getUniqueDeviceID() {
        return Settings.Secure.getString(ResourceUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The SIM's country, else the locale's; upper case.
     */
    public static String getCountryCode() {
        TelephonyManager telephony = telephony();
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    /**
     * The network operator's MCC and MNC, else the SIM's; "" when unknown.
     */
    public static String getCarrierCode() {
        TelephonyManager telephony = telephony();
        String carrier = telephony == null ? null : telephony.getNetworkOperator();
        if ((carrier == null || carrier.isEmpty()) && telephony != null) {
            carrier = telephony.getSimOperator();
        }
        return carrier == null ? "" : carrier;
    }

    /**
     * Cracked when an su binary is in one of the system's bin folders.
     */
    public static void checkCrackedDevice(HSPCheckCrackedDeviceCB cb) {
        boolean cracked = false;
        for (String folder : BIN_FOLDERS) {
            cracked |= new File(folder + "su").exists();
        }
        boolean answer = cracked;
        UiThreadUtil.runOnUiThread(() -> cb.onCrackedDeviceCheck(answer, HSPResult.getSuccessResult("UTIL")));
    }

    /**
     * Runs litmus on a worker thread: 1 when no cheat list loads, 2 when a cheat app is found, else 0.
     */
    public static void checkHackingTool(int id, HSPCheckHackingToolCB cb) {
        Context context = ResourceUtil.getContext();
        HSPThreadPoolManager.execute(() -> {
            CheckGameCheatClass litmus = new CheckGameCheatClass();
            int tool = litmus.test_init(context, "dataId=" + id) == 1 ? 1 : litmus.CheckGameCheat(context) != null ? 2 : 0;
            UiThreadUtil.runOnUiThread(() -> cb.onHackingToolCheck(tool, HSPResult.getSuccessResult("UTIL")));
        });
    }
}
