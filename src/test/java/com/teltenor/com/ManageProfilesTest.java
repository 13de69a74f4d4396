/*
 * Opens ManageProfileActivity under Robolectric for the signed-in demo user and checks choosing,
 * renaming and reloading profiles against the test server. grid waits for the three profile rows
 * before a test touches them, because those rows come from a request.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.teltenor.com.ui.activities.ManageProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Manage profiles: the demo user's profiles Demo User, Kids, Guest. */
public class ManageProfilesTest extends AppTest {

    /**
     * Returns the profile list only after three rows are laid out, so child indexes 0 to 2 point
     * at real profiles.
     */
    private static RecyclerView grid(ManageProfileActivity screen) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.profiles);
        waitUntil(() -> grid.getChildCount() == 3);
        return grid;
    }

    @Test
    public void tapMakesProfileCurrent() throws Exception {
        signIn();
        boolean[] told = new boolean[1];
        ManageProfileActivity screen = Robolectric.buildActivity(ManageProfileActivity.class).setup().get();
        // The receiver is registered before the tap so that a UIUpdate_event broadcast sent after
        // the choice is not missed.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter("UIUpdate_event"));
        // Child 1 is the second profile, Kids, whose id 2 must become SUB_PROFILE.
        grid(screen).getChildAt(1).performClick();
        waitUntil(() -> told[0]);
        assertEquals("2", session("SUB_PROFILE"));
        assertEquals("Kids", session("NAME"));
        assertTrue(session("PROFILE_IMAGE").endsWith("/images/green.png"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editModeRenamesProfileOnServer() throws Exception {
        signIn();
        ManageProfileActivity screen = Robolectric.buildActivity(ManageProfileActivity.class).setup().get();
        RecyclerView grid = grid(screen);
        // After the edit menu item, a tap on a profile must open the rename dialog read below.
        shadowOf(screen).clickMenuItem(R.id.edit);
        grid.getChildAt(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.profile_name_edit)).setText("Visitor");
        dialog.findViewById(R.id.submit).performClick();
        waitUntil(() -> shown(grid.getChildAt(2), R.id.name).equals("Visitor"));
        // active-profiles is read from the server to check that the new name was saved there and
        // not only shown.
        JSONObject profiles = post("active-profiles", new JSONObject());
        assertEquals("Visitor", profiles.getJSONArray("data").getJSONObject(2).getString("name"));
    }

    @Test
    public void returningShowsNoOldRowsWhileTheReloadRuns() throws Exception {
        signIn();
        ActivityController<ManageProfileActivity> screen = Robolectric.buildActivity(ManageProfileActivity.class).setup();
        RecyclerView grid = grid(screen.get());
        // With the backend lock held the reload cannot be answered, so the grid must be empty
        // right after resume rather than showing the old rows.
        synchronized (server.backend()) {
            screen.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, grid.getChildCount());
        }
        // Once the lock is released, the reload must fill the grid with three rows again.
        grid(screen.get());
    }
}
