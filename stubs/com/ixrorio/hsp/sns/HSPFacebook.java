// Stand-in for the game platform's Facebook sign-in: a login issues a new random access token.
package com.ixrorio.hsp.sns;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.oauth.HSPOAuth20;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.UUID;

public class HSPFacebook {

    public interface HSPFacebookLoginCB {
        void onLogin(HSPResult result);
    }

    private static volatile HSPOAuth20 oauth;

    public static void login(boolean publish, HSPFacebookLoginCB cb) {
        oauth = new HSPOAuth20(UUID.randomUUID().toString().replace("-", ""));
        UiThreadUtil.runOnUiThread(() -> cb.onLogin(HSPResult.getSuccessResult("FACEBOOK")));
    }

    /**
     * Null before a login.
     */
    public static HSPOAuth20 getOAuthInfo() {
        return oauth;
    }
}
