// Stand-in for the game platform's promotion data: read from the launching answer's promotion object.
package com.ixrorio.hsp.cgp.model;

import org.json.JSONObject;

public class PromotionInfo {
    private final JSONObject json;

    public PromotionInfo(JSONObject json) {
        this.json = json;
    }

    public int getPromotionId() {
        return json.optInt("promotionId");
    }

    public int getTypeCode() {
        return json.optInt("typeCode");
    }

    public String getButtonUrl() {
        return json.optString("buttonUrl");
    }

    public String getBubbleText() {
        return json.optString("bubbleText");
    }

    public String getPromotionBannerPortUrl() {
        return json.optString("bannerPortUrl");
    }

    public String getPromotionBannerLandUrl() {
        return json.optString("bannerLandUrl");
    }

    public String getRewardCode() {
        return json.optString("rewardCode");
    }

    public int getRewardValue() {
        return json.optInt("rewardValue");
    }
}
