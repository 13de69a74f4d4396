/*
 * Checks the app's own PostHelper against the test server. A home request with the signed-in
 * user's id, token and sub-profile succeeds with banners and sections. The same body with a wrong
 * token is refused with error code 104.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltenor.com.utils.PostHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's PostHelper reaches the server replacement through the app.server setting. */
public class ServerTest extends AppTest {

    @Test
    public void homeAnswersAndWrongTokenIsRefused() throws Exception {
        JSONObject user = signIn();
        PostHelper postHelper = new PostHelper(RuntimeEnvironment.getApplication());
        JSONObject body = new JSONObject().put("id", user.getString("id")).put("token", user.getString("token"))
                .put("sub_profile_id", user.getString("sub_profile_id"));
        JSONObject home = postHelper.Post("https://panel.example/userApi/home", body.toString());
        // The success flag is read as text, so the check holds whether the server sends it as a
        // string or a boolean.
        assertEquals("true", home.optString("success"));
        assertTrue(home.optJSONObject("banner").optJSONArray("list").length() > 0);
        assertTrue(home.optJSONArray("data").length() > 0);

        // body.put changes the same object, so only the token differs from the first request.
        JSONObject refused = postHelper.Post("https://panel.example/userApi/home", body.put("token", "wrong").toString());
        assertEquals("false", refused.optString("success"));
        assertEquals(104, refused.optInt("error_code"));
    }
}
