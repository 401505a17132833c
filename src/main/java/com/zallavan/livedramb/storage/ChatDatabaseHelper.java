/*
 * Stores chat history in a local SQLite database named "Chat_Database". One fixed "friends" table
 * holds each conversation partner. Each partner also gets their own table, named after their id,
 * holding messages as Gson JSON with a read flag. saveMessage decides who the partner is by
 * comparing the sender with the signed-in user from PrefManager. It then ensures the friend row
 * and table exist and inserts or updates the message. The dialog and message readers combine these
 * tables into DialogModel and MessageModel lists. Every method opens and closes its own database
 * handle and logs and swallows exceptions, returning a default value instead.
 */
package com.zallavan.livedramb.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallavan.livedramb.chat.model.DialogModel;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.UserModel;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    public ChatDatabaseHelper(Context context) {
        super(context, "Chat_Database", null, 1);
        this.context = context;
    }

    /**
     * Turns a user id into a quoted SQL identifier by doubling any inner double quote and wrapping
     * the result in quotes. For example, ab"c becomes "ab""c", so ids with spaces or keywords
     * still work as table names.
     */
    private static String tableName(UserModel owner) {
        return "\"" + owner.getId().replace("\"", "\"\"") + "\"";
    }

    /**
     * Checks by message_id whether the message is already in the owner's table. It returns false
     * when the table is missing, because the query then throws and the error is caught.
     */
    private boolean isMessageExist(MessageModel messageModel, UserModel userModel) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM " + tableName(userModel) + " WHERE message_id=?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{messageModel.getId()});

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                isExist = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: isMessageExist: error = %s", e.getMessage());
        }
        return isExist;
    }

    /**
     * Drops the owner's message table. "IF EXISTS" makes a second call a no-op.
     */
    private void deleteDialogTable(UserModel owner) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DROP TABLE IF EXISTS " + tableName(owner));
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: deleteDialogTable: error = %s", e.getMessage());
        }
    }

    /**
     * Removes the owner's friends row, but only when one exists.
     */
    private void deleteFriend(UserModel owner) {
        try {
            if (isFriendExist(owner)) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.delete("friends", "friend_id" + "=?", new String[]{owner.getId()});
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: deleteFriend: error = %s", e.getMessage());
        }
    }

    /**
     * Returns the newest row by autoincrement id, decoded from the JSON in column 2 (id,
     * message_id, message, read).
     */
    private MessageModel getLastMessage(UserModel owner) {
        try {
            String selectQuery = "SELECT  * FROM " + tableName(owner) + " ORDER BY id DESC LIMIT 1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                Gson gson = new Gson();
                MessageModel message = gson.fromJson(cursor.getString(2), MessageModel.class);
                cursor.close();
                db.close();
                return message;
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getLastMessage: error = %s", e.getMessage());
        }

        // When there are no rows or the query fails, it builds a placeholder message with a random
        // id and empty text. The owner is both sender and receiver. The date comes from the
        // signed-in user's createdAt, parsed as yyyyMMddHHmmss (for example 20240131235959). If
        // parsing fails, a constructor without a date is used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            return new MessageModel(MiscUtils.generateRandomSuffix(), owner, "", owner, sdf.parse(PrefManager.getUserInfo(context).getCreatedAt()), true);
        } catch (ParseException e) {
            return new MessageModel(MiscUtils.generateRandomSuffix(), owner, "", owner);
        }
    }

    /**
     * Counts rows whose read column holds "0", the value saveMessage writes for incoming messages.
     * A missing table gives 0.
     */
    private int getUnreadCount(UserModel owner) {
        int unreadCount = 0;
        try {
            String selectQuery = "SELECT  * FROM " + tableName(owner) + " WHERE read=\"0\"";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            unreadCount = cursor.getCount();
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getUnreadCount: error = %s", e.getMessage());
        }
        return unreadCount;
    }

    /**
     * Looks in sqlite_master for a table whose stored name equals the raw id. SQLite stores the
     * name without the quotes added by tableName, so the two match.
     */
    private boolean isDialogExist(UserModel owner) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{owner.getId()});

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                isExist = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: isDialogExist: error = %s", e.getMessage());
        }
        return isExist;
    }

    private boolean isFriendExist(UserModel user) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM friends WHERE friend_id=?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{user.getId()});

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                isExist = true;
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: isFriendExist: error = %s", e.getMessage());
        }
        return isExist;
    }

    /**
     * The return value is true only for an incoming message not stored before, so callers can use
     * it to decide whether to notify. Outgoing messages are upserted and then mark the whole
     * dialog read. Incoming duplicates are ignored.
     */
    public boolean saveMessage(MessageModel messageModel) {
        boolean isNewMessage = false;

        UserModel user = messageModel.getUser();
        UserModel receiver = messageModel.getReceiver();
        // message came from us
        if (user.getId().equals(PrefManager.getUserInfo(context).getId())) {
            addFriend(receiver);
            createDialogTable(receiver);
            if (isMessageExist(messageModel, receiver)) {
                updateMessage(messageModel, receiver);
            } else {
                addMessage(messageModel, receiver, "1");
            }
            clearUnreadMessages(receiver);
            // message came to us
        } else {
            addFriend(user);
            createDialogTable(user);
            if (!isMessageExist(messageModel, user)) {
                addMessage(messageModel, user, "0");
                isNewMessage = true;
            }
        }
        return isNewMessage;
    }

    /**
     * isMuted is stored as given. isFriendMuted treats only "1" as muted.
     */
    public void setFriendMuted(UserModel user, String isMuted) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("friend_muted", isMuted);
            SQLiteDatabase db = this.getReadableDatabase();
            // "[friends]" is the friends table name in bracket quoting.
            db.update("[friends]", cv, "friend_id" + "=?", new String[]{user.getId()});
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: setFriendMuted: error = %s", e.getMessage());
        }
    }

    /**
     * Replaces the stored JSON for the row with the same message_id. The read flag and row id stay
     * unchanged.
     */
    public void updateMessage(MessageModel messageModel, UserModel owner) {
        try {
            Gson gson = new Gson();
            String message = gson.toJson(messageModel);
            ContentValues cv = new ContentValues();
            cv.put("message", message);
            SQLiteDatabase db = this.getReadableDatabase();
            db.update(tableName(owner), cv, "message_id" + "=?", new String[]{messageModel.getId()});
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: updateMessage: error = %s", e.getMessage());
        }
    }

    /**
     * Sets read to "1" on every row of the owner's table that is still unread.
     */
    public void clearUnreadMessages(UserModel owner) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("read", "1");
            SQLiteDatabase db = this.getReadableDatabase();
            db.update(tableName(owner), cv, "read" + "=0", null);
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: clearUnreadMessages: error = %s", e.getMessage());
        }
    }

    /**
     * Creates the per-partner table only when sqlite_master lacks it. The UNIQUE message_id stops
     * the same message from being stored twice.
     */
    public void createDialogTable(UserModel owner) {
        try {
            if (!isDialogExist(owner)) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.execSQL("CREATE TABLE " + tableName(owner) + "(" +
                        "id INTEGER PRIMARY KEY," +
                        "message_id TEXT UNIQUE," +
                        "message TEXT," +
                        "read TEXT " +
                        ")");
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: createDialogTable: error = %s", e.getMessage());
        }
    }

    /**
     * Deletes the whole database file, including the friends table and every dialog table.
     */
    public void deleteDatabase() {
        context.deleteDatabase("Chat_Database");
    }

    /**
     * Runs only on first creation, so it creates just the friends table. Dialog tables are made
     * lazily by createDialogTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE friends(" +
                "id INTEGER PRIMARY KEY," +
                "friend_id TEXT UNIQUE," +
                "friend_name TEXT," +
                "friend_gender TEXT," +
                "friend_muted TEXT" +
                ")");
    }

    /**
     * Only the friends table is dropped and rebuilt. Per-partner message tables survive an
     * upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS friends");
        onCreate(db);
    }

    /**
     * Builds one dialog per friends row. Each dialog holds that friend's last message, unread
     * count and mute flag, which costs several queries per friend.
     */
    public ArrayList<DialogModel> getDialogs() {
        ArrayList<DialogModel> dialogs = new ArrayList<>();
        ArrayList<UserModel> friends = getFriends();
        for (UserModel friend : friends) {
            ArrayList<UserModel> owner = new ArrayList<>();
            owner.add(friend);
            dialogs.add(new DialogModel(friend.getId(), friend.getName(), owner, getLastMessage(friend), getUnreadCount(friend), false, isFriendMuted(friend)));
        }
        return dialogs;
    }

    /**
     * Falls back to a UserModel holding only the id when no friends row matches or the query
     * fails. Columns 1 to 3 are friend_id, friend_name and friend_gender.
     */
    public UserModel getFriendById(String id) {
        UserModel return_user = new UserModel(id);
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM friends WHERE friend_id=?";

            Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                return_user = new UserModel(cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getFriendByID: error = %s", e.getMessage());
        }
        return return_user;
    }

    public ArrayList<UserModel> getFriends() {
        ArrayList<UserModel> friends = new ArrayList<>();

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM friends";

            Cursor cursor = db.rawQuery(selectQuery, null);

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // The loop runs getCount times, advancing the cursor one row per step after
                // reading columns 1 to 3.
                for (int i = 0; i < cursor.getCount(); i++) {
                    friends.add(new UserModel(cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getFriends: error = %s", e.getMessage());
        }
        return friends;
    }

    /**
     * Returns the autoincrement id of the newest row, not its message_id. It returns 0 when the
     * friend is unknown, the table is empty or the query fails.
     */
    public int getLastMessageId(UserModel user) {
        int last_id = 0;

        try {
            if (isFriendExist(user)) {
                String selectQuery = "SELECT  * FROM " + tableName(user) + " ORDER BY id DESC LIMIT 1";
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    last_id = cursor.getInt(0);
                    cursor.close();
                    db.close();
                }
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getLastMessageId: error = %s", e.getMessage());
        }

        return last_id;
    }

    /**
     * Reads every row only when a friends row exists. Reading any rows also marks the whole dialog
     * read as a side effect.
     */
    public ArrayList<MessageModel> getMessages(UserModel user) {
        ArrayList<MessageModel> messages = new ArrayList<>();
        try {
            if (isFriendExist(user)) {
                String selectQuery = "SELECT  * FROM " + tableName(user);
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Gson gson = new Gson();
                        MessageModel message = gson.fromJson(cursor.getString(2), MessageModel.class);
                        messages.add(message);
                        cursor.moveToNext();
                    }
                    clearUnreadMessages(user);
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getMessages: error = %s", e.getMessage());
        }
        return messages;
    }

    /**
     * Takes rows whose autoincrement id lies in the inclusive range min to max. For example, min
     * 11 and max 20 gives up to ten messages. It marks the dialog read when any row matches.
     */
    public ArrayList<MessageModel> getMessagesRange(UserModel user, int min, int max) {
        ArrayList<MessageModel> messages = new ArrayList<>();
        try {
            if (isFriendExist(user)) {
                String selectQuery = "SELECT  * FROM " + tableName(user) + " WHERE [id]" + "BETWEEN " + min + " AND " + max;
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Gson gson = new Gson();
                        MessageModel message = gson.fromJson(cursor.getString(2), MessageModel.class);
                        messages.add(message);
                        cursor.moveToNext();
                    }
                    clearUnreadMessages(user);
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: getMessagesRange: error = %s", e.getMessage());
        }
        return messages;
    }

    /**
     * isRead should be "1" or "0", as saveMessage passes. A repeated message_id breaks the UNIQUE
     * constraint, so insert stores nothing and returns -1 without throwing.
     */
    public void addMessage(MessageModel messageModel, UserModel owner, String isRead) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Gson gson = new Gson();
            String message = gson.toJson(messageModel);
            ContentValues values = new ContentValues();
            values.put("message_id", messageModel.getId());
            values.put("message", message);
            values.put("read", isRead);
            db.insert(tableName(owner), null, values);
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: addMessage: error = %s", e.getMessage());
        }
    }

    public String isFriendMuted(UserModel user) {
        String isMuted = "0";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT  * FROM friends WHERE friend_id=? AND friend_muted=\"1\"";
            Cursor cursor = db.rawQuery(selectQuery, new String[]{user.getId()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                isMuted = "1";
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: isFriendMuted: error = %s", e.getMessage());
        }
        return isMuted;
    }

    /**
     * Adds a friends row with muted "0", but only if the id is not there yet. A later name or
     * gender change is not written over an existing row.
     */
    public void addFriend(UserModel user) {
        try {
            if (!isFriendExist(user)) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("friend_id", user.getId());
                values.put("friend_name", user.getName());
                values.put("friend_gender", user.getGender());
                values.put("friend_muted", "0");
                db.insert("friends", null, values);
                db.close();
            }
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: addFriend: error = %s", e.getMessage());
        }
    }

    /**
     * Removes the friends row first and then drops the message table, so getDialogs no longer
     * lists the partner.
     */
    public void deleteDialog(UserModel user) {
        deleteFriend(user);
        deleteDialogTable(user);
    }

    public void deleteMessage(MessageModel messageModel, UserModel owner) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(tableName(owner), "message_id" + "=?", new String[]{messageModel.getId()});
            db.close();
        } catch (Exception e) {
            Timber.d("xmpp: DBHelper: deletedMessage: error = %s", e.getMessage());
        }
    }

    /**
     * Uses the same sender check as saveMessage, so the dialog returned is always for the other
     * party of the message.
     */
    public DialogModel getDialog(MessageModel messageModel) {
        UserModel user = messageModel.getUser();
        UserModel receiver = messageModel.getReceiver();
        if (user.getId().equals(PrefManager.getUserInfo(context).getId())) {
            ArrayList<UserModel> owner = new ArrayList<>();
            owner.add(receiver);
            return new DialogModel(receiver.getId(), receiver.getName(), owner, getLastMessage(receiver), getUnreadCount(receiver), false, isFriendMuted(receiver));
        } else {
            ArrayList<UserModel> owner = new ArrayList<>();
            owner.add(user);
            return new DialogModel(user.getId(), user.getName(), owner, getLastMessage(user), getUnreadCount(user), false, isFriendMuted(user));
        }
    }
}
