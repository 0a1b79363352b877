// Stand-in for the sign-in and games service (not served by a reachable registry): leaderboards keep
// the best score per id and achievements the unlocked ids, in memory; both show as an Intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the real service, which keeps scores and achievements on its servers, this stub keeps
 * them in public in-memory collections. Calls made while the client is disconnected are dropped.
 * The returned Intents carry only an action.
 */
public final class Games {
    public static final Api API = new Api("games");
    public static final Scope SCOPE_GAMES = new Scope("games");
    public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();
    public static final AchievementsClient Achievements = new AchievementsClient();

    public static final class LeaderboardsClient {
        public final Map<String, Long> best = new HashMap<String, Long>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long old = best.get(leaderboardId);
            if (client.isConnected() && (old == null || old < score)) {
                best.put(leaderboardId, score);
            }
        }

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }
    }

    public static final class AchievementsClient {
        public final Set<String> unlocked = new HashSet<String>();

        public void unlockImmediate(GoogleApiClient client, String achievementId) {
            if (client.isConnected()) {
                unlocked.add(achievementId);
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }
}
