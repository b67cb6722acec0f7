/*
 * SQLite store for archived messages and their senders, with archives rows pointing at people rows
 * through sender_id. saveMsg finds or creates the sender by address and then inserts the message,
 * checkMsg looks for an existing message with the same date and sender address, and getPeople
 * lists senders while merging local-format numbers into their "+" forms. getSavedMsg and delMsg
 * read and remove messages. Each method opens its own database handle and swallows any exception,
 * and arc holds the last Archives built by a read.
 */
package com.eldarex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class VSMdb extends SQLiteOpenHelper {
	public Archives arc;

	public VSMdb(Context context) {
		// Database version 1; raising it runs onUpgrade, which drops and recreates both tables,
		// losing all stored rows.
		super(context, "VSM_DATABASE", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE archives (id INTEGER PRIMARY KEY AUTOINCREMENT, sender_id INTEGER, sender TEXT, text TEXT, date TEXT)");
		db.execSQL("CREATE TABLE people (id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS archives");
		db.execSQL("DROP TABLE IF EXISTS people");
		onCreate(db);
	}

	public void saveMsg(String sender, String name, String address, String text, String date) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sender", sender);
		cv.put("text", text);
		cv.put("date", date);
		// Search for people in the 'People' database
		int r = 0;
		try {
			Cursor c = db.rawQuery("SELECT * from people", null);
			if (c.moveToFirst()) {
				do {
					// Full scan with no break, so if several people rows share the address, the
					// last one wins; r stays 0 on no match because AUTOINCREMENT ids start at 1.
					if (c.getString(c.getColumnIndex("address")).equals(address))
						r = c.getInt(c.getColumnIndex("id"));
				} while (c.moveToNext());
			}
			c.close();
			if (r == 0) {
				// If there are no senders, add him in the 'People' database
				ContentValues cval = new ContentValues();
				cval.put("name", name);
				cval.put("address", address);
				// The new people row id becomes this message's sender_id.
				r = (int) db.insert("people", null, cval);
			}
			// Save message
			cv.put("sender_id", r);
			db.insert("archives", null, cv);
			db.close();
		}
		catch (Exception e) {}
	}

	/**
	 * Returns false when a message with this date from this address is already stored and true
	 * otherwise, including when a query throws.
	 */
	public boolean checkMsg(String adr, String date) {
		SQLiteDatabase db = getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * from archives", null);
			if (c.moveToFirst()) {
				do {
					// Check for identical message in DB
					if (c.getString(c.getColumnIndex("date")).equals(date)) {
						Cursor cur = db.rawQuery("SELECT * from people WHERE id = " + c.getInt(c.getColumnIndex("sender_id")), null);
						if (cur.moveToFirst()) {
							do {
								// Check sender
								if (cur.getString(cur.getColumnIndex("address")).equals(adr)) {
									cur.close();
									c.close();
									db.close();
									// Both cursors and the database are closed before the early
									// return, since the closes below are skipped.
									return false;
								}
							} while (cur.moveToNext());
						}
						cur.close();
					}
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e) {}
		return true;
	}

	public ArrayList<Archives> getPeople() {
		// Unite identical contacts
		ArrayList<Integer> oldID = new ArrayList<Integer>();
		ArrayList<Integer> newID = new ArrayList<Integer>();
		ArrayList<Archives> people = new ArrayList<Archives>();
		SQLiteDatabase db = getReadableDatabase();
		try {
			// Get list of contacts
			Cursor c = db.rawQuery("SELECT * from people", null);
			if (c.moveToFirst()) {
				do {
					arc = new Archives(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("address")));
					people.add(arc);
				} while (c.moveToNext());
			}
			c.close();
			for (int i = 0; i < people.size(); i++) {
				int io = people.get(i).sender_id;
				String so = people.get(i).number;
				// Search identical contacts
				if (so.startsWith("0")) {
					for (int j = 0; j < people.size(); j++) {
						int in = people.get(j).sender_id;
						String sn = people.get(j).number;
						if (sn.startsWith("+") && sn.endsWith(so.substring(1))) {
							oldID.add(io);
							newID.add(in);
						}
					}
				}
			}
			// Unite identical contacts
			for (int i = 0; i < oldID.size(); i++) {
				// Iterating backwards keeps removals from skipping the next element.
				for (int j = people.size() - 1; j >= 0; j--)
					if (people.get(j).sender_id == oldID.get(i)) people.remove(j);
				ContentValues cv = new ContentValues();
				cv.put("sender_id", newID.get(i));
				// Only archives rows are moved; the old people row stays in its table, so later
				// calls pair it again but find nothing left to move.
				db.update("archives", cv, "sender_id="+oldID.get(i), null);
			}
			db.close();
		}
		catch (Exception e) {}
		// Columns
		// ID(sender_id), Name, Address
		return people;
	}

	public ArrayList<Archives> getSavedMsg() {
		// Get messages
		ArrayList<Archives> msgs = new ArrayList<Archives>();
		SQLiteDatabase db = getReadableDatabase();
		try {
			// date is TEXT, so the order follows string comparison of the stored values.
			Cursor c = db.rawQuery("SELECT * from archives ORDER BY date DESC", null);
			if (c.moveToFirst()) {
				do {
					arc = new Archives(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("sender")), c.getInt(c.getColumnIndex("sender_id")), c.getString(c.getColumnIndex("text")), c.getString(c.getColumnIndex("date")));
					msgs.add(arc);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		}
		catch (Exception e) {}
		// Columns
		// ID(id), Sender, Sender_id, Text, Date
		return msgs;
	}

	public void delMsg(ArrayList<Integer> delMsgIds) {
		// Delete messages
		SQLiteDatabase db = getWritableDatabase();
		try {
			for (int i = 0; i < delMsgIds.size(); i++) {
				// One DELETE per id; an id with no row deletes nothing.
				db.execSQL("DELETE FROM archives WHERE id = " + String.valueOf(delMsgIds.get(i)));
			}
			db.close();
		}
		catch (Exception e) {}
	}
}
