/*
 * Robolectric UI tests for UserCenterView, built for a user and set as the activity content on a
 * large landscape screen. The listener records each callback name in calls, so tests check which
 * actions reached it and in what order. The helpers walk the view tree: all flattens it, find
 * matches a shown TextView by exact text, row takes that text's parent, and click climbs to a
 * clickable view and then runs the looper. Tests cover account rows and refresh on bind events,
 * games and roles with back navigation, settings links, and the empty, error and switch-account
 * paths.
 */
package com.obterex.sdk.account.view.user_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.shoot22.MainActivity;
import com.ixlevia.shoot22.R;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.notify.EventHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1332dp-h750dp-land-mdpi")
public class UserCenterViewTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private FPUser user;
    private UserCenterView view;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        user = new FPUser();
        user.userDisplayName = "Ann";
        user.fpUid = 1001;
        // Per the checks below, bind type 101 is shown in the Phone row and 102 in the Email row.
        user.addBindInfo(new FPUser.BindInfo(101, "+1 555 0100"));
        // The user is given both to AccountManager and to the view; the refresh check later shows
        // the view reads the manager's current user.
        AccountManager.getInstance().setFpUser(user);
        view = new UserCenterView(activity, user, 7);
        view.setViewListener(new UserCenterView.UserCenterListener() {
            public void onSwitchAccount() { calls.add("switch"); }
            public void onBackPress() { calls.add("back"); }
            public void openPolicy() { calls.add("policy"); }
            public void openEmail() { calls.add("email"); }
            public void openPhone() { calls.add("phone"); }
            public void deleteAccount() { calls.add("delete"); }
            public void getGameList() { calls.add("games"); }
            public void getRoleList(FPGame game) { calls.add("roles:" + game.appId); }
        });
        activity.setContentView(view);
        idle();
    }

    @Test
    public void accountRowsShowBindingsAndRefreshAfterBind() {
        // The avatar is drawn as a rounded bitmap.
        assertTrue(all(view).stream().anyMatch(v -> v instanceof ImageView
                && ((ImageView) v).getDrawable() instanceof RoundedBitmapDrawable));
        for (int id : new int[]{R.string.fp_account_ui__switch_account, R.string.fp_account_ui__my_account,
                R.string.fp_account_ui__my_game}) {
            assertNotNull(find(view, str(id)));
        }
        assertNotNull(find(view, "Ann"));
        // With no email bound yet, the Email row shows the unbind label.
        assertNotNull(find(row("Email"), str(R.string.fp_account_ui__unbind)));
        assertNotNull(find(row("Phone"), "+1 555 0100"));

        user.addBindInfo(new FPUser.BindInfo(102, "ann@example.com"));
        // After the bind event the Email row must show the new address, so the view refreshes its
        // rows on that event.
        EventHandler.send("EVENT_BIND_ACTION_SUCCESS");
        idle();
        assertNotNull(find(row("Email"), "ann@example.com"));
        click("Email");
        click("Phone");
        assertEquals(List.of("email", "phone"), calls);

        // closed, the view takes no more events; opened again, it shows the bindings as they are
        activity.setContentView(new View(activity));
        boolean[] refreshed = {false};
        all(view).stream().filter(v -> v instanceof RecyclerView).forEach(v -> ((RecyclerView) v).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    public void onChanged() { refreshed[0] = true; }
                }));
        FPUser other = new FPUser();
        other.addBindInfo(new FPUser.BindInfo(101, "+1 555 0199"));
        AccountManager.getInstance().setFpUser(other);
        EventHandler.send("EVENT_BIND_ACTION_SUCCESS");
        idle();
        assertFalse(refreshed[0]);
        activity.setContentView(view);
        idle();
        assertNotNull(find(row("Phone"), "+1 555 0199"));
    }

    @Test
    public void gamesOpenRolesAndBackReturnsThenCloses() {
        click(str(R.string.fp_account_ui__my_game));
        // Beta has no roles, so clicking it only toasts the maintenance text and stays on the game
        // list. Alpha has two roles and triggers getRoleList.
        view.updateGameList(List.of(game("a1", "Alpha", 2), game("a2", "Beta", 0)));
        idle();
        assertNotNull(find(view, "Alpha"));
        click("Beta");
        assertEquals(str(R.string.fp_account_ui__system_maintain), ShadowToast.getTextOfLatestToast());
        assertNotNull(find(view, "Beta"));
        click("Alpha");
        assertEquals(List.of("games", "roles:a1"), calls);
        // The a3 role belongs to no open game and must be filtered out.
        view.updateRoleList(List.of(role("a1", 7, "Knight"), role("a1", 8, "Mage"), role("a3", 9, "Rogue")));
        idle();
        assertNull(find(view, "Rogue"));    // only the open game's roles
        // A role row reads "server, Lv.level". Only Knight, whose id 7 equals the value given to
        // the constructor, carries the current-role label.
        assertNotNull(find(row("Knight"), "S1, Lv.30"));
        assertNotNull(find(row("Knight"), str(R.string.fp_account_ui__current_role)));
        assertNull(find(row("Mage"), str(R.string.fp_account_ui__current_role)));

        clickableImages().get(1).performClick(); // back: roles -> games
        idle();
        assertNull(find(view, "Knight"));
        // Reopening Alpha shows its roles again without a second getRoleList call.
        click("Alpha");
        assertNotNull(find(view, "Mage"));
        assertNull(find(view, "Rogue"));
        assertEquals(List.of("games", "roles:a1"), calls);
        // From roles, the first back returns to games; the second back from games closes the view
        // through onBackPress.
        clickableImages().get(1).performClick();
        clickableImages().get(1).performClick(); // back from games closes
        assertEquals(List.of("games", "roles:a1", "back"), calls);
    }

    @Test
    public void settingRowsOpenTheAgreements() {
        clickableImages().get(0).performClick();
        idle();
        click(str(R.string.fp_account_ui__setting_privacy));
        // The privacy row opens an ACTION_VIEW intent on the privacy URL resource; the
        // user-agreement row does the same with its own URL.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(str(R.string.fp_account_ui__privacy_url), privacy.getDataString());
        click(str(R.string.fp_account_ui__setting_user_agree));
        assertEquals(str(R.string.fp_account_ui__user_agreement_url),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyAndErrorViewsAndSwitchAccount() {
        click(str(R.string.fp_account_ui__my_game));
        view.updateGameList(new ArrayList<>());
        idle();
        assertNotNull(find(view, str(R.string.fp_account_ui__empty)));
        boolean[] retried = {false};
        // The error view's retry label runs the runnable given to showErr.
        view.showErr(() -> retried[0] = true);
        idle();
        click(str(R.string.fp_account_ui__retry));
        assertTrue(retried[0]);
        click(str(R.string.fp_account_ui__switch_account));
        assertEquals(List.of("games", "switch"), calls);
    }

    private static FPGame game(String appId, String name, int roleCount) {
        FPGame game = new FPGame();
        game.appId = appId;
        game.gameName = name;
        game.gameIcon = "android_asset://user_center/fp__user_center_game_icon_selected.png";
        game.role_count = roleCount;
        return game;
    }

    private static FPGameRole role(String appId, long id, String name) {
        FPGameRole role = new FPGameRole();
        role.app_id = appId;
        role.role_id = id;
        role.role_name = name;
        role.server_name = "S1";
        role.role_level = 30;
        return role;
    }

    private String str(int id) {
        return activity.getString(id);
    }

    private static void idle() {
        // idleFor also runs tasks posted with short delays, which plain idle leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Depth-first, root first, so earlier views come before their children and later siblings.
     */
    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The shown text view with this text under root, or null. */
    private static View find(View root, String text) {
        return all(root).stream().filter(v -> v instanceof TextView && v.isShown()
                && text.equals(((TextView) v).getText().toString())).findFirst().orElse(null);
    }

    private View row(String title) {
        // A row is the direct parent of its title text.
        return (View) find(view, title).getParent();
    }

    private void click(String text) {
        View v = find(view, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The settings icon, then the back button. */
    private List<View> clickableImages() {
        return all(view).stream().filter(v -> v instanceof ImageView && v.isClickable()).collect(Collectors.toList());
    }
}
