package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app info of the running game: the extras of the intents dispatched to it, by key. save and
 * restore keep it as JSON in the one preference store; clear empties both.
 */
public class TaskStore {
    private static final String KEY_TASKS = "dbt_task_store";
    private static final TaskStore instance = new TaskStore();

    private final Map<String, Object> tasks = new HashMap<>();

    public static TaskStore getInstance() {
        return instance;
    }

    public synchronized void save(Context context) {
        PreferenceHelper.getInstance().putString(context, KEY_TASKS, getUser());
    }

    /**
     * Stored entries are added to those already held; a held entry keeps its value.
     */
    public synchronized void restore(Context context) {
        for (Map.Entry<String, Object> entry : getMap(PreferenceHelper.getInstance().getString(context, KEY_TASKS, "")).entrySet()) {
            if (!tasks.containsKey(entry.getKey())) {
                tasks.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public synchronized void clear(Context context) {
        tasks.clear();
        ShellUtils.getInstance().removeShared(context, KEY_TASKS);
    }

    public synchronized void removeTask(String key) {
        tasks.remove(key);
    }

    public synchronized void handleIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            tasks.put(key, extras.get(key));
        }
    }

    /**
     * The entries of a JSON object; an empty map for anything else.
     */
    public Map<String, Object> getMap(String json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            Logger.LogD("TaskStore", "not a JSON object: " + json);
        }
        return map;
    }

    /**
     * The app info as a JSON object.
     */
    public synchronized String getUser() {
        return new JSONObject(tasks).toString();
    }
}
