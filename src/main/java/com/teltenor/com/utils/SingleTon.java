package com.teltenor.com.utils;

/**
 * App-wide values. GCMKey is the push token; it stays "" while no push service hands one in.
 */
public class SingleTon {
    private static SingleTon instance;
    public String GCMKey = "";

    public static SingleTon getInstance() {
        if (instance == null) {
            instance = new SingleTon();
        }
        return instance;
    }
}
