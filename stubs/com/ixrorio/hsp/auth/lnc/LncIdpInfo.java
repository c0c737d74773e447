// Stand-in for the game platform SDK's sign-in provider data from the launching answer.
package com.ixrorio.hsp.auth.lnc;

public class LncIdpInfo {
    private final String id;
    private final String secret;

    LncIdpInfo(String id, String secret) {
        this.id = id;
        this.secret = secret;
    }

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }
}
