package com.teltenor.com.utils;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a URL from the server and returns the reply as a JSONObject, or null when it is empty.
 */
public class GetHelper {
    private Context context;

    public GetHelper(Context context) {
        this.context = context;
    }

    public JSONObject run(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URLUtils.url(url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return PostHelper.read(connection);
    }
}
