package android.support.a;

import android.app.Application;

/**
 * Stand-in for the obfuscated Application base class of the support library (a MultiDexApplication
 * in the original build). On this host all classes sit in one dex, so it is a plain Application.
 */
public class b_2 extends Application {
}
