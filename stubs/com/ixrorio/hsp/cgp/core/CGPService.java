// Stand-in for the game platform's cross promotion service: the launching answer's promotion, rewards completed per member.
package com.ixrorio.hsp.cgp.core;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.cgp.HSPCGP;
import com.ixrorio.hsp.cgp.model.PromotionInfo;
import com.ixrorio.hsp.cgp.model.PromotionState;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CGPService {
    private static final CGPService instance = new CGPService();

    /** "memberNo/promotionId" of the rewards completed. */
    private final Set<String> completed = ConcurrentHashMap.newKeySet();
    private volatile PromotionInfo promotionInfo;

    public static CGPService getInstance() {
        return instance;
    }

    private static String key(PromotionInfo info) {
        return HSPCore.getInstance().getMemberNo() + "/" + info.getPromotionId();
    }

    /**
     * Reads the launching answer's promotion; needs a login.
     */
    public void checkPromotion(Activity activity, HSPCGP.CheckPromotionCB cb) {
        HSPResult failure = HSPCore.requireLogin("CGP");
        PromotionState state = PromotionState.CGP_NONE;
        if (failure == null) {
            Object promotion = HSPCore.getInstance().getServiceProperties().getValue("promotion");
            PromotionInfo info = promotion instanceof JSONObject ? new PromotionInfo((JSONObject) promotion) : null;
            promotionInfo = info;
            if (info != null) {
                state = !info.getRewardCode().isEmpty() && !completed.contains(key(info))
                        ? PromotionState.CGP_REWARD_REQUIRED : PromotionState.CGP_PROMOTION_EXISTS;
            }
        }
        HSPResult result = failure != null ? failure : HSPResult.getSuccessResult("CGP");
        PromotionState answer = state;
        UiThreadUtil.runOnUiThread(() -> cb.onCheckPromotion(result, activity, answer));
    }

    public PromotionInfo getPromotionInfo() {
        return promotionInfo;
    }

    /**
     * Marks the last checked promotion's reward completed for the logged-in member.
     */
    public void completePromotion(Activity activity) {
        PromotionInfo info = promotionInfo;
        if (info != null && HSPCore.requireLogin("CGP") == null) {
            completed.add(key(info));
        }
    }
}
