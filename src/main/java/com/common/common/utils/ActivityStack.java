/*
 * A lifecycle-callback registry that keeps the application's live activities in a list ordered by
 * last resume. onActivityCreated appends each new activity, onActivityResumed moves it to the end,
 * and onActivityDestroyed drops it. The list is guarded by the instance lock, and readers get
 * copies of it.
 */
package com.common.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities of the application, the last resumed one on top. It sees the activities
 * created after its first getInstance for that application.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    /**
     * One instance per application; asking for another application replaces it.
     */
    private static ActivityStack instance;

    private final Application application;
    private final List<Activity> activities = new ArrayList<>();
    private boolean started = false;

    private ActivityStack(Application application) {
        this.application = application;
    }

    public static synchronized ActivityStack getInstance(Application application) {
        // Registration happens when the instance is created, so activities created earlier are
        // never listed.
        if (instance == null || instance.application != application) {
            instance = new ActivityStack(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * True once an activity of the app has been created in this process.
     */
    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized List<Activity> getActivities() {
        // Returns a copy, so callers such as clearStack can finish activities while they iterate.
        return new ArrayList<>(activities);
    }

    public synchronized Activity getTopActivity() {
        // Null when no listed activity is alive.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
        // Stays true after every activity is destroyed.
        started = true;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // Only moves an activity already listed; an unknown one is not added here.
        if (activities.remove(activity)) {
            activities.add(activity);
        }
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
