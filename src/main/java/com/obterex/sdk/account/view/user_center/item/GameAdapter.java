/*
 * The game list of the user center: a TextRow per game (icon and name); a click goes to the
 * listener. A null list shows no rows.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obterex.sdk.account.bean.FPGame;

import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<TextRow> {
    private final Context context;
    private final GameClickListener listener;
    private List<FPGame> list;

    public GameAdapter(Context context, GameClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateList(List<FPGame> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TextRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextRow(context);
    }

    @Override
    public void onBindViewHolder(@NonNull TextRow holder, int position) {
        FPGame game = list.get(position);
        holder.bind(game.gameName, "", game.gameIcon);
        holder.row.setOnClickListener(v -> listener.onGameClick(game));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface GameClickListener {
        void onGameClick(FPGame game);
    }
}
