/*
 * Reads the logged-in member's profile from the shared "com.cydara.tvbfun" preferences file and
 * hands it to React Native. load reads each field with a null or 0 fallback and parses the
 * comma-separated group list. It returns the object only if valid() finds every field present, so
 * a partly stored profile yields null. toReactFFI copies the fields into a WritableMap, with the
 * groups as an array.
 */
package com.cydara.tvbfun.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.Arrays;

import javax.annotation.Nullable;

public class LegacyMemberInfo {

    private static final String kEmail = "Email";
    private static final String kTitle = "name title";
    private static final String kHkidName = "the use name";
    private static final String kNickname = "nick name";
    private static final String kSessionKey = "SESSION_KEY";
    private static final String kMemberId = "APP_MEMBER_ID";
    private static final String kGroup = "group";
    /**
     * Passed to String.split, which treats it as a regex; a comma has no special meaning there.
     */
    private static final String kSepBy = ",";

    public final String email;

    /**
     * Stored under the "name title" preference key.
     */
    public final int gender;

    public final String hkidName;

    public final String nickname;

    /**
     * Session Key for login
     */
    public final String sessionKey;

    public final String memberId;

    /**
     * List of fan group ids
     */
    public final int[] groups;

    public LegacyMemberInfo(String email, int gender, String hkidName, String nickname, String sessionKey, String memberId, int[] groups) {
        this.email = email;
        this.gender = gender;
        this.hkidName = hkidName;
        this.nickname = nickname;
        this.sessionKey = sessionKey;
        this.memberId = memberId;
        this.groups = groups;
    }

    public WritableMap toReactFFI() {
        WritableMap m = Arguments.createMap();
        m.putString("email", email);
        m.putInt("gender", gender);
        m.putString("hkidName", hkidName);
        m.putString("nickname", nickname);
        m.putString("sessionKey", sessionKey);
        m.putString("memberId", memberId);
        m.putArray("groups", Arguments.fromArray(groups));
        return m;
    }

    /**
     * Zero counts as missing for gender because load falls back to 0 for an absent key; an empty
     * groups array still passes.
     */
    boolean valid() {
        return email != null && gender != 0 && hkidName != null && nickname != null
                && sessionKey != null && memberId != null && groups != null;
    }

    /**
     * Returns null on incomplete data, but a non-number group entry throws NumberFormatException
     * out of this method.
     */
    static LegacyMemberInfo load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LegacyAppConfig.kPrefsName, Context.MODE_PRIVATE);
        LegacyMemberInfo memberInfo = new LegacyMemberInfo(
                prefs.getString(kEmail, null),
                prefs.getInt(kTitle, 0),
                prefs.getString(kHkidName, null),
                prefs.getString(kNickname, null),
                prefs.getString(kSessionKey, null),
                prefs.getString(kMemberId, null),
                readMemberGroup(prefs)
        );
        return memberInfo.valid() ? memberInfo : null;
    }

    /**
     * Returns null when the key is absent; empty entries are skipped, and a non-number entry
     * throws NumberFormatException.
     */
    @Nullable
    protected static int[] readMemberGroup(SharedPreferences prefs) {
        int[] memberGroups = null;
        String str = prefs.getString(kGroup, null);
        if (str != null) {
            // "3,7,12" gives [3, 7, 12]; an empty string, a member with no groups, gives [].
            String[] groupIds = str.split(kSepBy);
            // Sized for the worst case; empty pieces are skipped, so the array is trimmed to count
            // afterwards. Example: "3,,7" splits to ["3", "", "7"], fills [3, 7, 0] with count 2,
            // and the copy gives [3, 7].
            memberGroups = new int[groupIds.length];
            int count = 0;
            // String.split drops trailing empty pieces, so only leading or inner ones, as in ",3"
            // or "3,,7", reach the isEmpty check.
            for (int i = 0; i < groupIds.length; ++i) {
                if (!groupIds[i].isEmpty()) {
                    // Integer.valueOf takes a leading sign but no spaces, so "3, 7" throws on "
                    // 7".
                    memberGroups[count++] = Integer.valueOf(groupIds[i]);
                }
            }
            memberGroups = Arrays.copyOf(memberGroups, count);
        }
        return memberGroups;
    }

}
