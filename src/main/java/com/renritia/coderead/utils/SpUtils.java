/*
 * Keeps typed values in one private preferences file behind a shared instance, and every typed
 * getter and setter goes through read and save. Setters that take no lifetime pass 0, so those
 * values never expire. getInt and getBoolean parse the stored text back into their type.
 */
package com.renritia.coderead.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 偏好存储工具类
 * Each value is kept as an SpSaveModel in JSON: the value as text, its lifetime in seconds
 * (saveTime, 0 or less = never expires) and the time it was written. A value past its lifetime
 * reads as absent and is removed.
 */
public class SpUtils {
    private static final String SP_NAME = "sp_data";
    private static SpUtils instance;

    private final Context context;
    private final SharedPreferences sp;
    private final Gson gson = new Gson();

    private SpUtils(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SpUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is made only when none exists or the application context differs. Callers
        // passing any activity therefore share one preferences handle.
        if (instance == null || instance.context != app) {
            instance = new SpUtils(app);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        String value = read(key);
        return value == null ? defValue : value;
    }

    public int getInt(String key, int defValue) {
        String value = read(key);
        // A stored value that is not an integer, such as text written by setString under the same
        // key, makes parseInt throw NumberFormatException.
        return value == null ? defValue : Integer.parseInt(value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = read(key);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public void setString(String key, String value) {
        save(key, value, 0);
    }

    public void setString(String key, String value, int saveTime) {
        save(key, value, saveTime);
    }

    public void setInt(String key, int value) {
        save(key, String.valueOf(value), 0);
    }

    public void setInt(String key, int value, int saveTime) {
        save(key, String.valueOf(value), saveTime);
    }

    public void setBoolean(String key, boolean value) {
        save(key, String.valueOf(value), 0);
    }

    public void remove(String key) {
        // commit writes synchronously on the calling thread, so a read right afterwards no longer
        // finds the key.
        sp.edit().remove(key).commit();
    }

    private void save(String key, String value, int saveTime) {
        SpSaveModel<String> model = new SpSaveModel<>(saveTime, value, System.currentTimeMillis());
        // Each save overwrites the key and resets its write time, so rewriting a value restarts
        // its lifetime.
        sp.edit().putString(key, gson.toJson(model)).commit();
    }

    private String read(String key) {
        String json = sp.getString(key, null);
        if (json == null) {
            return null;
        }
        // Expiry is checked only here, when the key is read. For example, saveTime 60 written at
        // 1,000,000 ms reads as absent once the current time passes 1,060,000 ms. Until then the
        // entry stays in the file.
        SpSaveModel<String> model = gson.fromJson(json, new TypeToken<SpSaveModel<String>>() {
        }.getType());
        // 已过期：按不存在处理并删除
        if (model.getSaveTime() > 0
                && System.currentTimeMillis() - model.getCurrentTime() > model.getSaveTime() * 1000L) {
            remove(key);
            return null;
        }
        return model.getValue();
    }
}
