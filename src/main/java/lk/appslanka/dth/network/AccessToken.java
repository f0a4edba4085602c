/*
 * Holds the access and refresh token strings read from access_token and refresh_token.
 * RetrofitBuilder reads the access token for its Bearer header, and the setters let a stored pair
 * be replaced.
 */
package lk.appslanka.dth.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tokens returned by login; TokenManager stores them.
 */
public class AccessToken {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
