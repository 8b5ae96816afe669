/*
 * Reads three app settings from the private "com.cydara.tvbfun" SharedPreferences file and hands
 * them to React Native as a map. load builds the object, using fallback values for absent keys,
 * and toReactFFI copies the fields into a WritableMap under the fixed names the JavaScript side
 * reads.
 */
package com.cydara.tvbfun.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import javax.annotation.Nullable;

public class LegacyAppConfig {

    /**
     * LegacyMemberInfo reads its member fields from this same preferences file.
     */
    public static final String kPrefsName = "com.cydara.tvbfun";

    /**
     * These keys must match the stored names exactly.
     */
    private static final String kTAndCAccepted = "ACCEPT_TNC_16";
    private static final String kLanguage = "LANGUAGE";
    private static final String kNotificationEnabled = "enable_push_notification";

    /**
     * Whether the user read and accepted the terms-and-conditions.
     */
    public final boolean tAndCAccepted;

    /**
     * A locale code.
     */
    public final String language;
    /**
     * Defaults to true when the preference was never stored.
     */
    public final boolean notificationEnabled;

    public LegacyAppConfig(boolean tAndCAccepted, String language, boolean notificationEnabled) {
        this.tAndCAccepted = tAndCAccepted;
        this.language = language;
        this.notificationEnabled = notificationEnabled;
    }

    public WritableMap toReactFFI() {
        WritableMap m = Arguments.createMap();
        m.putBoolean("tAndCAccepted", tAndCAccepted);
        m.putString("language", language);
        m.putBoolean("notificationEnabled", notificationEnabled);
        return m;
    }

    @Nullable
    public static LegacyAppConfig load(Context context) {
        // Though marked Nullable, every path returns an object: absent keys give false, "zh" and
        // true.
        SharedPreferences prefs = context.getSharedPreferences(kPrefsName, Context.MODE_PRIVATE);
        return new LegacyAppConfig(
                prefs.getBoolean(kTAndCAccepted, false),
                prefs.getString(kLanguage, "zh"),
                prefs.getBoolean(kNotificationEnabled, true)
        );
    }
}
