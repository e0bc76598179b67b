package com.csipsimple.a;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for CSipSimple's call filters under their obfuscated name (not served): the status code
 * an account's filters answer a number with automatically. The stand-in keeps no filters, so no
 * number is answered automatically (-1).
 */
public final class b_2 {
    private b_2() {
    }

    public static int a(Context context, int accountId, String number, Bundle extraHeaders) {
        return -1;
    }
}
