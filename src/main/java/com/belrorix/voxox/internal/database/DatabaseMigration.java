package com.belrorix.voxox.internal.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.SessionManager2;

public class DatabaseMigration {

    enum SchemaVersion {
/* 00 */        PRE_RELEASE_0,
/* 01 */        PRE_RELEASE_1,
/* 02 */        BASE,
/* 03 */        UNUSED_3,
/* 04 */        ADD_TRANSLATION,
/* 05 */        UPDATE_PN_SCHEMA_ADD_GM,
/* 06 */        GM_SUPPORT,
/* 07 */        GM_COLOR_SUPPORT

        // NOTE:  the ordinal is the database version, so new entries go at the end

    }

    /**
     * GM_COLOR_SUPPORT has ordinal 7, so this is 7. A new entry at the end raises the version and
     * needs a matching case in migrate.
     */
    public static final int latestVersion = DatabaseMigration.SchemaVersion.GM_COLOR_SUPPORT.ordinal();

    DatabaseMigration() {
    }

    public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion indexes the enum directly, so it must be below values().length. Versions 0,
        // 1, 3 and 7 reach default and nothing is applied.
        SchemaVersion schemaVersion = SchemaVersion.values()[oldVersion];
        // Each case falls through to apply every later upgrade step as well
        switch (schemaVersion) {
            case BASE:
                recreateTranslationTable(db);
                // continue on through (no break) =>
            case ADD_TRANSLATION:
                // Dropping and recreating discards every stored phone_number row and the legacy
                // contact table.
                recreatePhoneNumberTable(db);
                recreateGroupTables(db);
                // continue on through (no break) =>
            case UPDATE_PN_SCHEMA_ADD_GM:
                // After recreateGroupTables the table already has status, so the column is added
                // only for databases that start at this version. The same holds for last_color and
                // color below.
                addStatusColumn(db);
                // Mark that we have upgraded the schema
                markSchemaUpgraded();
                // continue on through (no break) =>
            case GM_SUPPORT:
                // add color support to tables added in GM_SUPPORT
                addColorColumns(db);
                break;
            default:
                break;
        }
    }

    private void recreateTranslationTable(SQLiteDatabase db) {
        db.execSQL(SqlStatements.INSTANCE.dropTranslationTable);
        db.execSQL(SqlStatements.INSTANCE.createTranslationTable);
    }

    private void recreatePhoneNumberTable(SQLiteDatabase db) {
        db.execSQL(SqlStatements.INSTANCE.dropContactTable);
        db.execSQL(SqlStatements.INSTANCE.dropPhoneNumberTable);
        db.execSQL(SqlStatements.INSTANCE.createPhoneNumberTable);
    }

    private void recreateGroupTables(SQLiteDatabase db) {
        db.execSQL(SqlStatements.INSTANCE.dropGroupMessageGroupTable);
        db.execSQL(SqlStatements.INSTANCE.dropGroupMessageMemberTable);
        db.execSQL(SqlStatements.INSTANCE.createGroupMessageGroupTable);
        db.execSQL(SqlStatements.INSTANCE.createGroupMessageMemberTable);
        db.execSQL("ALTER TABLE message ADD COLUMN to_group_id TEXT NULL; ");
        db.execSQL("ALTER TABLE message ADD COLUMN from_user_id INTEGER DEFAULT -1; ");
    }

    private void addStatusColumn(SQLiteDatabase db) {
        addColumnIfMissing(db, "group_message_group", "status", "INTEGER DEFAULT 1");
    }

    private void markSchemaUpgraded() {
        SessionManager2.INSTANCE.updateSession(true);
    }

    private void addColorColumns(SQLiteDatabase db) {
        // add color column to groups table
        addColumnIfMissing(db, "group_message_group", "last_color", "TEXT NULL");
        // add color column to members table
        addColumnIfMissing(db, "group_message_member", "color", "TEXT NULL");
        AccountManager.INSTANCE.refreshCache(db);
    }


    private void addColumnIfMissing(SQLiteDatabase db, String table, String col, String typeName) {
        // Column doesn't exist, so add it
        if (!columnExists(db, table, col)) {
            String altStmt = "ALTER TABLE " + table + " ADD COLUMN " + col + " " + typeName + ";";
            db.execSQL(altStmt);
        }
    }

    /**
     * Probes by selecting the column. SQLite rejects an unknown column with SQLiteException, which
     * counts as false; a null cursor leaves the result true. Names are concatenated into the SQL,
     * and callers pass fixed literals.
     */
    private boolean columnExists(SQLiteDatabase db, String table, String colName) {
        boolean exists = true;
        String qStmt = "SELECT "+colName+" FROM "+table;
        // Does the column exist for test table?
        try {
            Cursor cursor = db.rawQuery(qStmt, null);
            if (cursor != null) {
                exists = (cursor.getColumnIndex(colName) >= 0);
                cursor.close();
            }
        } catch (SQLiteException e) {
            exists = false;
        }
        return exists;
    }
}
