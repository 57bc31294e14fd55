// Stand-in for Google Play games services, not served here: no leaderboard server is reached. A submitted score
// is logged, and a leaderboard's intent names the leaderboard.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

	public static final class Leaderboards {
		public static void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
			Log.i("Leaderboards", "submitScore " + leaderboardId + " " + score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}
	}
}
