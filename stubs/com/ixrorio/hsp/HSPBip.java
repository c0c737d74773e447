// Stand-in for the game platform's usage reports: one log line a report.
package com.ixrorio.hsp;

import android.util.Log;

import com.ixrorio.hsp.ui.UiThreadUtil;

public class HSPBip {

    public interface HSPReportCB {
        void onReport(HSPResult result);
    }

    public static void reportConnectedInfo(HSPReportCB cb) {
        report("connected", cb);
    }

    public static void reportInflowStep(int step, HSPReportCB cb) {
        report("inflow step " + step, cb);
    }

    private static void report(String what, HSPReportCB cb) {
        Log.i("HSPBip", what + " member " + HSPCore.getInstance().getMemberNo());
        if (cb != null) {
            UiThreadUtil.runOnUiThread(() -> cb.onReport(HSPResult.getSuccessResult("BIP")));
        }
    }
}
