/*
 * Robolectric tests of the fast-login window's drop-down of stored accounts. The first test stores
 * a guest account and a named account through real logins. It then opens the drop-down with
 * openDropDown, finds rows by account name with row, logs in through a picked row and deletes the
 * guest row, checking both the adapter and the SQLite store. The second test builds a DropDown
 * adapter directly and checks that a recycled row view shows its new item.
 */
package com.brinofen.msdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.msdk.frame.SDKFrameFastLogin;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.frame.dropDown.DropDownUserHandler.SelectableUser;
import com.brinofen.msdk.frame.plugin.DropDown;
import com.brinofen.msdk.plugin.SQLiteData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: SDKFrameFastLogin's drop-down of stored accounts: pick one and log in, delete one. */
public class SavedAccountsTest extends LoginCase {

    /**
     * Clicks the drop-down control and takes the popup window Robolectric last recorded for the
     * application. It expects the list to be the first child of the popup's content, so the cast
     * fails if that layout changes.
     */
    private ListView openDropDown() {
        click(view(R.id.user_drop_down));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
    }

    /**
     * Linear scan by SelectableUser.name that returns -1 when no row matches; callers pass the
     * result straight to getItem or getView without checking for -1.
     */
    private int row(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((SelectableUser) adapter.getItem(i)).name.equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void dropDownListsPicksAndDeletesStoredAccounts() {
        // The named account must exist on the test server before the game starts, so the password
        // login below succeeds.
        server.addAccount("player01", "secret12");
        initGame();
        SDK.showWindow();
        waitFor(() -> showing(SDKFramePreLogin.getInstance()));
        click(view(R.id.imageView_alogin));
        waitLanded(true);
        // The guest's key and name are captured while it is current, because later the deletion is
        // checked against this stored key and the row is found by this name.
        String guestKey = current().getKey();
        String guestName = current().getAccountName();
        SDK.userLogout();
        click(view(R.id.imageView_backOff));
        click(view(R.id.imageView_ulogin));
        type(view(R.id.editText_username), "player01");
        type(view(R.id.editText_pwd), "secret12");
        click(view(R.id.button_login));
        waitLanded(true);
        // Again with the password (the window fills in the stored one): the server hands out a new session.
        SDK.userLogout();
        click(view(R.id.imageView_backOff));
        click(view(R.id.imageView_ulogin));
        // The password field is filled from the stored account, so the login below sends the same
        // credentials without typing.
        assertEquals("secret12", ((TextView) view(R.id.editText_pwd)).getText().toString());
        click(view(R.id.button_login));
        waitLanded(true);
        SDK.userLogout();
        // After this third logout, the stored accounts make the fast-login window appear instead
        // of the pre-login one.
        assertTrue(showing(SDKFrameFastLogin.getInstance()));

        ListView list = openDropDown();
        ListAdapter adapter = list.getAdapter();
        // Two rows: the guest and player01. player01 logged in twice but keeps a single row.
        assertEquals(2, adapter.getCount());
        // The row icon separates the guest account (sdk_user_logo_a) from the password account
        // (sdk_user_logo).
        assertEquals(R.mipmap.sdk_user_logo_a, ((SelectableUser) adapter.getItem(row(adapter, guestName))).type);
        assertEquals(R.mipmap.sdk_user_logo, ((SelectableUser) adapter.getItem(row(adapter, "player01"))).type);
        screenshot(list.getRootView(), "j8_dropdown", 400, 720);

        int pick = row(adapter, "player01");
        // The click goes through a freshly built row view for the player01 position, with the same
        // index used as both position and id.
        list.performItemClick(adapter.getView(pick, null, list), pick, pick);
        assertEquals("player01", ((TextView) view(R.id.editText_username)).getText().toString());
        // Requests are cleared so that lastRequest below can only see this login's
        // user_check_login call.
        server.clearRequests();
        click(view(R.id.button_login));
        waitLanded(true);
        // The picked account logs in with its stored session: the session sent to user_check_login
        // equals the one the server holds for that uid.
        assertEquals(server.sessionOf(current().getUid()), server.lastRequest("user_check_login").param("session"));
        assertEquals("username:player01", current().getKey());

        SDK.userLogout();
        list = openDropDown();
        adapter = list.getAdapter();
        // The delete button is taken from a newly built row view for the guest, and its click acts
        // on the shared adapter, which then holds one row.
        click(adapter.getView(row(adapter, guestName), null, list).findViewById(R.id.delete_user));
        assertEquals(1, adapter.getCount());
        // The guest is removed from the SQLite store while player01 stays.
        assertFalse(new SQLiteData(activity).loadUser().containsKey(guestKey));
        assertTrue(new SQLiteData(activity).loadUser().containsKey("username:player01"));
    }

    /** A drop-down without its own row views binds a recycled row to its new item. */
    @Test
    public void dropDownRowsShowTheirItems() {
        // Three plain strings use the platform's simple_list_item_1 layout and its text1 view,
        // with no custom row view.
        ArrayAdapter<?> adapter = new DropDown<String>(activity).setAdapter(android.R.layout.simple_list_item_1,
                android.R.id.text1, Arrays.asList("a", "b", "c"));
        FrameLayout parent = new FrameLayout(activity);
        // The row built for position 0 is handed back as convertView for position 2, so it must
        // now read "c", not "a".
        View row = adapter.getView(0, null, parent);
        assertEquals("c", ((TextView) adapter.getView(2, row, parent)).getText().toString());
    }
}
