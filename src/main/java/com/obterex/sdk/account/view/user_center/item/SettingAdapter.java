/*
 * The setting list of the user center: one TextRow per SettingData; a row click goes to the listener.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;

import androidx.annotation.NonNull;

public class SettingAdapter extends RowAdapter<SettingData> {
    private final SettingClickListener listener;

    public SettingAdapter(Context context, SettingClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TextRow holder, int position) {
        SettingData data = list.get(position);
        holder.bind(data.title, data.content, data.iconPath);
        holder.row.setOnClickListener(v -> listener.onSettingClick(data));
    }

    public interface SettingClickListener {
        void onSettingClick(SettingData settingData);
    }
}
