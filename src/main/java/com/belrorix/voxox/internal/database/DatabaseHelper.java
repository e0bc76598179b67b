/*
 * Owns the app's single SQLite file, creating its seven tables on first open and handing schema
 * upgrades to DatabaseMigration. Other classes in the package reach it through getInstance. Reads
 * go through query, rawQuery and count straight to the readable database, while update, insert and
 * delete hold dbLock around each write. A static closed flag, set by close and cleared by
 * createDatabase, makes query, rawQuery, count, update, insert and delete return null or -1
 * without touching the database. addAllContacts rebuilds phone_number from a contacts cursor, then
 * gives numbers shared by several contacts a common cm_group.
 */
package com.belrorix.voxox.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.internal.ContactManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.utils.PhoneNumbers;

import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * Singleton wrapper over the voxox_db file. Reads never take dbLock; update, insert, delete and
 * addAllContacts take its single permit, so writes through this class run one at a time, in
 * arrival order because the semaphore is fair.
 */
final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance from the application context, so callers never pass a Context.
     */
    private static DatabaseHelper instance;
    /**
     * Static, so one flag covers every reference to the helper; query, rawQuery, count, update,
     * insert and delete check it before opening the database.
     */
    private static boolean closed;

    public final Semaphore dbLock = new Semaphore(1, true);

    private DatabaseHelper(Context context) {
        // The schema version is the ordinal of the last SchemaVersion entry, so adding an entry
        // there is what triggers onUpgrade on existing installs.
        super(context, "voxox_db", null, DatabaseMigration.latestVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file has no version yet, so a fresh install gets each table in its
        // latest form and no migration step runs for it.
        db.execSQL(SqlStatements.INSTANCE.createPhoneNumberTable);
        db.execSQL(SqlStatements.INSTANCE.createMessageTable);
        db.execSQL(SqlStatements.INSTANCE.createRecentCallTable);
        db.execSQL(SqlStatements.INSTANCE.createTranslationTable);
        db.execSQL(SqlStatements.INSTANCE.createGroupMessageGroupTable);
        db.execSQL(SqlStatements.INSTANCE.createGroupMessageMemberTable);
        db.execSQL(SqlStatements.INSTANCE.createFindMeNumberTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseMigration migration = new DatabaseMigration();
        // Existing data is upgraded in place; migrate picks its starting step from oldVersion and
        // falls through every later step.
        migration.migrate(db, oldVersion, newVersion);
    }

    @Override
    public void close() {
        // Set before the real close so later query and write calls return early instead of
        // reopening the database through getReadableDatabase or getWritableDatabase.
        closed = true;
        super.close();
    }

    static DatabaseHelper getInstance() {
        // The first call builds the helper, but the database file is opened only when a read or
        // write first asks for it.
        if (instance == null) {
            instance = new DatabaseHelper(VoxoxApp.getInstance());
        }
        return instance;
    }

    public void createDatabase(Context context) {
        // Clears the flag so the helper's methods work again after close; openOrCreateDatabase
        // opens the same voxox_db file directly through the Context.
        closed = false;
        context.openOrCreateDatabase("voxox_db", Context.MODE_PRIVATE, null);
    }

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                  String groupBy, String having, String orderBy, String limit) {
        // Returns null while closed, so callers must null-check the cursor, and any cursor
        // returned is the caller's to close.
        return closed ? null : getReadableDatabase()
                .query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    Cursor rawQuery(String sql, String[] selectionArgs) {
        return closed ? null : getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    int count(String sql, String[] selectionArgs) {
        if (closed) {
            return -1;
        }
        // longForQuery reads the first column of the first row, so sql should yield one value,
        // such as SELECT COUNT(*) FROM message WHERE read = ?; the long is narrowed to int, and -1
        // means closed.
        long count = DatabaseUtils.longForQuery(getReadableDatabase(), sql, selectionArgs);
        return (int) count;
    }

    int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (closed) {
            return -1;
        }

        // acquire the lock to single thread database writers
        try {
            // An interrupt here is only logged, and the write then goes ahead.
            dbLock.acquire();
        } catch (InterruptedException e) {
            Log.e("Database", "update() : InterruptedException " + e.getMessage());
        }

        int num;
        try {
            // Returns the number of rows changed; the finally block frees the permit even when the
            // update throws, so later writers are not blocked.
            num = getWritableDatabase().update(table, values, whereClause, whereArgs);
        } finally {
            // release the lock for another thread to perform a database transaction
            dbLock.release();
        }

        return num;
    }

    long insert(String table, ContentValues values) {
        if (closed) {
            return -1L;
        }

        // acquire the lock to single thread database writers
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            Log.e("Database", "insert() : InterruptedException " + e.getMessage());
        }

        // Returns the new row id, or -1 when SQLiteDatabase.insert fails, the same value as the
        // closed case.
        long rowId = getWritableDatabase()
                .insert(table, null, values);

        // release the lock for another thread to perform a database transaction
        dbLock.release();

        return rowId;
    }

    int delete(String table, String whereClause, String[] whereArgs) {
        if (closed) {
            return -1;
        }

        // acquire the lock to single thread database writers
        try {
            dbLock.acquire();
        } catch (InterruptedException e) {
            Log.e("Database", "delete() : InterruptedException " + e.getMessage());
        }

        int num;
        try {
            // Returns the number of rows removed; a null whereClause removes every row in the
            // table.
            num = getWritableDatabase()
                    .delete(table, whereClause, whereArgs);
        } finally {
            // release the lock for another thread to perform a database transaction
            dbLock.release();
        }

        return num;
    }

    void addAllContacts(Cursor cpc) {
        // Replaces the whole phone_number table with the rows in cpc, a cursor over the contacts
        // provider's phone data; cpc is not closed here, so the caller keeps ownership.
        SQLiteDatabase db = getWritableDatabase();

        // The table is emptied before the lock and the transaction are taken, so this delete
        // commits on its own even if the refill later fails.
        db.execSQL(SqlStatements.INSTANCE.clearPhoneNumbers);

        try {

            // acquire the lock to single thread database writers
            try {
                dbLock.acquire();
            } catch (InterruptedException e) {
                Log.e("Database", "addAllContacts() : InterruptedException " + e.getMessage());
            }

            // All inserts and the regrouping share this transaction, so they commit together in
            // finally, or are rolled back if anything before setTransactionSuccessful throws.
            db.beginTransaction();

            // A null or empty cursor still commits, which leaves phone_number empty.
            if (cpc != null && cpc.getCount() > 0) {
                int contactIdIndex = cpc.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int displayNameIndex = cpc.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberIndex = cpc.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int typeIndex = cpc.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                int labelIndex = cpc.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);

                if (cpc.moveToFirst()) {
                    // OR IGNORE overrides the table's ON CONFLICT REPLACE, so when one contact
                    // lists the same last-ten-digit number twice the first row is kept and later
                    // ones are skipped.
                    String insert = "INSERT OR IGNORE INTO phone_number (android_id, cm_group, name, number, display_number, label, first_name, last_name, company_name) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";

                    SQLiteStatement insertStmt = db.compileStatement(insert);
                    HashMap<String, String> organizationMap = ContactManager.INSTANCE.getOrganizationMap();

                    while (!cpc.isAfterLast()) {
                        long cid = cpc.getLong(contactIdIndex);
                        String number = cpc.getString(numberIndex);
                        int type = cpc.getInt(typeIndex);
                        String name = cpc.getString(displayNameIndex);

                        // The number column stores the last ten digits for matching and grouping,
                        // while display_number keeps the number as the provider gave it.
                        String last10 = PhoneNumbers.getLast10Digits(number);
                        last10 = last10 != null ? last10 : "";

                        // Display name matched number, leave the last name empty
                        String lastName = last10.equals(PhoneNumbers.getLast10Digits(name)) ? "" : name;

                        // Rows missing either a number or a display name are skipped and never
                        // written.
                        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(name)) {
                            cpc.moveToNext();
                            continue;
                        }

                        // Company names come from a map keyed by the contact id as a string; a
                        // missing entry becomes an empty string because bindString rejects null.
                        String organizationName = organizationMap.get(String.valueOf(cid));
                        if (TextUtils.isEmpty(organizationName)) {
                            organizationName = "";
                        }

                        String phoneLabel = (String) ContactsContract.CommonDataKinds.Phone
                                .getTypeLabel(VoxoxApp.getInstance().getResources(), type, "");
                        // Type 0 is Phone.TYPE_CUSTOM, whose stock label is empty, so the user's
                        // own text from the LABEL column is used when it is present.
                        if (type == 0) {
                            // custom label
                            String label = cpc.getString(labelIndex);
                            if(!TextUtils.isEmpty(label)) {
                                phoneLabel = label;
                            }
                        }

                        int seq = 1;

                        // A failing row is logged and skipped, and the loop and the transaction
                        // carry on with the next row.
                        try {
                            // The contact id fills both android_id and cm_group, so all numbers of
                            // one contact start in a group numbered by that id; first_name is
                            // always empty, and last_name gets the display name unless that name
                            // is just the number.
                            insertStmt.bindLong(seq++, cid);
                            insertStmt.bindLong(seq++, cid);
                            insertStmt.bindString(seq++, name);
                            insertStmt.bindString(seq++, last10);
                            insertStmt.bindString(seq++, number);
                            insertStmt.bindString(seq++, phoneLabel);
                            insertStmt.bindString(seq++, "");
                            insertStmt.bindString(seq++, lastName);
                            insertStmt.bindString(seq++, organizationName);

                            insertStmt.executeInsert();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        cpc.moveToNext();
                    }

                    insertStmt.close();

                    // Runs after every insert, so the group ids it picks sit above all the contact
                    // ids just written.
                    assignGroupsToDuplicates(db);
                }
            }

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();

            // release the lock for another thread or process to perform a database transaction
            dbLock.release();
        }
    }

    public void regroupDuplicates() {
        // Reruns the duplicate grouping on the current table without dbLock or a transaction, so
        // each number's update commits on its own.
        assignGroupsToDuplicates(getWritableDatabase());
    }

    /**
     * Find all phone numbers that occurs more than 1 time and assign a group for them all to be clubbed against
     * @param db SQLiteDatabase object to write to
     */
    private void assignGroupsToDuplicates(SQLiteDatabase db) {
        // Only the last-ten-digit number column is compared, so the same digits saved under two
        // contacts form one group.
        String qDupes = "SELECT number, count(*) as count1 FROM phone_number pn GROUP BY number HAVING count(*) > 1 ";
        Cursor cur = db.rawQuery(qDupes, null);

        try {
            if (cur.moveToFirst()) {
                int numberIndex = cur.getColumnIndex("number");
                String qUpdate = "UPDATE phone_number SET cm_group = ? WHERE number = ? ";
                SQLiteStatement stmt = db.compileStatement(qUpdate);

                while (!cur.isAfterLast()) {
                    // Recomputed on each pass because the previous update raised MAX(cm_group);
                    // with contact ids up to 57, the first duplicate number gets group 58 and the
                    // second 59, replacing those rows' contact-id groups.
                    int nextGroupId = nextGroupId();
                    String number = cur.getString(numberIndex);
                    int parm = 1;

                    try {
                        stmt.bindLong(parm++, nextGroupId);
                        stmt.bindString(parm++, number);
                        stmt.execute();
                    } catch (SQLException e) { /* ignore */ }

                    cur.moveToNext();
                }

                stmt.close();
            }
        } catch (Exception e) {} finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    int nextGroupId() {
        SQLiteDatabase db = getReadableDatabase();
        // After addAllContacts cm_group holds contact ids, so MAX plus one is a group id no row
        // uses yet; -1 comes back only if no row is returned.
        Cursor cursor = db.rawQuery("SELECT MAX(cm_group) FROM phone_number", null);
        int groupId = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                groupId = cursor.getInt(0);
                groupId++;
            }
            cursor.close();
        }
        return groupId;
    }
	
	public static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
		// becomes it''s; null is returned unchanged.
		return value.replace("'", "''");
	}
}
