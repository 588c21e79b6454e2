/*
 * Each instance wraps one private preferences file. Reads give an empty string or false for a
 * missing key, and writes commit before returning.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Key-value storage in the SharedPreferences of the given name.
 */
public class LocalStorage {
    private SharedPreferences preferences;

    public LocalStorage(Context context, String name)
    {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String readString(String key)
    {
        return preferences.getString(key, "");
    }

    public boolean readBoolean(String key)
    {
        return preferences.getBoolean(key, false);
    }

    public void writeString(String key, String value)
    {
        // Because a missing key reads as empty, storing an empty string can't be told apart from
        // never storing one.
        preferences.edit().putString(key, value).commit();
    }

    public void writeBoolean(String key, boolean value)
    {
        preferences.edit().putBoolean(key, value).commit();
    }

    public Map<String, ?> getAll()
    {
        return preferences.getAll();
    }
}
