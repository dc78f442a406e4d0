/*
 * Stand-in (see PlayGames): looks up the device's signed-in player.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    PlayersClient() {}

    public Task<Player> getCurrentPlayer() {
        return PlayGames.answer(PlayGames.currentPlayer());
    }
}
