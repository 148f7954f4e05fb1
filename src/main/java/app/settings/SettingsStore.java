/*
 * Keeps app settings as strings in one private SharedPreferences file opened through the
 * application context. Every getter and setter except reset goes through the shared static
 * PrefsAccess instance, which reopens the preferences on each call, so no state is cached here.
 * Booleans are stored as their string text and parsed back when read.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import sysarix.e_follow.controller.main.EfApplication;

public class SettingsStore {

    public static final PrefsAccess store = new PrefsAccess();

    public void reset() {

    }

    public String getServerIp() {
        return store.read("sysarix.e_follow.server_ip_address", "");
    }

    public void setServerIp(String serverIp) {
        store.write("sysarix.e_follow.server_ip_address", serverIp);
    }

    public String getServerPort() {
        return store.read("sysarix.e_follow.server_port", "");
    }

    public void setServerPort(String serverPort) {
        store.write("sysarix.e_follow.server_port", serverPort);
    }

    public String getUsername() {
        return store.read("sysarix.e_follow.account_username", "");
    }

    public void setUsername(String username) {
        store.write("sysarix.e_follow.account_username", username);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // The default travels as text, so a missing key yields the default unchanged; a stored
        // "TRUE" parses to true, while any text other than "true" in any case parses to false.
        String value = store.read(key, String.valueOf(defaultValue));
        if (value == null) {
            return defaultValue;
        } else {
            return Boolean.parseBoolean(value);
        }
    }

    public void putBoolean(String key, boolean value) {
        store.write(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        store.write(key, value);
    }

    public String getString(String key, String defaultValue) {
        return store.read(key, defaultValue);
    }

    public static final class PrefsAccess {
        private PrefsAccess() {}

        public String read(String settingName, String defaultValue) {
            SharedPreferences settings = EfApplication.getAppContext().getSharedPreferences("shared_preferences_key", Context.MODE_PRIVATE);
            String token = settings.getString(settingName, defaultValue);
            return token;
        }

        public void write(String settingName, String value) {
            SharedPreferences settings = EfApplication.getAppContext().getSharedPreferences("shared_preferences_key", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(settingName, value);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read straight after sees the new value.
            editor.apply();
        }
    }
}
