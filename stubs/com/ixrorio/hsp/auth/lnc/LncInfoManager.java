// Stand-in for the game platform SDK's launching data: a provider's {id, secret} object in the launching answer.
package com.ixrorio.hsp.auth.lnc;

import com.ixrorio.hsp.HSPCore;

import org.json.JSONObject;

public class LncInfoManager {

    /**
     * Null when the launching answer names no such provider.
     */
    public static LncIdpInfo getIdpInfo(String provider) {
        Object value = HSPCore.getInstance().getServiceProperties().getValue(provider);
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject idp = (JSONObject) value;
        return new LncIdpInfo(idp.optString("id"), idp.optString("secret"));
    }
}
