// Stand-in for the game platform's sign-in server: members found or made for a provider's account, kept in SharedPreferences.
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthProviderData;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.MutexLock;
import com.ixrorio.hspls.model.OAuthData;

import java.util.Map;
import java.util.UUID;

public class HSPSilosService {
    private static final String PREF = "hsp.silos.accounts";
    /** The member whose account is saved on this device. */
    private static final String KEY_DEVICE = "device";
    /** The last member number given out. */
    private static final String KEY_LAST = "last";
    private static final int LOGIN_CANCELLED = 0x4005;
    private static final int NOT_EXIST_AUTH_DATA = 0x8100A000;
    private static final int CANNOT_FOUND_ACCOUNT = 0x81000005;

    private static volatile long memberNo;
    private static volatile String ticket;
    /** Set while a manual login waits on the login page. */
    private static volatile MutexLock pageLock;

    private static SharedPreferences prefs() {
        return ResourceUtil.getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private static HSPResult start(long member) {
        memberNo = member;
        ticket = UUID.randomUUID().toString();
        return HSPResult.getSuccessResult("SILOS");
    }

    /**
     * Asks the login service whose account the token is, then logs in its member, made on first use.
     */
    public static HSPResult loginByOAuth(OAuthProviderData provider, OAuthData oauthData) {
        LoginService service = LoginService.getLoginService();
        if (service == null || oauthData == null || TextUtils.isEmpty(oauthData.oauthAccessToken_)) {
            return HSPResult.getResult("SILOS", NOT_EXIST_AUTH_DATA);
        }
        LoginService.IdpData idpData = service.getIdpData();
        if (idpData.resultCode < 0 || TextUtils.isEmpty(idpData.userId)) {
            return HSPResult.getResult("SILOS", CANNOT_FOUND_ACCOUNT, "provider answered " + idpData.resultCode);
        }
        String key = provider.getName() + ":" + idpData.userId;
        SharedPreferences pref = prefs();
        long member = pref.getLong(key, 0);
        if (member == 0) {
            member = pref.getLong(KEY_LAST, 0) + 1;
            pref.edit().putLong(KEY_LAST, member).putLong(key, member).commit();
        }
        pref.edit().putLong(KEY_DEVICE, member).commit();
        HSPResult result = start(member);
        MutexLock lock = pageLock;
        if (lock != null) {
            lock.unlock();
        }
        return result;
    }

    /**
     * Logs in the device's account; without one a manual login waits on the login page until it logs in or closes.
     */
    public static HSPResult silosLogin(Activity activity, boolean manualLogin) {
        long saved = prefs().getLong(KEY_DEVICE, 0);
        if (saved != 0) {
            return start(saved);
        }
        if (!manualLogin) {
            return HSPResult.getResult("SILOS", NOT_EXIST_AUTH_DATA);
        }
        final MutexLock lock = MutexLock.createLock();
        HSPUiLauncher.HSPUiEventListener listener = new HSPUiLauncher.HSPUiEventListener() {
            public void onShow() {}
            public void onHide() {}
            public void onClose() {
                lock.unlock();
            }
            public void onUserInteraction() {}
            public void onRotate(int rotation) {}
        };
        pageLock = lock;
        HSPUiLauncher.getInstance().addUiEventListener(listener);
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.login"));
        lock.lock();
        pageLock = null;
        HSPUiLauncher.getInstance().removeUiEventListener(listener);
        // A login the page started may still be on its way when the page closes.
        if (LoginService.getLoginService() != null) {
            LoginService.getLoginService().waitLoginResult();
        }
        if (prefs().getLong(KEY_DEVICE, 0) == 0) {
            return HSPResult.getResult("SILOS", LOGIN_CANCELLED);
        }
        HSPUiLauncher.getInstance().close();
        return HSPResult.getSuccessResult("SILOS");
    }

    /**
     * Forgets the device's account; a withdrawal also removes the member's accounts.
     */
    public static void logout(boolean withdraw) {
        SharedPreferences.Editor editor = prefs().edit().remove(KEY_DEVICE);
        if (withdraw) {
            for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
                if (!KEY_LAST.equals(entry.getKey()) && Long.valueOf(memberNo).equals(entry.getValue())) {
                    editor.remove(entry.getKey());
                }
            }
        }
        editor.commit();
        memberNo = 0;
        ticket = null;
    }

    /**
     * The member of a provider's account, 0 when it has none.
     */
    public static long findMemberNo(String provider, String oauthId) {
        return prefs().getLong(provider + ":" + oauthId, 0);
    }

    public static long getMemberNo() {
        return memberNo;
    }

    public static String getTicket() {
        return ticket;
    }
}
