/*
 * Opens database msg_db at schema version 2 and, on first creation, builds a notification table
 * and a private-letter table that share most of their columns.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MessageDbHelper extends SQLiteOpenHelper {

    public MessageDbHelper(Context context) {
        super(context, "msg_db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declared types only set SQLite affinities (char and varchar give TEXT, float gives
        // REAL), and the 128 lengths are not enforced. ticket holds the account username that
        // MessageStore filters on, and isRead and isDelete hold 0 or 1.
        db.execSQL("CREATE TABLE notify_tb (\n" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  message varchar(128),\n" +
                "  hasData char(128),\n" +
                "  ticket char(128),\n" +
                "  content char(128),\n" +
                "  time char(128),\n" +
                "  isRead char(128),\n" +
                "  isDelete char(128),\n" +
                "  status varchar(128),\n" +
                "  title char(128),\n" +
                "  nid float(128)\n" +
                ");");
        // The letter table replaces title and nid with subtitle, sublink and mid.
        db.execSQL("CREATE TABLE letter_tb (\n" +
                "  id integer PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                "  message varchar(128),\n" +
                "  hasData char(128),\n" +
                "  ticket char(128),\n" +
                "  content char(128),\n" +
                "  time char(128),\n" +
                "  isRead char(128),\n" +
                "  isDelete char(128),\n" +
                "  status varchar(128),\n" +
                "  sublink char(128),\n" +
                "  mid float(128),\n" +
                "  subtitle char(128)\n" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
