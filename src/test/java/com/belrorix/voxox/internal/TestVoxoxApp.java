/*
 * Hooks into Robolectric's per-test lifecycle so that, before every test method, a contacts
 * provider answers queries to the ContactsContract authority, while the rest of the app runs
 * unchanged.
 */
package com.belrorix.voxox.internal;

import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app's Application under Robolectric, which takes it by its name (Test and the manifest's
 * application) for every test and for the start command: VoxoxApp as it is, with the phone's
 * address book (the stand-in in stubs/) registered before each test, as a phone has it beside the app.
 */
public class TestVoxoxApp extends VoxoxApp implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        // Registered in beforeTest so the provider is in place before the test body makes any
        // contacts query.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
