// Stand-in for the game platform's profile service: members' photo addresses on the PHOTO server.
package com.ixrorio.hsp;

import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class HSPProfile {

    public interface HSPRequestProileImageUrlsCB {
        void onProfileImageUrlsReceive(List<String> photoUrls, HSPResult result);
    }

    /**
     * One URL per member: the PHOTO server address and the member number; needs a login.
     */
    public static void requestProfileImageUrls(List<Long> memberNos, boolean thumbnail, HSPRequestProileImageUrlsCB cb) {
        HSPResult failure = HSPCore.requireLogin("PROFILE");
        List<String> urls = new ArrayList<>();
        if (failure == null) {
            String photo = HSPCore.getInstance().getServiceProperties().getServerAddress(HSPServiceProperties.HSPServerName.HSP_SERVERNAME_PHOTO);
            for (Long memberNo : memberNos) {
                urls.add((photo == null ? "" : photo) + memberNo);
            }
        }
        HSPResult result = failure != null ? failure : HSPResult.getSuccessResult("PROFILE");
        UiThreadUtil.runOnUiThread(() -> cb.onProfileImageUrlsReceive(urls, result));
    }
}
