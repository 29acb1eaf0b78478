package com.e_i.presse;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's SharedPreferences: each stored value is kept as JSON under its key.
 */
public class Preferences {

    private final SharedPreferences sharedPreferences;
    private final Gson gson = new Gson();

    public Preferences(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /** The value stored under the key, null when there is none. */
    public <T> T load(String key, Type type) {
        String json = sharedPreferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    /** Stores the value under the key; null removes it. */
    public void save(String key, Object value) {
        if (value == null) {
            sharedPreferences.edit().remove(key).apply();
        } else {
            sharedPreferences.edit().putString(key, gson.toJson(value)).apply();
        }
    }
}
