// Stand-in for the game platform's OAuth 2.0 data: an access token.
package com.ixrorio.hsp.oauth;

public class HSPOAuth20 {
    private final String accessToken;

    public HSPOAuth20(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean hasAccessToken() {
        return accessToken != null && !accessToken.isEmpty();
    }

    public String getAccessToken() {
        return accessToken;
    }
}
