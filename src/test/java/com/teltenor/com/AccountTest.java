/*
 * Drives MainActivity's profile, change password and settings screens as the demo user, then
 * checks the server's side with a fresh login through logIn. Each test starts with signIn, which
 * stores the session the screens send. Background answers are awaited with waitUntil or
 * finishRequests, and crashes collects anything a background thread threw.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.teltenor.com.ui.activities.ChangePassword;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.MainActivity;
import com.teltenor.com.ui.activities.PrivacyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Profile, change password and settings: the demo user in MainActivity's drawer screens. */
public class AccountTest extends AppTest {

    /**
     * post also adds the stored id, token and sub-profile, so this reads what the server now holds
     * for the demo user.
     */
    private static JSONObject logIn(String password) throws Exception {
        return post("login", new JSONObject().put("email", "demo@example.com").put("password", password));
    }

    @Test
    public void profileShownAndSaved() throws Exception {
        signIn();
        MainActivity main = openDrawer(R.id.nav_profile);
        // The profile arrives in the background, so the test waits for the name before editing.
        waitUntil(() -> text(main, R.id.txt_f_name).equals("Demo User"));
        assertEquals("5550100", text(main, R.id.txt_password));
        click(main, R.id.profile_edit_btn);
        // The gallery's provider leaves the DATA column empty: the save goes on without a picture.
        click(main, R.id.f_profile_image);
        pickPicture(main, Uri.parse("content://test.gallery/images/8"), null);
        ((EditText) main.findViewById(R.id.f_ed_first_name)).setText("Dana Demo");
        click(main, R.id.profile_edit_btn);
        waitUntil(() -> text(main, R.id.txt_f_name).equals("Dana Demo"));
        // A new login returns the name the server saved, not the one the screen shows.
        assertEquals("Dana Demo", logIn("secret12").getString("name"));
    }

    @Test
    public void changePasswordRefusesWrongOneThenChangesIt() throws Exception {
        signIn();
        MainActivity main = openDrawer(R.id.nav_profile);
        click(main, R.id.change_password);
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class, nextStarted(main)).setup().get();
        ((EditText) screen.findViewById(R.id.ed_old_password)).setText("guess12");
        ((EditText) screen.findViewById(R.id.ed_new_password)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.ed_confirm_password)).setText("newpass1");
        click(screen, R.id.submit);
        // The wrong current password gets the server's message as a toast, and the screen stays
        // open for a second try.
        waitUntil(() -> "Current password is incorrect".equals(toast()));
        ((EditText) screen.findViewById(R.id.ed_old_password)).setText("secret12");
        click(screen, R.id.submit);
        waitUntil(screen::isFinishing);
        assertEquals("Password changed", toast());
        // optString turns a boolean or string success into "true", so the login with the new
        // password is checked either way.
        assertEquals("true", logIn("newpass1").optString("success"));
    }

    @Test
    public void settingsSwitchPrivacyAndDeleteAccount() throws Exception {
        signIn();
        // Starting from "1" means one tap of the switch must turn it to "0".
        putSession("push_status", "1");
        MainActivity main = openDrawer(R.id.nav_settings);
        click(main, R.id.notification_toggle);
        waitUntil(() -> session("push_status").equals("0"));
        assertEquals("0", logIn("secret12").getString("push_status"));

        click(main, R.id.privacy);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, nextStarted(main)).setup().get();
        waitUntil(() -> text(privacy, R.id.content_details).contains("We do not sell them."));

        askToDelete(main);
        waitUntil(() -> "Account deleted".equals(toast()));
        // After the delete is answered, the app leaves for Login.
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("No account with this email", logIn("secret12").getString("error_messages"));
    }

    @Test
    public void settingsLeftBeforeDeleteAccountIsAnsweredTouchesNothing() throws Exception {
        signIn();
        MainActivity main = openDrawer(R.id.nav_settings);
        // The stored token is replaced after the screen has loaded, so the requests below carry a
        // token the server never issued.
        putSession("TOKEN", "ended");
        synchronized (server.backend()) {
            askToDelete(main);
            navigate(main, R.id.nav_settings);
        }
        finishRequests();
        synchronized (server.backend()) { // the delete waits behind the switch's request
            click(main, R.id.notification_toggle);
            askToDelete(main);
            navigate(main, R.id.nav_settings);
        }
        finishRequests();
        // No background thread threw, and the activity was not finished, so late answers to the
        // settings screen that was left changed nothing.
        assertEquals(0, crashes.size());
        assertFalse(main.isFinishing());
    }

    /**
     * Confirms the first dialog, idles the looper so the password dialog appears, then submits it
     * without waiting for the answer.
     */
    private static void askToDelete(MainActivity main) {
        click(main, R.id.delete_account);
        tapYes();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog askPassword = ShadowDialog.getLatestDialog();
        ((EditText) askPassword.findViewById(R.id.delete_password)).setText("secret12");
        askPassword.findViewById(R.id.submit).performClick();
    }

    @Test
    public void settingsShowsServerMessageWhenSessionEnded() throws Exception {
        signIn();
        MainActivity main = openDrawer(R.id.nav_settings);
        // Logging out with the stored token ends the session on the server while the app still
        // holds it.
        post("logout", new JSONObject());
        click(main, R.id.notification_toggle);
        waitUntil(() -> "Session expired. Please log in again.".equals(toast()));
        assertEquals(Login.class.getName(), nextStarted(main).getComponent().getClassName());
        // The Login screen was started and login_type cleared, as showError does for codes that
        // end the session.
        assertTrue(session("login_type").isEmpty());
    }

    @Test
    public void profileSaveThatCannotReachTheServerSaysSo() throws Exception {
        signIn();
        MainActivity main = openDrawer(R.id.nav_profile);
        waitUntil(() -> text(main, R.id.txt_f_name).equals("Demo User"));
        // The first tap enters edit mode and the second saves.
        click(main, R.id.profile_edit_btn);
        // Nothing answers on port 1 of the loopback address, so the save fails and the alert shows
        // the timeout text.
        System.setProperty("app.server", "http://127.0.0.1:1");
        click(main, R.id.profile_edit_btn);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.con_timeout),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
