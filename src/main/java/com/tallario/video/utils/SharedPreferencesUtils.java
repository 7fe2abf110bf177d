/*
 * Reads and writes values in one private SharedPreferences file, which every method here shares,
 * so callers pass only a Context and a key. Each setter opens an editor, writes one value and
 * commits it. Each getter returns the caller's default when the Context is null or the key is
 * missing; the two-argument overloads use 0, false or null as that default. String lists are
 * stored as JSON array text under a single key and read back as a JSONArray. A helper clears the
 * keys that record an in-progress download.
 */
package com.tallario.video.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SharedPreferencesUtils {

    /**
     * commit() writes synchronously on the calling thread, so the value is on disk when this
     * returns. Its success result is not checked.
     */
    public static void saveInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Removing a key that is not present leaves the file unchanged, and a null Context makes this
     * a no-op.
     */
    public static void remove(Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static void saveString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void saveLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Returns a boxed Boolean, which the two-argument overload unboxes. The result is never null,
     * because every path yields either the stored value or the primitive default.
     */
    public static Boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * A null default is allowed, and the two-argument overload passes one, so callers must handle
     * null when the key is absent.
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString(key, defaultValue);
        }
        return defaultValue;
    }


    public static int getInt(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * Serializes the list with JSONArray, so the list a, b is stored as the text ["a","b"]. Unlike
     * the other setters this uses apply(), which updates memory at once and writes to disk in the
     * background.
     */
    public static void saveArrayList(Context context, String key, List<String> list) {
        if (context == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray(list);
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, jsonArray.toString());
            editor.apply();
        }
    }

    /**
     * Returns null in three cases: a null Context, no string under the key, or text that is not a
     * JSON array, whose parse error is only printed. A non-string value stored under the same key
     * makes getString throw ClassCastException, which is not caught here.
     */
    public static JSONArray getArrayList(Context context, String key) {
        JSONArray jsonArray = null;
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("ndvideo", Context.MODE_PRIVATE);
        if (sp != null) {
            try {
                String jsonString = sp.getString(key, null);
                if (null != jsonString) {
                    jsonArray = new JSONArray(jsonString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Each remove commits on its own, so this makes five separate synchronous writes; a null
     * Context skips them all.
     */
    public static void cleanDownloadRecord(Context context) {
        SharedPreferencesUtils.remove(context, DownloadInfo.STARTPOS);
        SharedPreferencesUtils.remove(context, DownloadInfo.ENDPOS);
        SharedPreferencesUtils.remove(context, DownloadInfo.COMPLETESIZE);
        SharedPreferencesUtils.remove(context, DownloadInfo.DOWNLOAD_FILENAME);
        SharedPreferencesUtils.remove(context, "CHECK_VERSION_WARM_TIME");
    }


}
