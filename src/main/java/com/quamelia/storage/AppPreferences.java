/*
 * Keeps the app's state in one private SharedPreferences file: login credentials, member number,
 * session id, setup and registration flags, and a per-install ID. Values that belong together go
 * through a single editor so they are written at once: the two credentials, setup with appVersion,
 * and registration with its token. All writes use apply(), which updates memory at once and disk
 * in the background, so a later read already sees the new value.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * null when the key was never written or has been removed.
     */
    private String get(String key) {
        return preferences.getString(key, null);
    }

    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean isSetupDone() {
        return preferences.getBoolean("setupDone", false);
    }

    /** Marks setup done with the appVersion of the home.plist just saved. */
    public void setSetupDone(String appVersion) {
        preferences.edit().putBoolean("setupDone", true).putString("appVersion", appVersion).apply();
    }

    public String getAppVersion() {
        // "0" until a home.plist has been saved through setSetupDone.
        return preferences.getString("appVersion", "0");
    }

    public String getUsername() {
        return get("username");
    }

    public String getPassword() {
        return get("password");
    }

    public void updateUsernamePassword(String username, String password) {
        preferences.edit().putString("username", username).putString("password", password).apply();
    }

    public void removeLoginCredential() {
        // Clearing both makes BasicActivity's credential check false.
        preferences.edit().remove("username").remove("password").apply();
    }

    public String getMemberNumber() {
        return get("memberNumber");
    }

    public void setMemberNumber(String memberNumber) {
        put("memberNumber", memberNumber);
    }

    public String getSID() {
        return get("sid");
    }

    public void setSID(String sid) {
        put("sid", sid);
    }

    public boolean isDeviceRegistered() {
        return preferences.getBoolean("deviceRegistered", false);
    }

    public String getRegId() {
        return get("regId");
    }

    /** Keeps the push token that the portal has registered. */
    public void setDeviceRegistered(String regId) {
        preferences.edit().putBoolean("deviceRegistered", true).putString("regId", regId).apply();
    }

    /** An ID made once for this install and kept. */
    public String getDeviceId() {
        String deviceId = get("deviceId");
        // The first call makes and stores a random UUID; later calls return that stored value for
        // as long as the preferences file is kept.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            put("deviceId", deviceId);
        }
        return deviceId;
    }
}
