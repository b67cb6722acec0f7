/*
 * Answers contact and SMS inbox queries for the tests; Flows registers it under both authorities.
 * query picks a table by the first path segment. contact and sms are how tests add rows, while
 * insert, update and delete change nothing.
 */
package com.eldarex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** Plays the phone's contacts provider and SMS inbox for the tests, on an in-memory database. */
public class Phone extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each test's provider starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (contact_id INTEGER, display_name TEXT, data1 TEXT)");
        db.execSQL("CREATE TABLE sms (address TEXT, date INTEGER, body TEXT)");
        return true;
    }

    void contact(int id, String name, String number) {
        db.execSQL("INSERT INTO phones VALUES (?, ?, ?)", new Object[]{id, name, number});
    }

    void sms(String address, long date, String body) {
        db.execSQL("INSERT INTO sms VALUES (?, ?, ?)", new Object[]{address, date, body});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPathSegments().get(0);
        if (path.equals("inbox"))
            return db.query("sms", projection, selection, args, null, null, "date DESC");
        if (path.equals("phone_lookup"))
            return db.query("phones", projection, "data1 = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        // contacts reads a derived table with one row per contact id and name, so a contact with
        // two numbers appears once. Any other path reads the phone rows themselves.
        return db.query(path.equals("contacts") ? "(SELECT DISTINCT contact_id AS _id, display_name FROM phones)" : "phones",
                projection, selection, args, null, null, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
