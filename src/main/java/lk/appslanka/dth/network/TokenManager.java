/*
 * Wraps one SharedPreferences file as a process-wide store for the access and refresh tokens,
 * basic user details, language, mode, a first-run flag, the FCM token, an EMI value and the
 * service URL. Each save goes through one shared Editor and commits at once, so the value is on
 * disk when the method returns. Each getter reads the live preferences and substitutes a fixed
 * default when the key is absent.
 */
package lk.appslanka.dth.network;

import android.content.SharedPreferences;

import lk.appslanka.dth.entities.User;

public class TokenManager {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static TokenManager INSTANCE = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private TokenManager(SharedPreferences prefs) {
        this.prefs = prefs;
        this.editor = prefs.edit();
    }

    /**
     * Only the first call's prefs are used; later arguments are ignored, so every caller must pass
     * the same file to see the same values.
     */
    public static synchronized TokenManager getInstance(SharedPreferences prefs) {
        if (INSTANCE == null) {
            INSTANCE = new TokenManager(prefs);
        }
        return INSTANCE;
    }

    /**
     * Two separate commits: a reader between them can see the new access token beside the old
     * refresh token.
     */
    public void saveToken(AccessToken token) {
        editor.putString("ACCESS_TOKEN", token.getAccessToken()).commit();
        editor.putString("REFRESH_TOKEN", token.getRefreshToken()).commit();
    }


    public void deleteToken() {
        editor.remove("ACCESS_TOKEN").commit();
        editor.remove("REFRESH_TOKEN").commit();
    }

    /**
     * Returns a fresh object each time; both tokens are null when nothing has been saved or after
     * deleteToken.
     */
    public AccessToken getToken() {
        AccessToken token = new AccessToken();
        token.setAccessToken(prefs.getString("ACCESS_TOKEN", null));
        token.setRefreshToken(prefs.getString("REFRESH_TOKEN", null));
        return token;
    }

    public void saveUser(User user) {
        editor.putString("EMAIL", user.getEmail()).commit();
        editor.putString("NAME", user.getName()).commit();
        editor.putInt("ID", user.getUserId()).commit();
    }

    /**
     * Missing values read back as an empty name and email and a user id of -1.
     */
    public User getUser() {
        User user = new User();
        user.setEmail(prefs.getString("EMAIL", ""));
        user.setName(prefs.getString("NAME", ""));
        user.setUserId(prefs.getInt("ID", -1));
        return user;
    }

    public void saveLanguage(String lan) {
        editor.putString("LAN", lan).commit();
    }

    public void saveLastEMIReceived(String month) {
        editor.putString("EMI_TO_PAY", month).commit();
    }

    public String getLastEMIReceived() {
        return prefs.getString("EMI_TO_PAY", "0.00");
    }

    public void deleteLanguage() {
        editor.remove("LAN").commit();
    }

    public String getLanguage() {
        return prefs.getString("LAN", "en");
    }

    public void saveMode(String mode) {
        editor.putString("MODE", mode).commit();
    }

    public void deleteMode() {
        editor.remove("MODE").commit();
    }

    public String getMode() {
        return prefs.getString("MODE", null);
    }

    public void saveFirstTime() {
        editor.putString("FIRST", "0").commit();
    }

    public String getFirstTime() {
        return prefs.getString("FIRST", "1");
    }

    /**
     * Returns "" when no token has been saved.
     */
    public String getFCMToken() {
        return prefs.getString("FCM", "");
    }

    public void saveFCMToken(String FCM) {
        editor.putString("FCM", FCM).commit();
    }

    /**
     * The central service's address, ending with "/"; "https://dth-service.example/" until one is
     * saved.
     */
    public String getServiceUrl() {
        return prefs.getString("SERVICE_URL", "https://dth-service.example/");
    }

    public void saveServiceUrl(String url) {
        editor.putString("SERVICE_URL", url).commit();
    }

}
