/*
 * Posts a JSON body to a server URL and parses the reply into a JSONObject, and GetHelper reuses
 * read for its GET replies. Each URL passes through URLUtils.url, so the "app.server" setting can
 * send it to another host.
 */
package com.teltenor.com.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON body to the server and returns the reply as a JSONObject, or null when the reply
 * is empty.
 */
public class PostHelper {
    private Context context;

    public PostHelper(Context context) {
        this.context = context;
    }

    public JSONObject Post(String url, String json) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URLUtils.url(url)).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body must be written and closed before read calls getResponseCode, which completes
        // the request.
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    /** Reads the reply of a connection, error replies included, as JSON. */
    static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
        // For a status of 400 or more getInputStream would throw, so the error stream is read
        // instead and a refusal's JSON body reaches the caller.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        // Trimming makes a whitespace-only reply count as empty, and any text that is not a JSON
        // object throws JSONException.
        String reply = body.toString("UTF-8").trim();
        return reply.isEmpty() ? null : new JSONObject(reply);
    }
}
