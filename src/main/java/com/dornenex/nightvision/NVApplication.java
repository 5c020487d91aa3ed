/*
 * Sets up process-wide state when the app starts: a static application context, Universal Image
 * Loader with its default configuration, and a count of resumed activities kept by lifecycle
 * callbacks. Other code reads these through the static getters, whose values hold only after
 * onCreate has run.
 */
package com.dornenex.nightvision;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class NVApplication extends Application {

    /**
     * Action of the local broadcast that asks MainActivity to show an interstitial.
     */
    public static final String SHOW_AD = "com.dornenex.nightvision.SHOW_AD";

    /**
     * The application context, set in onCreate; it is null before that.
     */
    private static Context context;
    /**
     * Raised in each onActivityResumed and lowered in each onActivityPaused, so it counts the
     * activities between those two callbacks.
     */
    private static int resumedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        resumedActivities = 0;
        // The loader has to be initialised here, before any displayImage call such as
        // GalleryActivity's.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivities++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Returns the application context, not an activity context, so it lives as long as the
     * process.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * True while at least one of the app's activities is resumed.
     */
    public static boolean isAnyActivityVisible() {
        return resumedActivities > 0;
    }
}
