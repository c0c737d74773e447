// Stand-in for the game platform server's OAuth data: the provider and its tokens.
package com.ixrorio.hspls.model;

public class OAuthData {
    public int oauthProvider_;
    public String oauthAccessToken_;
    public String oauthRefreshToken_;
    public long oauthTokenExpireTime_;

    public OAuthData(int provider, String userId, String userName, String nickname, String email, String imageUrl,
            String clientId, String accessToken, String tokenSecret, String extra) {
        this.oauthProvider_ = provider;
        this.oauthAccessToken_ = accessToken;
    }
}
