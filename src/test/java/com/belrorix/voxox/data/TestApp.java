package com.belrorix.voxox.data;

import com.belrorix.voxox.internal.VoxoxApp;

import java.lang.reflect.Field;

/**
 * The app's Application for the data tests: it registers itself as VoxoxApp's instance but starts
 * none of the app's services.
 */
public class TestApp extends VoxoxApp {

    @Override
    public void onCreate() {
    }

    /**
     * The database helper is a static singleton built on the Application of the first test; each
     * test gets a fresh one on its own Application.
     */
    static void resetDatabaseHelper() throws Exception {
        Field field = Class.forName("com.belrorix.voxox.internal.database.DatabaseHelper").getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
