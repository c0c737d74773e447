// Stand-in for the game platform SDK's core: launching, login through the registered login service, logout and withdrawal.
package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.auth.login.kakao.KakaoLoginService;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HSPCore {

    public interface HSPLoginCB {
        void onLogin(HSPResult result, boolean playable);
    }

    public interface HSPLogoutCB {
        void onLogout(HSPResult result);
    }

    public interface HSPWithdrawAccountCB {
        void onAccountWithdraw(HSPResult result);
    }

    public interface HSPSuspendCB {
        void onSuspend(HSPResult result);
    }

    public interface HSPRequestMappingToAccountCB {
        void onIdpIDMap(HSPResult result);
    }

    public interface HSPBeforeLogoutListener {
        void onBeforeLogout();
    }

    public interface HSPBeforeResetAccountListener {
        void onBeforeResetAccount();
    }

    public interface HSPBeforeWithdrawAccountListener {
        void onBeforeWithdrawAccount();
    }

    /** Launching states that allow a login: OK, and a newer client version exists. */
    private static final String LAUNCHING_OK = "00";
    private static final String LAUNCHING_LATEST_VERSION_EXIST = "03";
    private static final int NOT_LOGINABLE = 0x200a;
    private static final int INVALID_USING_API = 0x8100B000;
    private static final int NOT_EXIST_AUTH_DATA = 0x8100A000;

    private static HSPCore instance;

    private final int gameNo;
    private final String serviceId;
    private final String clientVer;
    private final HSPConfiguration configuration;
    private final HSPServiceProperties serviceProperties = new HSPServiceProperties();
    private volatile HSPState state = HSPState.HSP_STATE_INIT;

    private final List<HSPBeforeLogoutListener> beforeLogoutListeners = new CopyOnWriteArrayList<HSPBeforeLogoutListener>();
    private final List<HSPBeforeResetAccountListener> beforeResetAccountListeners = new CopyOnWriteArrayList<HSPBeforeResetAccountListener>();
    private final List<HSPBeforeWithdrawAccountListener> beforeWithdrawAccountListeners = new CopyOnWriteArrayList<HSPBeforeWithdrawAccountListener>();

    private HSPCore(Activity activity, int gameNo, String serviceId, String clientVer) {
        this.gameNo = gameNo;
        this.serviceId = serviceId;
        this.clientVer = clientVer;
        this.configuration = HSPConfiguration.getInstance(activity);
    }

    /**
     * Loads the launching answer; a Kakao game starts and registers the Kakao login module.
     */
    public static boolean createInstance(Activity activity, int gameNo, String serviceId, String clientVer) {
        ResourceUtil.setActivity(activity);
        instance = new HSPCore(activity, gameNo, serviceId, clientVer);
        instance.serviceProperties.load();
        if (HSPServiceDomain.isKakaoGame()) {
            KakaoLoginService.initialize(activity);
        }
        return true;
    }

    public static HSPCore getInstance() {
        return instance;
    }

    /**
     * Null when a member is logged in, else a failure of the given domain.
     */
    public static HSPResult requireLogin(String domain) {
        if (instance != null && instance.state == HSPState.HSP_STATE_ONLINE) {
            return null;
        }
        return HSPResult.getResult(domain, INVALID_USING_API, "not logged in");
    }

    public void addBeforeLogoutListener(HSPBeforeLogoutListener listener) {
        beforeLogoutListeners.add(listener);
    }

    public void addBeforeResetAccountListener(HSPBeforeResetAccountListener listener) {
        beforeResetAccountListeners.add(listener);
    }

    public void addBeforeWithdrawAccountListener(HSPBeforeWithdrawAccountListener listener) {
        beforeWithdrawAccountListeners.add(listener);
    }

    public HSPServiceProperties getServiceProperties() {
        return serviceProperties;
    }

    public HSPConfiguration getConfiguration() {
        return configuration;
    }

    public HSPState getState() {
        return state;
    }

    public int getGameNo() {
        return gameNo;
    }

    public long getMemberNo() {
        return HSPSilosService.getMemberNo();
    }

    public String getTicket() {
        return HSPSilosService.getTicket();
    }

    /**
     * The sign-in data carries no age, so it is unknown (0).
     */
    public int getMemberAge() {
        return 0;
    }

    /**
     * Reloads the launching answer, then logs in through the registered login service; cb runs on the UI thread.
     */
    public void login(final Activity activity, final boolean manualLogin, final HSPLoginCB cb) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                HSPResult result = serviceProperties.load();
                if (result.isSuccess()) {
                    Object launching = serviceProperties.getValue("state");
                    if (!LAUNCHING_OK.equals(launching) && !LAUNCHING_LATEST_VERSION_EXIST.equals(launching)) {
                        result = HSPResult.getResult("HSPCORE", NOT_LOGINABLE, "launching state " + launching);
                    } else {
                        LoginService service = LoginService.getLoginService();
                        result = service != null ? service.login(activity, manualLogin) : HSPSilosService.silosLogin(activity, manualLogin);
                    }
                }
                if (result.isSuccess()) {
                    state = HSPState.HSP_STATE_ONLINE;
                }
                deliver(cb, result);
            }
        });
    }

    private static void deliver(final Object cb, final HSPResult result) {
        if (cb == null) {
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cb instanceof HSPLoginCB) {
                    ((HSPLoginCB) cb).onLogin(result, result.isSuccess());
                } else if (cb instanceof HSPLogoutCB) {
                    ((HSPLogoutCB) cb).onLogout(result);
                } else if (cb instanceof HSPWithdrawAccountCB) {
                    ((HSPWithdrawAccountCB) cb).onAccountWithdraw(result);
                } else if (cb instanceof HSPSuspendCB) {
                    ((HSPSuspendCB) cb).onSuspend(result);
                } else {
                    ((HSPRequestMappingToAccountCB) cb).onIdpIDMap(result);
                }
            }
        });
    }

    /**
     * Logs out of the login service and forgets the device's account; cb may be null.
     */
    public void logout(final HSPLogoutCB cb) {
        for (HSPBeforeLogoutListener listener : beforeLogoutListeners) {
            listener.onBeforeLogout();
        }
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                LoginService service = LoginService.getLoginService();
                HSPResult result = service != null ? service.logout() : HSPResult.getSuccessResult("HSPCORE");
                HSPSilosService.logout(false);
                state = HSPState.HSP_STATE_OFFLINE;
                deliver(cb, result);
            }
        });
    }

    /**
     * Resets the login service's account and removes the member; needs a login.
     */
    public void withdrawAccount(final HSPWithdrawAccountCB cb) {
        HSPResult failure = requireLogin("HSPCORE");
        if (failure != null) {
            deliver(cb, failure);
            return;
        }
        for (HSPBeforeWithdrawAccountListener listener : beforeWithdrawAccountListeners) {
            listener.onBeforeWithdrawAccount();
        }
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                LoginService service = LoginService.getLoginService();
                HSPResult result = service != null ? service.resetAccount() : HSPResult.getSuccessResult("HSPCORE");
                if (result.isSuccess()) {
                    HSPSilosService.logout(true);
                    state = HSPState.HSP_STATE_OFFLINE;
                }
                deliver(cb, result);
            }
        });
    }

    /**
     * Suspends the session; a later login resumes it.
     */
    public void suspend(HSPSuspendCB cb) {
        if (state == HSPState.HSP_STATE_ONLINE) {
            state = HSPState.HSP_STATE_OFFLINE;
        }
        deliver(cb, HSPResult.getSuccessResult("HSPCORE"));
    }

    /**
     * Maps the member to the LINE account, which needs LINE's login.
     */
    public void requestMappingToAccount(HSPRequestMappingToAccountCB cb) {
        HSPResult result = requireLogin("HSPCORE");
        if (result == null) {
            result = HSPLine.isAccountAuthorized() ? HSPResult.getSuccessResult("HSPCORE")
                    : HSPResult.getResult("HSPCORE", NOT_EXIST_AUTH_DATA, "no LINE account");
        }
        deliver(cb, result);
    }
}
