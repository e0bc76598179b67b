package com.belrorix.voxox.messages;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

/**
 * Small helpers for driving the screens: menu items, and waiting for loaders and tasks.
 */
final class Screens {
    private Screens() {
    }

    /** An ActionBarSherlock menu item as the action bar hands it over: only its id is read. */
    static MenuItem menuItem(final int id) {
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("getItemId".equals(method.getName())) {
                            return id;
                        }
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) {
                            return false;
                        }
                        if (type == int.class) {
                            return 0;
                        }
                        return type.isInstance(proxy) ? proxy : null;
                    }
                });
    }

    /** Runs the main looper until the condition holds (background loaders and tasks included). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
