package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J1 start. */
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
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        Intent next = nextStarted(controller.get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
