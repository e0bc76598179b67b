/*
 * An Application whose onCreate is left empty, so none of the parent's start-up runs; tests do
 * that setup themselves.
 */
package com.belrorix.voxox;

import com.belrorix.voxox.internal.TestVoxoxApp;

/**
 * The app's Application for the data and messaging tests: it registers itself as VoxoxApp's
 * instance but starts none of the app's services; the address book is there as in TestVoxoxApp.
 */
public class TestApp extends TestVoxoxApp {

    @Override
    public void onCreate() {
    }
}
