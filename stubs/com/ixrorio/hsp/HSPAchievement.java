// Stand-in for the game platform's achievement service: achieved ids kept in memory per member.
package com.ixrorio.hsp;

import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HSPAchievement {

    public interface HSPReportAchievementCB {
        void onAchievementReport(HSPResult result);
    }

    private static final Map<Long, Set<String>> achieved = new HashMap<>();

    /**
     * Records the id for the logged-in member; cb may be null.
     */
    public static void reportAchievement(String achievementId, HSPReportAchievementCB cb) {
        HSPResult failure = HSPCore.requireLogin("ACHIEVEMENT");
        if (failure == null) {
            synchronized (achieved) {
                achieved.computeIfAbsent(HSPCore.getInstance().getMemberNo(), k -> new HashSet<>()).add(achievementId);
            }
        }
        HSPResult result = failure != null ? failure : HSPResult.getSuccessResult("ACHIEVEMENT");
        if (cb != null) {
            UiThreadUtil.runOnUiThread(() -> cb.onAchievementReport(result));
        }
    }
}
