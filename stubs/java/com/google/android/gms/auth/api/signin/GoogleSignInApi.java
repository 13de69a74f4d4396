// Stand-in for play-services' GoogleSignInApi: the sign-in intent carries the stand-in account (system properties google.name, google.email, google.id, google.photo).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * In play-services GoogleSignInApi is an interface, not an instantiable class.
 */
public class GoogleSignInApi {
    static final String ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_NAME = "displayName";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_ID = "id";
    static final String EXTRA_PHOTO = "photoUrl";

    public GoogleSignInApi() {
    }

    /** The signed-in account rides along; handing this intent back as the result completes the sign-in. */
    public Intent getSignInIntent(GoogleApiClient client) {
        // The client is ignored, whereas play-services builds the sign-in intent from the options
        // configured on it.
        Intent intent = new Intent(ACTION);
        intent.putExtra(EXTRA_NAME, System.getProperty("google.name", "Google User"));
        intent.putExtra(EXTRA_EMAIL, System.getProperty("google.email", "google.user@example.com"));
        intent.putExtra(EXTRA_ID, System.getProperty("google.id", "g-1001"));
        intent.putExtra(EXTRA_PHOTO, System.getProperty("google.photo"));
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra(EXTRA_PHOTO);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_NAME),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID), photo == null ? null : Uri.parse(photo)));
    }
}
