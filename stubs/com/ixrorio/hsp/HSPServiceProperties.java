// Stand-in for the game platform SDK's service properties: the launching answer, read from the launching address.
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class HSPServiceProperties {

    public enum HSPLaunchingState {
        HSP_LAUNCHINGSTATE_OK("00"),
        HSP_LAUNCHINGSTATE_CLIENT_LATESET_VERSION_EXIST("03"),
        HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION("04"),
        HSP_LAUNCHINGSTATE_GAME_INSPECTION("08"),
        HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION("10"),
        HSP_LAUNCHINGSTATE_OTHER(null);

        private final String code;

        HSPLaunchingState(String code) {
            this.code = code;
        }
    }

    public enum HSPWebName {
        HSP_WEBNAME_DOWNLOAD_URL
    }

    public enum HSPServerName {
        HSP_SERVERNAME_GAMESVR,
        HSP_SERVERNAME_LCS,
        HSP_SERVERNAME_PHOTO
    }

    public interface HSPLoadServicePropertiesCB {
        void onServicePropertiesLoad(HSPResult result);
    }

    /**
     * Null until a launching answer is loaded, and again after a load fails.
     */
    private volatile Map<String, Object> map;

    /**
     * Reads the launching answer, one JSON object, from the configured launching address.
     */
    HSPResult load() {
        try {
            String address = HSPConfiguration.getInstance(null).getAddressLaunching();
            InputStream in = new URL(address).openStream();
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            in.close();
            JSONObject json = new JSONObject(text);
            Map<String, Object> values = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                values.put(key, json.get(key));
            }
            map = values;
            return HSPResult.getSuccessResult("LAUNCHING");
        } catch (Exception e) {
            map = null;
            return HSPResult.getResult("LAUNCHING", e instanceof JSONException ? 0x1007 : 0xF001, e.toString());
        }
    }

    public void loadServiceProperties(final HSPLoadServicePropertiesCB cb) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                final HSPResult result = load();
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onServicePropertiesLoad(result);
                    }
                });
            }
        });
    }

    public Map<String, Object> getServicePropertiesMap() {
        return map;
    }

    public Object getValue(String key) {
        Map<String, Object> values = map;
        return values == null ? null : values.get(key);
    }

    public HSPLaunchingState getLaunchingState() {
        Object state = getValue("state");
        for (HSPLaunchingState launchingState : HSPLaunchingState.values()) {
            if (launchingState.code != null && launchingState.code.equals(state)) {
                return launchingState;
            }
        }
        return HSPLaunchingState.HSP_LAUNCHINGSTATE_OTHER;
    }

    public String getWebURL(HSPWebName name) {
        return (String) getValue("downloadUrl");
    }

    public String getServerAddress(HSPServerName name) {
        return (String) getValue(name.name().substring("HSP_SERVERNAME_".length()));
    }
}
