/*
 * Wraps one private SharedPreferences file, chosen by name, for reading and writing boolean flags.
 */
package com.valrovan.official.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper
{
    private SharedPreferences mPreferences;

    public PreferencesHelper(Context context, String name)
    {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue)
    {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value)
    {
        // apply updates memory at once and writes to disk in the background, so an immediate
        // getBoolean already sees the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
