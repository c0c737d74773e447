// Stand-in for the game platform SDK's service domain: the launching answer's serviceDomain.
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;

public class HSPServiceDomain {
    /**
     * The service domain of games that sign in with Kakao.
     */
    public static final String KAKAO_GAME = "KAKAO_GAME";

    public static String getServiceDomain() {
        HSPCore core = HSPCore.getInstance();
        return core == null ? null : (String) core.getServiceProperties().getValue("serviceDomain");
    }

    public static boolean isKakaoGame() {
        return KAKAO_GAME.equals(getServiceDomain());
    }
}
