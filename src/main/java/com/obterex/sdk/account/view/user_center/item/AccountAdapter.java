/*
 * The account list of the user center: one TextRow per AccountData; a row click goes to the listener.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<TextRow> {
    private final Context context;
    private final AccountClickListener listener;
    private List<AccountData> list = new ArrayList<>();

    public AccountAdapter(Context context, AccountClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateList(List<AccountData> list) {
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
        AccountData data = list.get(position);
        holder.bind(data.title, data.content, data.iconPath);
        holder.row.setOnClickListener(v -> listener.onAccountClick(data));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface AccountClickListener {
        void onAccountClick(AccountData accountData);
    }
}
