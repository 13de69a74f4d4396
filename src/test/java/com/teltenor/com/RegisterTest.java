/*
 * Fills in Register under Robolectric and checks that each sign-up route reaches the test server:
 * email with a picked picture, email with a picture that has no file path, Google and Facebook.
 * Each test waits for MainActivity to be started and then reads the stored session's user back
 * with storedUser, so a sign-up counts only once the server knows that user.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.teltenor.com.ui.activities.MainActivity;
import com.teltenor.com.ui.activities.Register;
import com.teltenor.com.utils.GetHelper;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign up, by email, Google and Facebook. */
public class RegisterTest extends AppTest {

    /**
     * Waits until the activity starts another screen, then requires that screen to be
     * MainActivity.
     */
    private static void waitForMain(Activity activity) throws Exception {
        // The one-slot array lets the lambda keep the intent it saw.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    /** The user of the stored session, as the server knows it. */
    private static JSONObject storedUser(Activity activity) throws Exception {
        // The id and token come from the stored session, so this fails if sign-up saved a wrong
        // session.
        return new GetHelper(activity).run("https://api.example/userApi/userDetails?id=" + session("ID") + "&token=" + session("TOKEN"));
    }

    @Test
    public void signUpRefusesBadEmailThenPostsWithPicture() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) register.findViewById(R.id.ed_first_name)).setText("Ann Lee");
        ((EditText) register.findViewById(R.id.ed_email)).setText("ann@");
        ((EditText) register.findViewById(R.id.ed_phone)).setText("5550111");
        ((EditText) register.findViewById(R.id.ed_password)).setText("annpass1");
        click(register, R.id.register);
        // A bad email gets the Required field error and no screen is started.
        assertEquals("Required field", ((TextInputLayout) register.findViewById(R.id.layout_email)).getError());
        assertNull(nextStarted(register));

        // The gallery answers a content Uri whose DATA column names a real image file.
        click(register, R.id.profile_image);
        pickPicture(register, Uri.parse("content://test.gallery/images/7"), new File("stubs/server/images/blue.png").getAbsolutePath());

        ((EditText) register.findViewById(R.id.ed_email)).setText("ann@example.com");
        // With a valid email the same form now posts, and the picked picture must end up under
        // /uploads/ on the server.
        click(register, R.id.register);
        waitForMain(register);
        assertEquals("manual", session("login_type"));
        JSONObject user = storedUser(register);
        assertEquals("ann@example.com", user.getString("email"));
        assertTrue(user.getString("picture").contains("/uploads/"));
    }

    @Test
    public void signUpWithAPictureThatHasNoFilePath() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        ((EditText) register.findViewById(R.id.ed_first_name)).setText("Bo Park");
        ((EditText) register.findViewById(R.id.ed_email)).setText("bo@example.com");
        ((EditText) register.findViewById(R.id.ed_phone)).setText("5550112");
        ((EditText) register.findViewById(R.id.ed_password)).setText("bopass12");
        // The gallery's provider leaves the DATA column empty.
        click(register, R.id.profile_image);
        // Passing null leaves the provider with no path, and sign-up must still go through.
        pickPicture(register, Uri.parse("content://test.gallery/images/9"), null);

        click(register, R.id.register);
        waitForMain(register);
        assertEquals("bo@example.com", storedUser(register).getString("email"));
    }

    @Test
    public void googleSignInReachesServer() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        click(register, R.id.btn_google_sign);
        Intent signIn = nextStarted(register);
        // The started intent is returned as its own result with RESULT_OK, and the server must
        // then know the Google user's email.
        shadowOf(register).receiveResult(signIn, Activity.RESULT_OK, signIn);
        waitForMain(register);
        assertEquals("google.user@example.com", storedUser(register).getString("email"));
    }

    @Test
    public void facebookSignInReachesServer() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        // The Facebook button reaches MainActivity with no result step, unlike Google.
        click(register, R.id.btn_facebook);
        waitForMain(register);
        assertEquals("facebook", session("login_type"));
        assertEquals("facebook.user@example.com", storedUser(register).getString("email"));
    }
}
