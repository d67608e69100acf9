/*
 * Process-wide wrapper around one private SharedPreferences file, with typed put and get methods.
 * edit() lazily creates the single instance, but mSharedPref is set only by init. So init(Context)
 * must run before any put, get or clean, or those calls hit a null reference. Each put writes
 * through a fresh editor with apply() and returns the wrapper for chaining.
 */
package com.quavemex.paopaoxiong.config;

import android.content.Context;
import android.content.SharedPreferences;

public class XvSharedPref {
    /**
     * Appended to the file name: raising it to 2 switches to global_sharedpref_file2 and leaves
     * values in the old file behind.
     */
    private final static int SHAREFILE_VERSION = 1;
    private final static String SHAREFILE_NAME = "global_sharedpref_file";
    private SharedPreferences mSharedPref;
    private Context mContext;

    private static XvSharedPref sInstance;

    public void init(Context context) {
        mContext = context;
        mSharedPref = mContext.getSharedPreferences(SHAREFILE_NAME + SHAREFILE_VERSION, Context.MODE_PRIVATE);
    }

    private XvSharedPref() {
    }

    /**
     * Returns this wrapper, not a SharedPreferences.Editor.
     */
    public static synchronized XvSharedPref edit() {
        if (sInstance == null) {
            sInstance = new XvSharedPref();
        }
        return sInstance;
    }

    /**
     * put String键值对
     */
    public XvSharedPref put(final String key, final String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        mSharedPref.edit().putString(key, value).apply();
        return this;
    }

    /**
     * get String键值对
     */
    public String getString(final String key, final String defaultValue) {
        return mSharedPref.getString(key, defaultValue);
    }

    /**
     * put int键值对
     */
    public XvSharedPref put(final String key, final int value) {
        mSharedPref.edit().putInt(key, value).apply();
        return this;
    }

    /**
     * get int键值对
     */
    public int getInt(final String key, final int defaultValue) {
        return mSharedPref.getInt(key, defaultValue);
    }

    /**
     * put float键值对
     */
    public XvSharedPref put(final String key, final float value) {
        mSharedPref.edit().putFloat(key, value).apply();
        return this;
    }

    /**
     * get float键值对
     */
    public float getFloat(final String key, final float defaultValue) {
        return mSharedPref.getFloat(key, defaultValue);
    }

    public XvSharedPref put(final String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).apply();
        return this;
    }

    /**
     * get boolean键值对
     */
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return mSharedPref.getBoolean(key, defaultValue);
    }

    public void clean() {
        // commit() blocks until the file is written, unlike the apply() used by every put.
        mSharedPref.edit().clear().commit();
    }

}
