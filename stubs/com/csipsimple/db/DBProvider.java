package com.csipsimple.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.csipsimple.api.SipProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for CSipSimple's database provider (not served), authority com.csipsimple.db: the call
 * log (com.csipsimple.api.f), the SIP accounts and their registration status (SipProfile.a, .d).
 * The status of an account is set by the stand-in SipService when it registers it.
 */
public class DBProvider extends ContentProvider {
    static final String AUTHORITY = "com.csipsimple.db";
    private static final int CALLLOGS = 1, CALLLOG = 2, ACCOUNTS = 3, ACCOUNT = 4, STATUS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "calllogs", CALLLOGS);
        MATCHER.addURI(AUTHORITY, "calllogs/#", CALLLOG);
        MATCHER.addURI(AUTHORITY, "accounts", ACCOUNTS);
        MATCHER.addURI(AUTHORITY, "accounts/#", ACCOUNT);
        MATCHER.addURI(AUTHORITY, "accounts_status/#", STATUS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private static String table(int match) {
        switch (match) {
            case CALLLOGS:
            case CALLLOG:
                return "calllogs";
            case ACCOUNTS:
            case ACCOUNT:
                return "accounts";
            case STATUS:
                return "accounts_status";
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

    /** Adds "_id/id = ?" for a URI that names one row. */
    private static String where(Uri uri, int match, String selection, String[] args, List<String> outArgs) {
        if (args != null) {
            outArgs.addAll(Arrays.asList(args));
        }
        if (match == CALLLOG || match == ACCOUNT || match == STATUS) {
            outArgs.add(uri.getLastPathSegment());
            String idWhere = (match == CALLLOG ? "_id" : "id") + " = ?";
            return TextUtils.isEmpty(selection) ? idWhere : "(" + selection + ") AND " + idWhere;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        List<String> args = new ArrayList<>();
        String sel = where(uri, match, selection, selectionArgs, args);
        Cursor c = helper.getReadableDatabase().query(table(match), projection, sel,
                args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        long id = helper.getWritableDatabase().insertWithOnConflict(table(match), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(match == STATUS ? SipProfile.d
                : Uri.parse("content://" + AUTHORITY + "/" + table(match)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        List<String> args = new ArrayList<>();
        String sel = where(uri, match, selection, selectionArgs, args);
        int n = helper.getWritableDatabase().update(table(match), values, sel, args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        List<String> args = new ArrayList<>();
        String sel = where(uri, match, selection, selectionArgs, args);
        int n = helper.getWritableDatabase().delete(table(match), sel, args.toArray(new String[0]));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given, where CSipSimple's DBProvider returns a type for each of its
        // URIs.
        return null;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "csipsimple.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER, new INTEGER, name TEXT, numberlabel TEXT, numbertype INTEGER,"
                    + " account_id INTEGER, status_code INTEGER, status_text TEXT, call_voxox_uid_text TEXT)");
            db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER, priority INTEGER,"
                    + " transport INTEGER, display_name TEXT, acc_id TEXT, reg_uri TEXT, realm TEXT, username TEXT,"
                    + " data TEXT, proxy TEXT, publish_enabled INTEGER, rfc5626_instance_id TEXT, sip_stun_use INTEGER,"
                    + " media_stun_use INTEGER, stun_cfg_use INTEGER, turn_cfg_use INTEGER, turn_cfg_server TEXT,"
                    + " turn_cfg_user TEXT, turn_cfg_password TEXT)");
            // Status rows are stored in the database here, so they outlive the process, where
            // CSipSimple's DBProvider keeps account status in memory only.
            db.execSQL("CREATE TABLE accounts_status (id INTEGER PRIMARY KEY, active INTEGER, status_code INTEGER,"
                    + " status_text TEXT)");
        }

        /**
         * Nothing is migrated on a version change, where CSipSimple's helper alters its tables
         * step by step.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
