// Stand-in for the game platform SDK's sign-in providers.
package com.ixrorio.hsp.auth;

public enum OAuthProviderData {
    KAKAO("kakao");

    private final String name;

    OAuthProviderData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
