/*
 * Wraps android.util.Log with a per-instance tag, "Logger" until setTag; debug is one static
 * switch, so setting it anywhere affects every instance.
 */
package cn.com.pelnofen.facelib;

import android.util.Log;

/**
 * Logs under one tag per class. d() logs only while debug is on (AraFaceAuthLib.setDebug sets
 * it); e() always logs.
 */
public class Logger {
    public static boolean debug = false;

    private String tag = Logger.class.getSimpleName();

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
