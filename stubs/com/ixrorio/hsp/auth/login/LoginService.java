// Stand-in for the game platform SDK's login service base: the registered service and the methods a sign-in module implements.
package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPResHandler;

public abstract class LoginService {

    public enum HSPAuthType {
        LOGIN
    }

    /**
     * The sign-in provider's account; resultCode stays negative unless the provider answers.
     */
    public static class IdpData {
        public int resultCode = -1;
        public String userId = "";
        public String nickname = "";
        public String profileImageUrl = "";
        public String clientId = "";
        public String accessToken = "";
    }

    private static LoginService loginService;

    protected final Object lock = new Object();
    protected volatile boolean isLoginProcessing = false;

    public static void setLoginService(LoginService service) {
        loginService = service;
    }

    public static LoginService getLoginService() {
        return loginService;
    }

    public boolean isLoginProcessing() {
        return isLoginProcessing;
    }

    public abstract HSPResult login(Activity activity, boolean manualLogin);

    public abstract HSPResult logout();

    public abstract HSPResult resetAccount();

    public abstract IdpData getIdpData();

    public abstract void waitLoginResult();

    public abstract String getUserId();

    public abstract void appLogin(Activity activity, HSPAuthType hspAuthType, HSPResHandler handler);

    public void appLogin(Activity activity, HSPResHandler handler) {
        appLogin(activity, HSPAuthType.LOGIN, handler);
    }
}
