/*
 * Keeps the local chat history in an SQLite database named Chat_Database: a friends table lists
 * each conversation partner with name, gender and a mute flag, and each partner also gets a table
 * named by their id whose rows hold a message id, the serialized message and a read flag.
 * saveIncomingMessage is the write path: it decides which side of a message is the other party,
 * registers that friend, creates their table and stores the message. The read methods rebuild
 * MessageModel and DialogModel objects from those tables. Most methods open and close the database
 * themselves and swallow exceptions, returning defaults such as false, 0, an empty list or a
 * placeholder.
 */
package com.zallavan.livedrama.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallavan.livedrama.chat.model.DialogModel;
import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedrama.chat.model.UserModel;

import e.e.c.f_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import m.a.a;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

  private final Context context;

  /**
   * Version 1 is fixed here, so onUpgrade only runs when this number is raised.
   */
  public ChatDatabaseHelper(Context context) {
    super(context, "Chat_Database", null, 1);
    this.context = context;
  }

  /**
   * Wraps the value in double quotes and doubles any embedded quote so an id can serve as a table
   * name: 42 becomes "42" and a"b becomes "a""b". A null id becomes the table "null".
   */
  private static String quoteIdentifier(Object name) {
    String value = String.valueOf(name);
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }

  private boolean isMessageExist(MessageModel message, UserModel user) {

    boolean recordExists = false;

    try {
      String query =
          "SELECT  * FROM " + quoteIdentifier(user.getId()) + " WHERE message_id=?";
      SQLiteDatabase db = this.getReadableDatabase();
      // The id is bound as a parameter; only the quoted table name is spliced into the SQL.
      Cursor cursor = db.rawQuery(query, new String[]{message.getId()});
      cursor.moveToFirst();

      recordExists = cursor.getCount() > 0;

      cursor.close();
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: isMessageExist: error = %s", e.getMessage());
    }
    return recordExists;
  }

  private void deleteDialogTable(UserModel user) {
    try {
      SQLiteDatabase db = getWritableDatabase();

      String
          dialogTableCreatedQuery =
          "DROP TABLE IF EXISTS " + quoteIdentifier(user.getId());

      db.execSQL(dialogTableCreatedQuery);

      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: deleteDialogTable: error = %s", e.getMessage());
    }
  }

  private void deleteFriend(UserModel user) {
    try {
      if (isFriendExist(user)) {
        SQLiteDatabase db = getWritableDatabase();
        String table = "friends";
        String whereClause = "friend_id=?";
        db.delete(table, whereClause, new String[]{user.getId()});
        db.close();
      }
    } catch (Exception e) {
      a.a("xmpp: DBHelper: deleteFriend: error = %s", e.getMessage());
    }
  }

  private MessageModel getLastMessage(UserModel user) {
    try {

      // Column 2 of a dialog table is the serialized message, and ordering by id picks the row
      // with the largest id, regardless of the message's own date.
      String query =
          "SELECT  * FROM " + quoteIdentifier(user.getId()) + " ORDER BY id DESC LIMIT 1";
      SQLiteDatabase db = this.getReadableDatabase();

      Cursor cursor = db.rawQuery(query, null);
      cursor.moveToFirst();

      if (cursor.getCount() > 0) {
        MessageModel lastMessage = new f_2().i(cursor.getString(2),
            MessageModel.class
        );

        cursor.close();
        db.close();

        return lastMessage;
      }
    } catch (Exception e) {
      a.a("xmpp: DBHelper: getLastMessage: error = %s", e.getMessage());
    }

    // With no stored message, or on any error, a placeholder from and to the user with empty text
    // is returned, dated from the stored user info date in yyyyMMddHHmmss form; if that date does
    // not parse, the constructor without a date is used.
    SimpleDateFormat
        sdf =
        new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
    try {
      return new MessageModel(AppUtils.createUniqueSuffix(), user, "",
          user, sdf.parse(PrefManager.getUserInfo(context)
              .getDate()), true
      );
    } catch (ParseException e) {
      return new MessageModel(AppUtils.createUniqueSuffix(), user, "",
          user
      );
    }
  }

  private int getUnreadCount(UserModel user) {

    int recordsCount = 0;
    try {

      String table_name = "" + user.getId();

      // Read flags are stored as the strings "0" and "1", so this counts rows whose flag is still
      // "0".
      String query =
          "SELECT  * FROM " + quoteIdentifier(table_name) + " WHERE read=\"0\"";
      SQLiteDatabase db = this.getReadableDatabase();

      Cursor cursor = db.rawQuery(query, null);

      recordsCount = cursor.getCount();

      cursor.close();
      db.close();

    } catch (Exception e) {
      a.a("xmpp: DBHelper: getUnreadCount: error = %s", e.getMessage());
    }

    return recordsCount;
  }

  private boolean isDialogExist(UserModel user) {

    boolean recordExists = false;
    try {
      String table_name = "" + user.getId();

      // Looks for the table in sqlite_master by its plain id, which matches the name
      // createDialogTable gives it, since the quotes there only delimit the identifier.
      String query =
          "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.rawQuery(query, new String[]{table_name});
      cursor.moveToFirst();

      recordExists = cursor.getCount() > 0;

      cursor.close();
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: isDialogExist: error = %s", e.getMessage());
    }
    return recordExists;
  }

  private boolean isFriendExist(UserModel user) {

    boolean recordExists = false;
    try {
      String query =
          "SELECT  * FROM friends WHERE friend_id=?";
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.rawQuery(query, new String[]{user.getId()});
      cursor.moveToFirst();

      recordExists = cursor.getCount() > 0;

      cursor.close();
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: isFriendExist: error = %s", e.getMessage());
    }
    return recordExists;
  }

  // Returns true only when a message from another user was stored for the first time.
  public boolean saveIncomingMessage(MessageModel message) {

    boolean insertedNewRecord = false;

    UserModel sender = message.getUser();
    UserModel receiver = message.getReceiver();

    // When the current user sent the message, the conversation belongs to the receiver: it is
    // stored as read, an existing copy is overwritten, and that dialog's unread rows are cleared.
    // Otherwise it belongs to the sender, is stored unread, and an already stored message id is
    // ignored.
    if (sender.getId()
        .equals(PrefManager.getUserInfo(context)
            .getId())) {
      // The friend row must exist before reading back, because getMessages and getLastMessageId
      // return nothing for ids missing from friends.
      addFriend(receiver);
      createDialogTable(receiver);
      if (isMessageExist(message, receiver)) {
        updateMessage(message, receiver);
      } else {
        addMessage(message, receiver, "1");
      }
      clearUnreadMessages(receiver);
    } else {
      addFriend(sender);
      createDialogTable(sender);
      if (!isMessageExist(message, sender)) {
        // The flag is set before the insert, so it reports that the id was new, even if the
        // swallowed insert failed.
        insertedNewRecord = true;
        addMessage(message, sender, "0");
      }
    }
    return insertedNewRecord;
  }

  /**
   * Stores the given string as is; getFriendMutedFlag only treats exactly "1" as muted, so passing
   * "true" reads back as "0".
   */
  public void setFriendMuted(UserModel friend, String isMuted) {
    try {
      ContentValues cv = new ContentValues();
      cv.put("friend_muted", isMuted);
      SQLiteDatabase db = getReadableDatabase();
      db.update("[friends]", cv, "friend_id=?",
          new String[]{friend.getId()}
      );
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: setFriendMuted: error = %s", e.getMessage());
    }
  }

  /**
   * Replaces only the serialized message column of the row with this message id; the read flag and
   * row id stay.
   */
  public void updateMessage(MessageModel message, UserModel user) {
    try {
      String data = new f_2().r(message);
      ContentValues cv = new ContentValues();
      cv.put("message", data);
      SQLiteDatabase db = getReadableDatabase();
      db.update(quoteIdentifier(user.getId()), cv,
          "message_id=?", new String[]{message.getId()}
      );
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: updateMessage: error = %s", e.getMessage());
    }
  }

  /**
   * Marks every unread row in the user's table as read, not just a given range.
   */
  public void clearUnreadMessages(UserModel user) {
    try {
      ContentValues cv = new ContentValues();
      cv.put("read", "1");
      SQLiteDatabase db = getReadableDatabase();
      db.update(quoteIdentifier(user.getId()), cv, "read=0", null);
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: clearUnreadMessages: error = %s", e.getMessage());
    }
  }

  /**
   * The table is created only if missing; message_id is UNIQUE, so a second insert of the same id
   * fails inside addMessage and is swallowed there.
   */
  public void createDialogTable(UserModel user) {
    try {
      if (!isDialogExist(user)) {
        SQLiteDatabase db = getWritableDatabase();

        String
            dialogTableCreatedQuery =
            "CREATE TABLE " + quoteIdentifier(user.getId()) +
                "(id INTEGER PRIMARY KEY,message_id TEXT UNIQUE,message " +
                "TEXT,read TEXT )";

        db.execSQL(dialogTableCreatedQuery);

        db.close();
      }
    } catch (Exception e) {
      a.a("xmpp: DBHelper: createDialogTable: error = %s", e.getMessage());
    }
  }

  /**
   * Deletes the whole database file through the Context, including all per-friend tables.
   */
  public void deleteDatabase() {
    context.deleteDatabase("Chat_Database");
  }

  /**
   * An existing friend row is left untouched, so later name or gender changes are not written; new
   * friends start unmuted.
   */
  public void addFriend(UserModel user) {
    try {
      if (!isFriendExist(user)) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("friend_id", user.getId());
        values.put("friend_name", user.getName());
        values.put("friend_gender", user.getGender());
        values.put("friend_muted", "0");
        db.insert("friends", null, values);
        db.close();
      }
    } catch (Exception e) {
      a.a("xmpp: DBHelper: addFriend: error = %s", e.getMessage());
    }
  }

  public void deleteDialog(UserModel dialog) {
    deleteFriend(dialog);
    deleteDialogTable(dialog);
  }

  public void deleteMessage(MessageModel deletedMessage, UserModel user) {
    try {
      SQLiteDatabase db = getWritableDatabase();
      String table = quoteIdentifier(user.getId());
      String whereClause = "message_id=?";
      db.delete(table, whereClause, new String[]{deletedMessage.getId()});
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: deletedMessage: error = %s", e.getMessage());
    }
  }

  /**
   * Picks the other party the same way saveIncomingMessage does, then assembles the dialog from
   * their last message, unread count and mute flag.
   */
  public DialogModel getDialog(MessageModel message) {
    UserModel sender = message.getUser();
    UserModel receiver = message.getReceiver();

    DialogModel dialog;
    if (sender.getId()
        .equals(PrefManager.getUserInfo(context)
            .getId())) {
      ArrayList<UserModel> usr = new ArrayList<>();
      usr.add(receiver);
      dialog = new DialogModel(receiver.getId(), receiver.getName(),
          usr, getLastMessage(receiver),
          getUnreadCount(receiver), false, getFriendMutedFlag(receiver)
      );
    } else {
      ArrayList<UserModel> usr = new ArrayList<>();
      usr.add(sender);
      dialog = new DialogModel(sender.getId(), sender.getName(),
          usr, getLastMessage(sender), getUnreadCount(sender),
          false, getFriendMutedFlag(sender)
      );
    }
    return dialog;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String
        friendsTableCreatedQuery =
        "CREATE TABLE friends(id INTEGER PRIMARY KEY,friend_id TEXT UNIQUE," +
            "friend_name TEXT,friend_gender TEXT,friend_muted TEXT)";
    db.execSQL(friendsTableCreatedQuery);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only the friends table is dropped and recreated; the per-friend message tables remain in the
    // file.
    String
        childTableUpdateQuery =
        "DROP TABLE IF EXISTS friends";
    db.execSQL(childTableUpdateQuery);
    onCreate(db);
  }

  /**
   * Builds one dialog per friends row; each dialog runs three separate queries, each opening and
   * closing the database.
   */
  public ArrayList<DialogModel> getDialogs() {
    ArrayList<DialogModel> dialogs = new ArrayList<>();
    ArrayList<UserModel> users = getFriends();

    for (UserModel user : users) {
      ArrayList<UserModel> usr = new ArrayList<>();
      usr.add(user);
      DialogModel
          dialog =
          new DialogModel(user.getId(), user.getName(),
              usr, getLastMessage(user),
              getUnreadCount(user), false, getFriendMutedFlag(user)
          );
      dialogs.add(dialog);
    }

    return dialogs;
  }

  /**
   * Falls back to a UserModel holding only the requested id when no friends row matches or the
   * query fails; a found row supplies friend_id, friend_name and friend_gender from columns 1 to
   * 3.
   */
  public UserModel getFriendById(String friendId) {

    UserModel userModel = new UserModel(friendId);

    try {
      String query =
          "SELECT  * FROM friends WHERE friend_id=?";
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.rawQuery(query, new String[]{friendId});
      cursor.moveToFirst();

      if (cursor.getCount() > 0) {
        userModel =
            new UserModel(cursor.getString(1), cursor.getString(2),
                cursor.getString(3)
            );
      }

      cursor.close();
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: getFriendByID: error = %s", e.getMessage());
    }

    return userModel;
  }

  public ArrayList<UserModel> getFriends() {

    ArrayList<UserModel> usersList = new ArrayList<>();

    try {
      String query = "SELECT  * FROM friends";
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.rawQuery(query, null);
      cursor.moveToFirst();

      if (cursor.getCount() > 0) {
        for (int i = 0; i < cursor.getCount(); i++) {
          UserModel
              userModel =
              new UserModel(cursor.getString(1), cursor.getString(2),
                  cursor.getString(3)
              );
          usersList.add(userModel);
          cursor.moveToNext();
        }
      }
      cursor.close();
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: getFriends: error = %s", e.getMessage());
    }

    return usersList;
  }

  /**
   * Returns the largest row id in the friend's table, or 0 when the friend is unknown, the table
   * is empty or the query fails.
   */
  public int getLastMessageId(UserModel friendID) {

    int id = 0;
    try {
      if (isFriendExist(friendID)) {
        String query =
            "SELECT  * FROM " + quoteIdentifier(friendID.getId()) + " ORDER BY id DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
          id = cursor.getInt(0);

          cursor.close();
          db.close();
        }
      }
    } catch (Exception e) {
      a.a("xmpp: DBHelper: getLastMessageId: error = %s", e.getMessage());
    }

    return id;
  }

  public ArrayList<MessageModel> getMessages(UserModel friendId) {
    ArrayList<MessageModel> messagesList = new ArrayList<>();

    try {

      if (isFriendExist(friendId)) {
        String query = "SELECT  * FROM " + quoteIdentifier(friendId.getId());
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
          for (int i = 0; i < cursor.getCount(); i++) {
            MessageModel dataModel = new f_2().i(cursor.getString(2),
                MessageModel.class
            );
            messagesList.add(dataModel);
            cursor.moveToNext();
          }
          // Reading the conversation has the side effect of marking all its unread rows as read.
          clearUnreadMessages(friendId);
        }
        cursor.close();
        db.close();
      }
    } catch (Exception e) {
      a.a("xmpp: DBHelper: getMessages: error = %s", e.getMessage());
    }

    return messagesList;
  }

  public ArrayList<MessageModel> getMessagesRange(
          UserModel friendId,
          int startId,
          int lastId) {
    ArrayList<MessageModel> messagesList = new ArrayList<>();

    try {

      if (isFriendExist(friendId)) {
        // BETWEEN includes both ends, so startId 11 and lastId 20 select at most ten rows, with
        // ids 11 through 20.
        String
            query =
            "SELECT  * FROM " + quoteIdentifier(friendId.getId()) + " WHERE [id]" +
                "BETWEEN " + (startId) + " AND " + (lastId);
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
          for (int i = 0; i < cursor.getCount(); i++) {
            MessageModel dataModel = new f_2().i(cursor.getString(2),
                MessageModel.class
            );
            messagesList.add(dataModel);
            cursor.moveToNext();
          }
          // As in getMessages, a non-empty range clears the unread flags of the entire table, not
          // only the fetched rows.
          clearUnreadMessages(friendId);
        }
        cursor.close();
        db.close();
      }
    } catch (Exception e) {
      a.a("xmpp: DBHelper: getMessagesRange: error = %s", e.getMessage());
    }

    return messagesList;
  }

  /**
   * The read value is stored as given; getUnreadCount counts only rows holding "0".
   */
  public void addMessage(MessageModel messageModel, UserModel user,
      String read) {
    try {
      SQLiteDatabase db = getWritableDatabase();
      String data = new f_2().r(messageModel);
      ContentValues values = new ContentValues();
      values.put("message_id", messageModel.getId());
      values.put("message", data);
      values.put("read", read);
      db.insert(quoteIdentifier(user.getId()), null, values);
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: addMessage: error = %s", e.getMessage());
    }
  }

  /**
   * Returns "1" only when a friends row with this id has friend_muted exactly "1"; a missing
   * friend or an error gives "0".
   */
  public String getFriendMutedFlag(UserModel user) {
    String isMuted = "0";
    try {
      String query =
          "SELECT  * FROM friends WHERE friend_id=?" +
              " AND friend_muted=\"1\"";
      SQLiteDatabase db = this.getReadableDatabase();
      Cursor cursor = db.rawQuery(query, new String[]{user.getId()});
      cursor.moveToFirst();

      if (cursor.getCount() > 0) {
        isMuted = "1";
      }

      cursor.close();
      db.close();
    } catch (Exception e) {
      a.a("xmpp: DBHelper: isFriendMuted: error = %s", e.getMessage());
    }
    return isMuted;
  }

}
