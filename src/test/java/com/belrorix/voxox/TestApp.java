package com.belrorix.voxox;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * The app's Application for the data and messaging tests: it registers itself as VoxoxApp's
 * instance but starts none of the app's services.
 */
public class TestApp extends VoxoxApp {

    @Override
    public void onCreate() {
    }
}
