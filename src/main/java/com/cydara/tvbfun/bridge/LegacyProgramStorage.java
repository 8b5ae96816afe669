/*
 * Reads the voting record for one program from the "tvbfun_voting" preferences file, whose keys
 * put the program id before a fixed suffix. load returns null unless the voted flag is nonzero;
 * otherwise it reads the chosen options as JSON array text, plus the vote time and result code.
 * toReactFFI turns these into the map the JavaScript side receives.
 */
package com.cydara.tvbfun.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.cydara.tvbfun.util.ReactFFI;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

public class LegacyProgramStorage {

    private static final String TAG = LegacyProgramStorage.class.getName();

    private static final String kPrefsName = "tvbfun_voting";
    /**
     * Formatted with the program id, so program 42 reads "42_voted".
     */
    private static final String kVoted = "%s_voted";
    private static final String kOptions = "%s_user_voted_options";
    private static final String kVoteTime = "%s_last_vote_time";
    private static final String kLastResultCode = "%s_last_vote_result";

    /**
     * Result code representing a wrong vote on the last voting.
     */
    private static final int kLastVoteWasWrong = 11;

    final JSONArray options;
    final long voteTime;
    final int lastResultCode;

    public LegacyProgramStorage(JSONArray options, long voteTime, int lastResultCode) {
        this.options = options;
        this.voteTime = voteTime;
        this.lastResultCode = lastResultCode;
    }

    @Nullable
    public static LegacyProgramStorage load(Context context, int programId) {
        SharedPreferences prefs = context.getSharedPreferences(kPrefsName, Context.MODE_PRIVATE);
        int voted = prefs.getInt(String.format(kVoted, programId), 0);
        // A zero or absent voted flag means no record, and no other key is read.
        if (voted == 0) {
            return null;
        }

        String votedOptions = prefs.getString(String.format(kOptions, programId), "[]");
        // -1 marks an absent vote time and is passed on unchanged.
        long lastVoteTime = prefs.getLong(String.format(kVoteTime, programId), -1);
        int lastResultCode = prefs.getInt(String.format(kLastResultCode, programId), 0);
        try {
            return new LegacyProgramStorage(new JSONArray(votedOptions), lastVoteTime, lastResultCode);
        } catch (JSONException ex) {
            return null;
        }

    }

    public WritableMap toReactFFI() {
        WritableMap m = Arguments.createMap();

        // Sent as a double; every long up to 2^53 fits exactly.
        m.putDouble("lastVotedTime", voteTime);
        m.putArray("lastVotedOptions", new ReactFFI().asArgument(options));
        // Only result code 11 counts as wrong; any other code, including the 0 fallback for an
        // absent key, reports the last choice as correct.
        m.putBoolean("lastChoiceWasCorrect", lastResultCode != kLastVoteWasWrong);

        return m;
    }
}
