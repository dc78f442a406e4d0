/*
 * Builds a full-screen user-center overlay entirely in code. It has a dimmed backdrop, a left
 * column with the app icon, the display name and two tabs, and a right panel holding four stacked
 * pages (settings, linked accounts, games, roles), only one of which is visible at a time.
 * selectRightView switches the visible page and the tab styling. The host pushes data in through
 * updateGameList, updateRoleList and showErr, and receives requests through UserCenterListener,
 * which must be set with setViewListener before any click has an effect. Linked-account rows are
 * rebuilt from AccountManager at construction, when the view is attached and whenever a
 * bind-success event arrives while it is attached. The role
 * page is a sub-page of games, so back and backdrop clicks first return from roles to games before
 * closing.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fun.sdk.base.FunSdk;
import com.fun.sdk.base.utils.AppUtils;
import com.fun.sdk.base.utils.FunBiUtils;
import com.fun.sdk.base.utils.FunLanguageUtils;
import com.fun.sdk.base.utils.FunResUtil;
import com.fun.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.item.AccountAdapter;
import com.obterex.sdk.account.view.user_center.item.AccountData;
import com.obterex.sdk.account.view.user_center.item.GameAdapter;
import com.obterex.sdk.account.view.user_center.item.RoleAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingData;
import com.obterex.sdk.account.view.widget.EmptyView;
import com.obterex.sdk.account.view.widget.NetWorkErrView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class UserCenterView extends RelativeLayout {
    /**
     * Every size in this class passes through this adapter, built from 1332 and 750, via
     * realSize/realSizeF, so the whole panel scales together.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    /**
     * Only userDisplayName (shown under the icon) and fpUid (sent with every BI click event) are
     * read from this user.
     */
    private final FPUser mUser;
    /**
     * Handed unchanged to RoleAdapter when the role page is built.
     */
    private final long roleID;
    private RelativeLayout rlRight;
    private ImageView ivSetting, ivAccount, ivGame, ivBack;
    private LinearLayout llSetting, llAccount, llGame, llRole;
    private RecyclerView rvSetting, rvAccount, rvGame, rvRole;
    private AccountAdapter accountAdapter;
    private SettingAdapter settingAdapter;
    private GameAdapter gameAdapter;
    private RoleAdapter roleAdapter;
    private EmptyView empty;
    private NetWorkErrView netWorkErr;
    private TextView tvAccount, tvGame;
    private LinearLayout llAccountTab, llGameTab;
    private UserCenterListener userCenterListener;
    /**
     * Last game list pushed by updateGameList; it is shown immediately each time the game tab is
     * selected, before any fresh data arrives.
     */
    private List<FPGame> mGameList = new ArrayList<>();
    /**
     * Roles for all games together; a game click filters this list by app_id rather than keeping
     * one list per game.
     */
    private List<FPGameRole> mRoleList = new ArrayList<>();
    /**
     * The game whose role page was opened last.
     */
    private FPGame mRoleGame;
    /**
     * The same list instance is cleared and refilled by refreshBindInfo on every refresh.
     */
    private List<AccountData> accountList = new ArrayList<>();
    private List<SettingData> settingList = new ArrayList<>();

    /**
     * Builds the whole view tree first and then subscribes to bind events, so refreshBindInfo can
     * already rely on accountAdapter when an event arrives.
     */
    public UserCenterView(Context context, FPUser user, long roleID) {
        super(context);
        mUser = user;
        this.roleID = roleID;
        initView(user);
        registerEventHandler();
    }

    private TextView btnSwitchAccount;

    /**
     * Builds the root layout from the end edge inward: rlRight is pinned to the end, the divider
     * sits just before it, and rlLeft sits just before the divider. The strip of backdrop left
     * over on the start side holds the back button.
     */
    private void initView(FPUser user) {
        Context context = getContext();
        LayoutParams lpRoot = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpRoot.addRule(RelativeLayout.ALIGN_PARENT_START);
        View backdrop = new View(context);
        // Added first so it is drawn beneath everything; it covers the whole screen and doubles as
        // the tap-outside area.
        backdrop.setBackgroundColor(Color.parseColor("#90000000"));
        addView(backdrop, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rlRight = new RelativeLayout(context);
        rlRight.setId(FunResUtil.generateViewId());
        // Both widths are fractions of the screen width. For a scWidth of 1200, right = 1200*2/3 =
        // 800 and left = (int)(276.0) = 276, which leaves about 123 px of backdrop on the start
        // side. Integer arithmetic truncates, so 1000 gives 666.
        int right = funSizeAdapter.scWidth() * 2 / 3;
        int left = (int) (funSizeAdapter.scWidth() * 0.23);
        LayoutParams lpRight = new LayoutParams(right, LayoutParams.MATCH_PARENT);
        lpRight.addRule(RelativeLayout.ALIGN_PARENT_END);
        addView(rlRight, lpRight);
        rlRight.setBackgroundColor(Color.parseColor("#F2F2F2"));
        View divider = new View(context);
        divider.setId(FunResUtil.generateViewId());
        LayoutParams lpDivider = new LayoutParams(funSizeAdapter.realSize(1.0f), LayoutParams.MATCH_PARENT);
        // START_OF needs rlRight's generated id, which is why the id is set before this rule is
        // created.
        lpDivider.addRule(RelativeLayout.START_OF, rlRight.getId());
        addView(divider, lpDivider);
        divider.setBackgroundColor(Color.parseColor("#E8E8E8"));
        RelativeLayout rlLeft = new RelativeLayout(context);
        rlLeft.setId(FunResUtil.generateViewId());
        LayoutParams lpLeft = new LayoutParams(left, LayoutParams.MATCH_PARENT);
        lpLeft.addRule(RelativeLayout.START_OF, divider.getId());
        addView(rlLeft, lpLeft);
        rlLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));

        ivBack = new ImageView(context);
        LayoutParams lpBack = new LayoutParams(realSize(36), realSize(35));
        // Anchored to the start of rlLeft, so the button sits in the uncovered backdrop strip
        // rather than inside the column.
        lpBack.addRule(RelativeLayout.START_OF, rlLeft.getId());
        lpBack.setMarginEnd(realSize(17));
        lpBack.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpBack.topMargin = realSize(21);
        addView(ivBack, lpBack);
        ImgLoader.load("android_asset://user_center/fp__user_center_back.png").asDrawable().autoMirrored().into(ivBack);
        // When the role page is open, this only steps back to the game list and clears any empty
        // or error overlay. From any other page it asks the host to close. With no listener set,
        // nothing happens, not even the step back.
        ivBack.setOnClickListener(v -> {
            if (userCenterListener != null) {
                if (llRole.getVisibility() == View.VISIBLE) {
                    llRole.setVisibility(View.GONE);
                    llGame.setVisibility(View.VISIBLE);
                    if (empty != null) {
                        empty.setVisibility(View.GONE);
                    }
                    if (netWorkErr != null) {
                        netWorkErr.setVisibility(View.GONE);
                    }
                } else {
                    userCenterListener.onBackPress();
                }
            }
        });
        rlLeft.setOnClickListener(null);//加个假点击空事件，拦截背景点击事件
        rlRight.setOnClickListener(null);
        // Same behaviour as the back button, so a tap on the dim area outside the panel also steps
        // back from roles before closing.
        backdrop.setOnClickListener(v -> {
            if (userCenterListener != null) {
                if (llRole.getVisibility() == View.VISIBLE) {
                    llRole.setVisibility(View.GONE);
                    llGame.setVisibility(View.VISIBLE);
                    if (empty != null) {
                        empty.setVisibility(View.GONE);
                    }
                    if (netWorkErr != null) {
                        netWorkErr.setVisibility(View.GONE);
                    }
                } else {
                    userCenterListener.onBackPress();
                }
            }
        });
        // Settings has no tab row of its own; this icon in the top end corner of rlLeft selects
        // the settings page.
        ivSetting = new ImageView(context);
        LayoutParams lpSetting = new LayoutParams(realSize(50), realSize(50));
        lpSetting.addRule(RelativeLayout.ALIGN_PARENT_END);
        lpSetting.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpSetting.setMarginEnd(realSize(10));
        lpSetting.topMargin = realSize(10);
        rlLeft.addView(ivSetting, lpSetting);
        // Gray block at the bottom of rlLeft with the same 236 height as the tab column, so the
        // area behind the tabs matches the right panel colour.
        View strip = new View(context);
        LayoutParams lpStrip = new LayoutParams(rlLeft.getLayoutParams().width, realSize(236));
        lpStrip.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpStrip.addRule(RelativeLayout.ALIGN_PARENT_START);
        strip.setBackgroundColor(Color.parseColor("#F2F2F2"));
        rlLeft.addView(strip, lpStrip);
        // Added to the root rather than to rlLeft, so it is drawn above rlLeft. It is aligned to
        // rlLeft's start but is 8 units wider, so it reaches past rlLeft's end over the divider.
        LinearLayout llTabs = new LinearLayout(context);
        llTabs.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lpTabs = new LayoutParams(rlLeft.getLayoutParams().width + realSize(8), realSize(236));
        lpTabs.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lpTabs.addRule(RelativeLayout.ALIGN_START, rlLeft.getId());
        addView(llTabs, lpTabs);
        // One params object serves both 1 px separator lines, above and below the account tab.
        LayoutParams lpTabLine = new LayoutParams(rlLeft.getLayoutParams().width, realSize(1));
        lpTabLine.addRule(RelativeLayout.ALIGN_PARENT_START);
        View tabTopLine = new View(context);
        tabTopLine.setBackgroundColor(Color.parseColor("#EBEBEB"));
        View tabBottomLine = new View(context);
        llTabs.addView(tabTopLine, lpTabLine);
        tabBottomLine.setBackgroundColor(Color.parseColor("#EBEBEB"));
        llAccountTab = new LinearLayout(context);
        llAccountTab.setId(FunResUtil.generateViewId());
        llAccountTab.setOrientation(LinearLayout.HORIZONTAL);
        llAccountTab.setGravity(Gravity.CENTER);
        // Shared by both tabs. Each tab is 7 units wider than rlLeft, so a selected tab's
        // background runs over the divider toward the right panel.
        LayoutParams lpTab = new LayoutParams(rlLeft.getLayoutParams().width + realSize(7), realSize(117));
        lpTab.addRule(RelativeLayout.ALIGN_PARENT_START);
        llTabs.addView(llAccountTab, lpTab);
        llTabs.addView(tabBottomLine, lpTabLine);
        llGameTab = new LinearLayout(context);
        llGameTab.setId(FunResUtil.generateViewId());
        llGameTab.setOrientation(LinearLayout.HORIZONTAL);
        llGameTab.setGravity(Gravity.CENTER);
        llTabs.addView(llGameTab, lpTab);
        // Also shared by both tab labels; the 9-unit start margin separates each label from its
        // icon.
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMarginStart(realSize(9));
        ivAccount = new ImageView(context);
        llAccountTab.addView(ivAccount, new LayoutParams(realSize(47), realSize(41)));
        tvAccount = new TextView(context);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvAccount.setTypeface(Typeface.DEFAULT_BOLD);
        tvAccount.setText(FunResUtil.getString("fp_account_ui__my_account"));
        llAccountTab.addView(tvAccount, textParams);
        ivGame = new ImageView(context);
        llGameTab.addView(ivGame, new LayoutParams(realSize(47), realSize(41)));
        tvGame = new TextView(context);
        tvGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvGame.setTypeface(Typeface.DEFAULT_BOLD);
        tvGame.setText(FunResUtil.getString("fp_account_ui__my_game"));
        llGameTab.addView(tvGame, textParams);
        ImageView iconView = new ImageView(context);
        iconView.setId(FunResUtil.generateViewId());
        LayoutParams lpHead = new LayoutParams(realSize(162), realSize(162));
        lpHead.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpHead.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpHead.topMargin = realSize(57);
        rlLeft.addView(iconView, lpHead);
        // When the app icon is available as a bitmap, it is shown cropped to a circle. Otherwise
        // the plain icon drawable is used without rounding.
        Bitmap icon = AppUtils.getIconBitMap(getContext());
        if (icon != null) {
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), icon);
            roundedBitmapDrawable.setCircular(true);
            iconView.setImageDrawable(roundedBitmapDrawable);
        } else {
            iconView.setImageDrawable(AppUtils.getIcon(getContext()));
        }
        // Row centred under the icon: a small badge followed by the user's display name.
        LinearLayout llName = new LinearLayout(context);
        llName.setId(FunResUtil.generateViewId());
        llName.setOrientation(LinearLayout.HORIZONTAL);
        llName.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams lpName = new LayoutParams(LayoutParams.MATCH_PARENT, realSize(40));
        lpName.addRule(RelativeLayout.BELOW, iconView.getId());
        lpName.topMargin = realSize(10);
        rlLeft.addView(llName, lpName);
        // 34×34 white-on-black badge showing the account-id label string beside the name.
        TextView tvAccountId = new TextView(context);
        tvAccountId.setTextColor(Color.WHITE);
        tvAccountId.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        tvAccountId.setTypeface(Typeface.DEFAULT_BOLD);
        tvAccountId.setGravity(Gravity.CENTER);
        tvAccountId.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__black_bg"));
        tvAccountId.setText(FunResUtil.getString("fp_account_ui__account_id"));
        LayoutParams lpAccountId = new LayoutParams(realSize(34), realSize(34));
        lpAccountId.addRule(RelativeLayout.CENTER_VERTICAL);
        llName.addView(tvAccountId, lpAccountId);
        TextView tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setText(user.userDisplayName);
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lpNameText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lpNameText.setMarginStart(realSize(7));
        llName.addView(tvName, lpNameText);

        btnSwitchAccount = new TextView(context);
        LayoutParams lpBtnSwitch = new LayoutParams(realSize(149), realSize(49));
        lpBtnSwitch.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpBtnSwitch.addRule(BELOW, llName.getId());
        lpBtnSwitch.topMargin = realSize(16);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__gray_btn"));
        btnSwitchAccount.setOnClickListener(v -> {
            if (userCenterListener != null) userCenterListener.onSwitchAccount();
        });
        rlLeft.addView(btnSwitchAccount, lpBtnSwitch);

        // All four pages fill rlRight and overlap; only their visibility decides which one shows.
        // The empty and error overlays are added later, so they are drawn above the pages.
        llSetting = new LinearLayout(context);
        llSetting.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llSetting, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llAccount = new LinearLayout(context);
        llAccount.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llAccount, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llGame = new LinearLayout(context);
        llGame.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llGame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llRole = new LinearLayout(context);
        llRole.setOrientation(LinearLayout.VERTICAL);
        rlRight.addView(llRole, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Order matters. initRightViews fills the page containers that selectRightView toggles.
        // empty and netWorkErr do not exist yet at this call, which is why selectRightView
        // null-checks them. The initial account tab never calls the listener, which is still null
        // here anyway.
        initRightViews(context);
        selectRightView(llAccountTab);
        // The helper's own layout params are copied so the view can be centred inside rlRight.
        empty = EmptyView.showEmpty(context, funSizeAdapter);
        empty.setVisibility(View.GONE);
        LayoutParams lpEmpty = new LayoutParams(empty.getLayoutParams());
        lpEmpty.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRight.addView(empty, lpEmpty);
        // Created without a retry action; showErr supplies the runnable when an error is actually
        // shown.
        netWorkErr = NetWorkErrView.showNetWorkErr(context, funSizeAdapter, null);
        LayoutParams lpNetWorkErr = new LayoutParams(netWorkErr.getLayoutParams());
        lpNetWorkErr.addRule(RelativeLayout.CENTER_IN_PARENT);
        netWorkErr.setVisibility(View.GONE);
        rlRight.addView(netWorkErr, lpNetWorkErr);
        //初始化点击
        ivSetting.setOnClickListener(v -> {
            selectRightView(ivSetting);
            FunBiUtils.clickUserCenter("setting", String.valueOf(mUser.fpUid));
        });
        llAccountTab.setOnClickListener(v -> {
            selectRightView(llAccountTab);
            FunBiUtils.clickUserCenter("associated_account", String.valueOf(mUser.fpUid));
        });
        llGameTab.setOnClickListener(v -> {
            selectRightView(llGameTab);
            FunBiUtils.clickUserCenter("my_game", String.valueOf(mUser.fpUid));
        });
    }

    /**
     * Creates one RecyclerView and adapter per page and wires each adapter's click callback. The
     * setting rows are filled here once. The account rows come from refreshBindInfo. Game and role
     * rows arrive later from the host.
     */
    private void initRightViews(Context context) {
        // Shared by all four lists, giving each a 24-unit margin inside its page.
        LayoutParams lpList = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margins = realSize(24);
        lpList.setMargins(margins, margins, margins, margins);
        rvAccount = new RecyclerView(context);
        accountAdapter = new AccountAdapter(FunSdk.getActivity(), new AccountAdapter.AccountClickListener() {
            @Override
            public void onAccountClick(AccountData accountData) {
                if (userCenterListener != null) {
                    if (accountData.title.equals(FunResUtil.getString("fp_account_ui__account_email"))) {
                        userCenterListener.openEmail();
                        FunBiUtils.clickUserCenter("email", String.valueOf(mUser.fpUid));
                    } else if (accountData.title.equals(FunResUtil.getString("fp_account_ui__account_phone"))) {
                        userCenterListener.openPhone();
                        FunBiUtils.clickUserCenter("phone_number", String.valueOf(mUser.fpUid));
                    }
                }
            }
        });
        rvAccount.setAdapter(accountAdapter);
        rvAccount.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        llAccount.addView(rvAccount, lpList);
        // Called only after accountAdapter has been assigned, because it pushes the rebuilt rows
        // straight into the adapter.
        refreshBindInfo();
        rvSetting = new RecyclerView(context);
        settingAdapter = new SettingAdapter(FunSdk.getActivity(), new SettingAdapter.SettingClickListener() {
            @Override
            public void onSettingClick(SettingData settingData) {
                // Opening either agreement is gated on a listener even though neither branch uses
                // it. Only the privacy row logs a BI event.
                if (userCenterListener != null) {
                    if (settingData.title.equals(FunResUtil.getString("fp_account_ui__setting_privacy"))) {
                        FunBiUtils.clickUserCenter("privacy", String.valueOf(mUser.fpUid));
                        FPHelper.openPrivacyAgreement(getContext());
                    } else if (settingData.title.equals(FunResUtil.getString("fp_account_ui__setting_user_agree"))) {
                        FPHelper.openUserAgreement(getContext());
                    }
                }
            }
        });
        rvSetting.setAdapter(settingAdapter);
        rvSetting.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        llSetting.addView(rvSetting, lpList);
        // The settings list is fixed at two rows. Their titles are the same strings the click
        // handler compares against.
        SettingData privacyData = new SettingData(FunResUtil.getString("fp_account_ui__setting_privacy"), "", "android_asset://fp_res/fp__setting_privacy.png");
        SettingData userAgreeData = new SettingData(FunResUtil.getString("fp_account_ui__setting_user_agree"), "", "android_asset://fp_res/fp__setting_user.png");
        settingList.add(privacyData);
        settingList.add(userAgreeData);
        settingAdapter.updateList(settingList);
        rvGame = new RecyclerView(context);
        // Tapping a game opens its role page, unless the game reports no roles.
        gameAdapter = new GameAdapter(FunSdk.getActivity(), game -> {
            // A game whose role_count is 0 never opens the role page; a maintenance toast is shown
            // instead.
            if (game.role_count == 0) {
                FPToast.show(FunResUtil.getString("fp_account_ui__system_maintain"), false);
            } else {
                mRoleGame = game;
                roleAdapter.setGameInfo(game);
                // If any roles are cached, the cache is filtered to this game's appId and no
                // request is made, even when no cached role belongs to this game. Only an empty
                // cache triggers getRoleList; the answer comes back through updateRoleList.
                if (!mRoleList.isEmpty()) {
                    roleAdapter.updateList(rolesOf(game));
                } else {
                    if (userCenterListener != null) {
                        userCenterListener.getRoleList(game);
                    }
                }
                // The page switches at once, even while a role request is still pending, so the
                // role list may show stale or no rows until updateRoleList runs.
                llGame.setVisibility(View.GONE);
                llRole.setVisibility(View.VISIBLE);
            }
        });
        rvGame.setAdapter(gameAdapter);
        rvGame.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        llGame.addView(rvGame, lpList);
        rvRole = new RecyclerView(context);
        roleAdapter = new RoleAdapter(FunSdk.getActivity(), roleID);
        rvRole.setAdapter(roleAdapter);
        rvRole.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        llRole.addView(rvRole, lpList);
    }

    /**
     * Switches the right panel to the page for the given control and restyles the tabs. It starts
     * from the unselected colours and icons, and only the matching branch overrides them. A view
     * matching no branch just resets the styling and leaves the pages as they are.
     */
    private void selectRightView(View view) {
        if (netWorkErr != null) netWorkErr.setVisibility(View.GONE);
        if (empty != null) empty.setVisibility(View.GONE);
        int accountTextColor = Color.parseColor("#999999");
        int gameTextColor = Color.parseColor("#999999");
        String ivSettingIcon = "android_asset://user_center/fp__user_center_setting_normal.png", accountIcon =
                "android_asset://user_center/fp__user_center_account_icon_normal.png", gameIcon =
                "android_asset://user_center/fp__user_center_game_icon_normal.png";
        // Zero is passed to setBackgroundResource to remove the background, so the unselected tab
        // shows none.
        int accountBg = 0, gameBg = 0;
        if (view == ivSetting) {
            llAccount.setVisibility(View.GONE);
            llGame.setVisibility(View.GONE);
            llSetting.setVisibility(View.VISIBLE);
            llRole.setVisibility(View.GONE);
            ivSettingIcon = "android_asset://user_center/fp__user_center_setting_selected.png";
        } else if (view == llAccountTab) {
            accountTextColor = Color.parseColor("#FE6917");
            accountBg = FunLanguageUtils.isLTR() ? FunResUtil.getDrawable("fp_user_center__tab_selected") : FunResUtil.getDrawable(
                    "fp_user_center__tab_selected_rtl");
            llAccount.setVisibility(View.VISIBLE);
            llGame.setVisibility(View.GONE);
            llSetting.setVisibility(View.GONE);
            llRole.setVisibility(View.GONE);
            accountIcon = "android_asset://user_center/fp__user_center_account_icon_selected.png";
        } else if (view == llGameTab) {
            // A fresh game list is requested on every selection of this tab. Meanwhile the cached
            // mGameList is shown, and updateGameList refreshes it when the data arrives.
            if (userCenterListener != null) {
                userCenterListener.getGameList();
            }
            gameTextColor = Color.parseColor("#FE6917");
            gameBg = FunLanguageUtils.isLTR() ? FunResUtil.getDrawable("fp_user_center__tab_selected") : FunResUtil.getDrawable(
                    "fp_user_center__tab_selected_rtl");
            llAccount.setVisibility(View.GONE);
            llGame.setVisibility(View.VISIBLE);
            gameAdapter.updateList(mGameList);
            llSetting.setVisibility(View.GONE);
            llRole.setVisibility(View.GONE);
            gameIcon = "android_asset://user_center/fp__user_center_game_icon_selected.png";
        }
        // Styling is applied after the branch for every selection, so the previously selected tab
        // always reverts to its normal look.
        ImgLoader.load(ivSettingIcon).asDrawable().into(ivSetting);
        tvAccount.setTextColor(accountTextColor);
        tvGame.setTextColor(gameTextColor);
        ImgLoader.load(accountIcon).asDrawable().into(ivAccount);
        ImgLoader.load(gameIcon).asDrawable().into(ivGame);
        llAccountTab.setBackgroundResource(accountBg);
        llGameTab.setBackgroundResource(gameBg);
    }

    /**
     * Converts a value given in this class's layout units to pixels through funSizeAdapter;
     * realSizeF is the float form used for text sizes.
     */
    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }

    /**
     * Callbacks from the view to its host. Clicks call onSwitchAccount, onBackPress, openEmail and
     * openPhone. The game tab calls getGameList, and a game click calls getRoleList when no roles
     * are cached.
     */
    public interface UserCenterListener {
        void onSwitchAccount();

        void onBackPress();

        void openPolicy();

        void openEmail();

        void openPhone();

        void deleteAccount();

        void getGameList();

        void getRoleList(FPGame game);
    }

    /**
     * 设置事件的监听器
     */
    public void setViewListener(UserCenterListener listener) {
        // Until this is set, the back button, the backdrop, the account rows and the settings rows
        // do nothing, and the game tab requests no data.
        userCenterListener = listener;
    }

    /**
     * 更新游戏列表
     */
    public void updateGameList(List<FPGame> list) {
        // The list is always stored, but the screen refreshes only while the game page is visible;
        // otherwise it is shown on the next game-tab selection. A null or empty list turns on the
        // empty view. It is never turned off here; selectRightView and the back navigation hide
        // it.
        mGameList = list;
        if (llGame.getVisibility() == View.VISIBLE) {
            netWorkErr.setVisibility(View.GONE);
            if (empty != null && (list == null || list.isEmpty())) empty.setVisibility(View.VISIBLE);
            gameAdapter.updateList(mGameList);
        }
    }

    /**
     * 更新角色列表
     */
    public void updateRoleList(List<FPGameRole> list) {
        // Always stored as the shared role cache, so later game clicks filter it locally instead
        // of requesting again. The role page refreshes only when it is visible, with the roles of
        // its game.
        mRoleList = list;
        if (llRole.getVisibility() == View.VISIBLE) {
            netWorkErr.setVisibility(View.GONE);
            roleAdapter.updateList(rolesOf(mRoleGame));
        }
    }

    /**
     * The cached roles that belong to the game; none while no role list has arrived.
     */
    private List<FPGameRole> rolesOf(FPGame game) {
        List<FPGameRole> roleList = new ArrayList<>();
        if (mRoleList != null) {
            for (FPGameRole role : mRoleList) {
                if (role.app_id.equals(game.appId)) {
                    roleList.add(role);
                }
            }
        }
        return roleList;
    }

    /**
     * 显示错误
     *
     * @param click 重试
     */
    public void showErr(Runnable click) {
        // Shows the error overlay above whichever page is current. Each call replaces the retry
        // action from the previous one.
        netWorkErr.setVisibility(View.VISIBLE);
        netWorkErr.setRun(click);
    }

    /**
     * Rebuilds the linked-account rows whenever an event tagged EVENT_BIND_ACTION_SUCCESS is
     * received.
     */
    private final EventHandler.EventListener bindListener = event -> {
        if (event.tag().equals("EVENT_BIND_ACTION_SUCCESS")) {
            refreshBindInfo();
        }
    };

    private void registerEventHandler() {
        EventHandler.register(bindListener);
    }

    /**
     * A closed view takes no events, so it can be let go; shown again, it catches up on bindings
     * made meanwhile.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerEventHandler();
        refreshBindInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        EventHandler.unregister(bindListener);
        super.onDetachedFromWindow();
    }

    private void refreshBindInfo() {
        // Reads from AccountManager's current user, not from mUser. The bind info under 101 feeds
        // the phone row and the one under 102 feeds the email row.
        FPUser.BindInfo phone = AccountManager.getInstance().getFpUser().getBindInfo(101);
        FPUser.BindInfo email = AccountManager.getInstance().getFpUser().getBindInfo(102);
        // A missing binding shows the localized unbind text; otherwise the binding's displayName
        // is shown.
        String emailStr = email == null ? FunResUtil.getString("fp_account_ui__unbind") : email.displayName;
        AccountData emailData = new AccountData(FunResUtil.getString("fp_account_ui__account_email"),
                emailStr,
                "android_asset://fp_res/fp__login_type_email.png");
        String phoneStr = phone == null ? FunResUtil.getString("fp_account_ui__unbind") : phone.displayName;
        AccountData phoneData = new AccountData(FunResUtil.getString("fp_account_ui__account_phone"), phoneStr,
                "android_asset://fp_res/fp__login_type_phone.png");
        // Clearing first keeps the list at exactly two rows, email then phone, no matter how often
        // bind events arrive.
        accountList.clear();
        accountList.add(emailData);
        accountList.add(phoneData);
        accountAdapter.updateList(accountList);
    }
}
