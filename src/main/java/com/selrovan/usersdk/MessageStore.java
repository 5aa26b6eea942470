/*
 * Reads and writes notifications and private letters for the signed-in account in the two tables
 * of MessageDbHelper. Inserts tag each row with the current account's userName in the ticket
 * column, and reads filter on that value; with no current user in AccountManager, lists come back
 * empty, latest lookups return null and inserts return -1. Deletion is soft: delete methods set
 * isDelete to 1 and the list readers skip those rows. Updates match rows by nid for notifications
 * and by mid, the letter timestamp, for letters, so all rows sharing that value change together.
 */
package com.selrovan.usersdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class MessageStore {
    /**
     * Lazily created singleton. Only the Context from the first getInstance call reaches the
     * helper; later contexts are ignored.
     */
    private static MessageStore instance;
    private MessageDbHelper dbHelper;

    private MessageStore(Context context) {
        dbHelper = new MessageDbHelper(context);
    }

    public static MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore(context);
        }
        return instance;
    }

    /**
     * Reads the whole table and filters in Java. A row is kept only if its ticket equals the
     * current userName, both are non-empty, and isDelete is not 1. There is no ORDER BY, so rows
     * come in SQLite's scan order, and a missing account yields an empty list, not null.
     */
    public List<NotifyMessage> getNotifyList() {
        List<NotifyMessage> notifyMessages = new ArrayList<NotifyMessage>();
        Account account = AccountManager.getCurrentUser();
        if (null == account) {
            return notifyMessages;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("notify_tb", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String ticket = cursor.getString(cursor.getColumnIndex("ticket"));
            String userName = account.userName;
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(userName)) {
                if (TextUtils.equals(ticket, userName)) {
                    NotifyMessage notifyMessage = new NotifyMessage();
                    notifyMessage.content = cursor.getString(cursor.getColumnIndex("content"));
                    notifyMessage.title = cursor.getString(cursor.getColumnIndex("title"));
                    notifyMessage.status = cursor.getInt(cursor.getColumnIndex("status"));
                    notifyMessage.message = cursor.getString(cursor.getColumnIndex("message"));
                    // hasData is stored as the text true or false; Boolean.parseBoolean turns
                    // anything else, including null, into false.
                    notifyMessage.hasData = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("hasData")));
                    // nid is kept in a REAL-affinity column and read back as a long.
                    notifyMessage.nid = cursor.getLong(cursor.getColumnIndex("nid"));
                    notifyMessage.time = cursor.getString(cursor.getColumnIndex("time"));
                    notifyMessage.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                    notifyMessage.isDeleted = cursor.getInt(cursor.getColumnIndex("isDelete"));
                    // Deleted rows are dropped only after being read; continue moves on to the
                    // next cursor row.
                    if (notifyMessage.isDeleted == 1) continue;
                    notifyMessages.add(notifyMessage);
                }
            }
        }
        cursor.close();
        return notifyMessages;
    }

    /**
     * Same filtering as notifications. Letter fields come from the reused columns: title from
     * subtitle, link from sublink, timestamp from mid.
     */
    public List<PrivateLetter> getLetterList() {
        List<PrivateLetter> privateLetters = new ArrayList<PrivateLetter>();
        Account account = AccountManager.getCurrentUser();
        if (null == account) {
            return privateLetters;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("letter_tb", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String ticket = cursor.getString(cursor.getColumnIndex("ticket"));
            String userName = account.userName;
            if (!TextUtils.isEmpty(ticket) && !TextUtils.isEmpty(userName)) {
                if (TextUtils.equals(ticket, userName)) {
                    PrivateLetter privateLetter = new PrivateLetter();
                    privateLetter.content = cursor.getString(cursor.getColumnIndex("content"));
                    privateLetter.title = cursor.getString(cursor.getColumnIndex("subtitle"));
                    privateLetter.status = cursor.getInt(cursor.getColumnIndex("status"));
                    privateLetter.message = cursor.getString(cursor.getColumnIndex("message"));
                    privateLetter.hasData = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("hasData")));
                    privateLetter.link = cursor.getString(cursor.getColumnIndex("sublink"));
                    // The letter timestamp doubles as its key, since deleteLetter and
                    // markLetterRead match rows by mid.
                    privateLetter.timestamp = cursor.getLong(cursor.getColumnIndex("mid"));
                    privateLetter.time = cursor.getString(cursor.getColumnIndex("time"));
                    privateLetter.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                    privateLetter.isDeleted = cursor.getInt(cursor.getColumnIndex("isDelete"));
                    if (privateLetter.isDeleted == 1) continue;
                    privateLetters.add(privateLetter);
                }
            }

        }
        cursor.close();
        return privateLetters;
    }

    /**
     * Returns the last row matching the current userName, or null when there is no account or no
     * matching row. Unlike the list readers, it does not check isDelete, so a soft-deleted row can
     * come back.
     */
    public NotifyMessage getLatestNotify() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        NotifyMessage notifyMessage = null;
        Account account = AccountManager.getCurrentUser();
        if (null == account) {
            return null;
        }
        String userName = account.userName;
        // Binding userName as an argument keeps it out of the SQL text. With no ORDER BY, "last"
        // means the final row in SQLite's result order.
        Cursor cursor = db.query("notify_tb", null, "ticket=?",
                new String[]{userName}, null, null, null);
        if (cursor.moveToLast()) {
            notifyMessage = new NotifyMessage();
            notifyMessage.content = cursor.getString(cursor.getColumnIndex("content"));
            notifyMessage.title = cursor.getString(cursor.getColumnIndex("title"));
            notifyMessage.status = cursor.getInt(cursor.getColumnIndex("status"));
            notifyMessage.message = cursor.getString(cursor.getColumnIndex("message"));
            notifyMessage.hasData = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("hasData")));
            notifyMessage.nid = cursor.getLong(cursor.getColumnIndex("nid"));
            notifyMessage.time = cursor.getString(cursor.getColumnIndex("time"));
            notifyMessage.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            notifyMessage.isDeleted = cursor.getInt(cursor.getColumnIndex("isDelete"));
        }
        cursor.close();
        return notifyMessage;
    }

    /**
     * Same lookup as getLatestNotify, run on the letter table, mapping subtitle, sublink and mid
     * to title, link and timestamp. isDelete is likewise not checked.
     */
    public PrivateLetter getLatestLetter() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        PrivateLetter privateLetter = null;
        Account account = AccountManager.getCurrentUser();
        if (null == account) {
            return null;
        }
        String userName = account.userName;
        Cursor cursor = db.query("letter_tb", null, "ticket=?",
                new String[]{userName}, null, null, null);
        if (cursor.moveToLast()) {
            privateLetter = new PrivateLetter();
            privateLetter.content = cursor.getString(cursor.getColumnIndex("content"));
            privateLetter.title = cursor.getString(cursor.getColumnIndex("subtitle"));
            privateLetter.status = cursor.getInt(cursor.getColumnIndex("status"));
            privateLetter.message = cursor.getString(cursor.getColumnIndex("message"));
            privateLetter.hasData = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("hasData")));
            privateLetter.link = cursor.getString(cursor.getColumnIndex("sublink"));
            privateLetter.timestamp = cursor.getLong(cursor.getColumnIndex("mid"));
            privateLetter.time = cursor.getString(cursor.getColumnIndex("time"));
            privateLetter.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
            privateLetter.isDeleted = cursor.getInt(cursor.getColumnIndex("isDelete"));
        }
        cursor.close();
        return privateLetter;
    }

    /**
     * Returns -1 when no account is signed in and 0 otherwise. The row id from insert is
     * discarded, so 0 does not show that a row was written.
     */
    public int insertNotify(NotifyMessage notifyMessage) {
        Account account = AccountManager.getCurrentUser();
        if (null == account) {
            return -1;
        }
        String userName = account.userName;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", notifyMessage.status);
        contentValues.put("message", notifyMessage.message);
        // Tags the row with the current userName, the value every reader filters on.
        contentValues.put("ticket", userName);
        contentValues.put("hasData", String.valueOf(notifyMessage.hasData));
        // New rows always start unread and not deleted, whatever the message object holds.
        contentValues.put("isRead", 0);
        contentValues.put("isDelete", 0);
        contentValues.put("content", notifyMessage.content);
        contentValues.put("title", notifyMessage.title);
        contentValues.put("nid", notifyMessage.nid);
        // time records the local time of insertion, not a field of the message.
        contentValues.put("time", GlobalUtils.getLocalTime());
        db.insert("notify_tb", "id", contentValues);
        return 0;
    }

    /**
     * Same contract as insertNotify, writing the letter's title, link and timestamp into subtitle,
     * sublink and mid.
     */
    public int insertLetter(PrivateLetter privateLetter) {
        Account account = AccountManager.getCurrentUser();
        if (null == account) {
            return -1;
        }
        String userName = account.userName;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", privateLetter.status);
        contentValues.put("message", privateLetter.message);
        contentValues.put("ticket", userName);
        contentValues.put("hasData", String.valueOf(privateLetter.hasData));
        contentValues.put("isRead", 0);
        contentValues.put("isDelete", 0);
        contentValues.put("content", privateLetter.content);
        contentValues.put("sublink", privateLetter.link);
        contentValues.put("subtitle", privateLetter.title);
        contentValues.put("mid", privateLetter.timestamp);
        contentValues.put("time", GlobalUtils.getLocalTime());
        db.insert("letter_tb", "id", contentValues);
        return 0;
    }

    /**
     * Sets isDelete to 1 on every notify row with this nid, for any account, and returns the count
     * updated. The id is bound as text such as "42", and the REAL affinity of nid makes SQLite
     * compare it as the number 42.0.
     */
    int deleteNotify(NotifyMessage notifyMessage) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isDelete", 1);
        return db.update("notify_tb", contentValues, "nid=?", new String[]{notifyMessage.nid + ""});
    }

    /**
     * Soft delete keyed on mid, the letter's timestamp, so all rows sharing that timestamp are
     * marked together.
     */
    int deleteLetter(PrivateLetter privateLetter) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isDelete", 1);
        return db.update("letter_tb", contentValues, "mid=?", new String[]{privateLetter.timestamp + ""});
    }

    /**
     * Sets isRead to 1 on letter rows with this timestamp and returns how many rows changed.
     */
    int markLetterRead(PrivateLetter privateLetter) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("isRead", 1);
        return db.update("letter_tb", contentValues, "mid=?", new String[]{privateLetter.timestamp + ""});
    }
}
