/*
 * The base of the user-center lists: holds the rows' data and makes a TextRow for each; the lists
 * bind their own data. A null list shows no rows.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

abstract class RowAdapter<T> extends RecyclerView.Adapter<TextRow> {
    final Context context;
    List<T> list;

    RowAdapter(Context context) {
        this.context = context;
    }

    public void updateList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TextRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextRow(context);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
