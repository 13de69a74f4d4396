// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers with the stand-in account (system properties fb.name, fb.email, fb.id).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static final String TAG = GraphRequest.class.getSimpleName();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main looper, as the SDK's callbacks come. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The SDK sends this request to the Graph API. This stub ignores the parameters
                // and answers with an id taken from the token, or else from system properties,
                // plus a name and email from properties.
                JSONObject me = new JSONObject();
                try {
                    me.put("id", accessToken != null ? accessToken.getUserId() : System.getProperty("fb.id", "fb-1001"));
                    me.put("name", System.getProperty("fb.name", "Facebook User"));
                    me.put("email", System.getProperty("fb.email", "facebook.user@example.com"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
