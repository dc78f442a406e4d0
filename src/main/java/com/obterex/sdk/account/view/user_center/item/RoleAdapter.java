/*
 * The role list of one game: a TextRow per role (the game's icon, the role name, its server and
 * level) and a "current" mark on the role the game is playing now (roleId).
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fun.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;

public class RoleAdapter extends RowAdapter<FPGameRole> {
    private final long roleId;
    private FPGame game;

    public RoleAdapter(Context context, long roleId) {
        super(context);
        this.roleId = roleId;
    }

    /**
     * The game whose roles are listed; its icon heads each row.
     */
    public void setGameInfo(FPGame game) {
        this.game = game;
    }

    @NonNull
    @Override
    public TextRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoleRow(context);
    }

    @Override
    public void onBindViewHolder(@NonNull TextRow holder, int position) {
        FPGameRole role = list.get(position);
        holder.bind(role.role_name, String.format(FunResUtil.getString("fp_account_ui__role_info"),
                role.server_name, role.role_level), game.gameIcon);
        ((RoleRow) holder).tvCurrent.setVisibility(role.role_id == roleId ? View.VISIBLE : View.GONE);
    }

    static class RoleRow extends TextRow {
        final TextView tvCurrent;

        RoleRow(Context context) {
            super(context);
            tvCurrent = text(24, "#FE6917");
            tvCurrent.setText(FunResUtil.getString("fp_account_ui__current_role"));
            LinearLayout.LayoutParams lpCurrent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lpCurrent.setMarginStart(size.realSize(20));
            row.addView(tvCurrent, lpCurrent);
        }
    }
}
