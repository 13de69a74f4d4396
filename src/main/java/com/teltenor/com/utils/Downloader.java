package com.teltenor.com.utils;

import android.content.Context;

public class Downloader {
    public static void download(Context context, String adminVideoId) {
    }

    public static void downloadDeleted(Context context, String adminVideoId) {
    }
}
