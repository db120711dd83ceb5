package core.base.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public boolean isFingerprintEnabled() {
        return prefs.getBoolean("fingerprint_enabled", false);
    }

    public boolean isRememberUserName() {
        return prefs.getBoolean("remember_user_name", false);
    }

    public void setRememberUserName(boolean remember) {
        prefs.edit().putBoolean("remember_user_name", remember).apply();
    }

    public String getSavedUserName() {
        return prefs.getString("saved_user_name", null);
    }

    public String getSavedPassword() {
        return prefs.getString("saved_password", null);
    }

    public long getIdleTime() {
        long now = System.currentTimeMillis();
        return (now - prefs.getLong("last_active_time", now)) / 1000;
    }

    public void saveLastActiveTime() {
        prefs.edit().putLong("last_active_time", System.currentTimeMillis()).apply();
    }
}
