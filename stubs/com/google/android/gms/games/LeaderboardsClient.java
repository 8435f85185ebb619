// Stand-in for Google Play Games' leaderboards: the leaderboard server is not rebuilt here. It keeps
// the player's best score for each leaderboard in its own preferences, and its leaderboard screen is
// an intent for the host carrying the leaderboard's id and that score.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private final SharedPreferences scores;
    private final String player;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        scores = context.getSharedPreferences("gms_leaderboards", Context.MODE_PRIVATE);
        player = account.getEmail();
    }

    public void submitScore(String leaderboardId, long score) {
        if (score > scores.getLong(key(leaderboardId), Long.MIN_VALUE)) {
            scores.edit().putLong(key(leaderboardId), score).commit();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboard_id", leaderboardId)
                .putExtra("score", scores.getLong(key(leaderboardId), 0));
        return new Task<>(intent, null);
    }

    private String key(String leaderboardId) {
        return player + "/" + leaderboardId;
    }
}
