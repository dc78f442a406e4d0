/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games), an outside SDK that the build
 * does not download. The device's signed-in Play Games player comes from the system properties
 * playgames.player.id and playgames.player.name; with no id set there is no player and every step
 * fails, as on a phone without one. Answers are real com.google.android.gms.tasks tasks, completed
 * on the main looper.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PlayGames {
    public static final String PROP_PLAYER_ID = "playgames.player.id";
    public static final String PROP_PLAYER_NAME = "playgames.player.name";

    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }

    /** The device's signed-in player, or null when there is none. */
    static Player currentPlayer() {
        String id = System.getProperty(PROP_PLAYER_ID);
        if (id == null || id.isEmpty()) {
            return null;
        }
        return new Player(id, System.getProperty(PROP_PLAYER_NAME, id));
    }

    /** A task completed on the main looper with result, or failed with SIGN_IN_REQUIRED when it is null. */
    static <T> Task<T> answer(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) {
                source.setResult(result);
            } else {
                source.setException(new ApiException(
                        new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "no Play Games player signed in")));
            }
        });
        return source.getTask();
    }
}
