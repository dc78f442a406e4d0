/*
 * The game list of the user center: a TextRow per game (icon and name); a click goes to the
 * listener.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obterex.sdk.account.bean.FPGame;

public class GameAdapter extends RowAdapter<FPGame> {
    private final GameClickListener listener;

    public GameAdapter(Context context, GameClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TextRow holder, int position) {
        FPGame game = list.get(position);
        holder.bind(game.gameName, "", game.gameIcon);
        holder.row.setOnClickListener(v -> listener.onGameClick(game));
    }

    public interface GameClickListener {
        void onGameClick(FPGame game);
    }
}
