/*
 * The account list of the user center: one TextRow per AccountData; a row click goes to the listener.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;

import androidx.annotation.NonNull;

public class AccountAdapter extends RowAdapter<AccountData> {
    private final AccountClickListener listener;

    public AccountAdapter(Context context, AccountClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TextRow holder, int position) {
        AccountData data = list.get(position);
        holder.bind(data.title, data.content, data.iconPath);
        holder.row.setOnClickListener(v -> listener.onAccountClick(data));
    }

    public interface AccountClickListener {
        void onAccountClick(AccountData accountData);
    }
}
