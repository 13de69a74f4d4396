/*
 * Checks the Login launcher. Without a stored login_type it shows the form, and with one it starts
 * MainActivity and finishes. Logging in first rejects an empty password on the screen, then shows
 * the server's refusal without storing a token, and finally stores the session and opens
 * MainActivity.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Start and log in. */
public class LoginTest extends AppTest {

    @Test
    public void launcherShowsLoginWithoutSession() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertNotNull(login.findViewById(R.id.ed_email));
        assertEquals("Log in", text(login, R.id.login));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void launcherOpensMainWithStoredSession() {
        putSession("login_type", "manual");
        // setup runs the activity up to resume, which is where the stored login_type sends it on.
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        Intent next = nextStarted(controller.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void logInStoresSessionAndWrongPasswordShowsServerMessage() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.ed_email)).setText("demo@example.com");
        click(login, R.id.login);
        // An empty password is caught on the screen: the error goes on its layout and no request
        // is sent.
        assertEquals(login.getString(R.string.required_field), ((TextInputLayout) login.findViewById(R.id.layout_password)).getError());

        ((EditText) login.findViewById(R.id.ed_password)).setText("wrong-password");
        click(login, R.id.login);
        // The login request answers in the background, so the toast appears only after waiting.
        waitUntil(() -> toast() != null);
        assertEquals("Incorrect password", toast());
        // A refused login leaves the stored token empty.
        assertTrue(session("TOKEN").isEmpty());

        ((EditText) login.findViewById(R.id.ed_password)).setText("secret12");
        click(login, R.id.login);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("1", session("ID"));
        assertEquals("manual", session("login_type"));
        // The stored ID and TOKEN are accepted by the server's home call, so the session Login
        // wrote can be used.
        assertEquals("true", post("home", new JSONObject()).optString("success"));
    }
}
