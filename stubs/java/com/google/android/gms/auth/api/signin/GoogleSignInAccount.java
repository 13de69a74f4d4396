// Stand-in for play-services' GoogleSignInAccount.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike play-services' class, this stub has no getIdToken or getServerAuthCode.
 */
public class GoogleSignInAccount {
    private final String displayName;
    private final String email;
    private final String id;
    private final Uri photoUrl;

    GoogleSignInAccount(String displayName, String email, String id, Uri photoUrl) {
        this.displayName = displayName;
        this.email = email;
        this.id = id;
        this.photoUrl = photoUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
