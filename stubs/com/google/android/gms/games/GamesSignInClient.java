/*
 * Stand-in (see PlayGames): sign-in state of the device's Play Games player, and server auth codes.
 */
package com.google.android.gms.games;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class GamesSignInClient {
    GamesSignInClient() {}

    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGames.answer(new AuthenticationResult(PlayGames.currentPlayer() != null));
    }

    public Task<AuthenticationResult> signIn() {
        return PlayGames.answer(PlayGames.currentPlayer() == null ? null : new AuthenticationResult(true));
    }

    /** A one-time code for serverClientId, made fresh from the client id, the player and a random nonce. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        Player player = PlayGames.currentPlayer();
        if (player == null) {
            return PlayGames.answer(null);
        }
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((serverClientId + "|" + player.getPlayerId() + "|").getBytes(StandardCharsets.UTF_8));
            digest.update(nonce);
            return PlayGames.answer("4/" + Base64.encodeToString(digest.digest(),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
