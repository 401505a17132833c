/*
 * Keeps the app's persistent chat state in the SharedPreferences file "XMPP_USER_PREF": user info
 * as Gson JSON, a lazily created device id, logged-in and got-friends flags, a block list and a
 * queue of messages. Lists are read fresh from preferences on every call, changed in memory, then
 * written back whole with apply. Nothing is cached between calls, so two quick updates each see
 * the other's write only after it has reached the in-memory preferences.
 */
package com.zallavan.livedramb.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zallavan.livedramb.chat.model.MessageModel;
import com.zallavan.livedramb.chat.model.MyInfoModel;
import com.zallavan.livedramb.chat.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;

import timber.log.Timber;

public class PrefManager {

    public static int pendingCount = 0;

    public static void saveUserInfo(Context context, MyInfoModel myInfoModel) {
        Gson gson = new Gson();
        String json = gson.toJson(myInfoModel);

        SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_USER_INFO", json);
        editor.apply();
    }

    /**
     * Any failure while reading or parsing the stored JSON falls back to a new MyInfoModel.
     */
    public static MyInfoModel getUserInfo(Context context) {
        try {
            SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
            String myInfoModelString = settings.getString("KEY_USER_INFO", "");

            Gson gson = new Gson();

            return gson.fromJson(myInfoModelString, MyInfoModel.class);
        } catch (Exception e) {}

        return new MyInfoModel();
    }

    /**
     * A null context returns "empty" and stores nothing. Otherwise, a blank stored value is
     * replaced by a new id that is saved at once, so later calls return the same id.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "empty";
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
            deviceId = settings.getString("KEY_DEVICE_ID", "");

            if (MiscUtils.isBlank(deviceId)) {
                deviceId = UniqueIds.newId();

                saveDeviceId(context, deviceId);
            }
        }

        return deviceId;
    }

    private static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_DEVICE_ID", deviceId);
        editor.apply();
    }

    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("KEY_LOGGED_IN", isLoggedIn);
        editor.apply();
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
        return settings.getBoolean("KEY_LOGGED_IN", false);
    }

    /**
     * Matches users by id through a linear scan of the freshly read block list.
     */
    public static boolean isUserBlocked(Context context, UserModel user) {
        ArrayList<UserModel> blockList = getBlockList(context);

        for (int i = 0; i < blockList.size(); i++) {
            if (blockList.get(i).getId().equals(user.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * A user whose id is already present is not added again. Otherwise the whole list, with the
     * new user appended, replaces the stored JSON.
     */
    public static void addUserToBlockList(Context context, UserModel user) {
        ArrayList<UserModel> blockList = getBlockList(context);

        if (isUserBlocked(context, user)) {
            Timber.d("xmpp: PrefManager: addUserToBlockList: user found");
            // User found
        } else {
            blockList.add(user);
            Gson gson = new Gson();
            String json = gson.toJson(blockList);

            SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("KEY_BLOCK_LIST", json);
            editor.apply();

            Timber.d("xmpp: PrefManager: addUserToBlockList: list = %s", json);
        }
    }

    /**
     * A missing key yields "", and JSONArray rejects that, so the result is an empty list. A
     * malformed element stops parsing there, and only the users read before it are kept.
     */
    private static ArrayList<UserModel> getBlockList(Context context) {
        ArrayList<UserModel> users = new ArrayList<>();

        try {
            SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
            String userListString = settings.getString("KEY_BLOCK_LIST", "");
            Gson gson = new Gson();
            JSONArray blockedArray = new JSONArray(userListString);

            for (int i = 0; i < blockedArray.length(); i++) {
                users.add(gson.fromJson(blockedArray.getJSONObject(i).toString(), UserModel.class));
            }
        } catch (Exception ignored) {}

        return users;
    }

    /**
     * Reads the queue the same way as the block list: an empty list when nothing is stored, and
     * only the messages before the first unreadable element otherwise.
     */
    public static ArrayList<MessageModel> getMessageQueue(Context context) {
        ArrayList<MessageModel> users = new ArrayList<>();

        try {
            SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
            String messagesString = settings.getString("KEY_MESSAGES_QUEUE", "");
            Gson gson = new Gson();
            JSONArray blockedArray = new JSONArray(messagesString);

            for (int i = 0; i < blockedArray.length(); i++) {
                users.add(gson.fromJson(blockedArray.getJSONObject(i).toString(), MessageModel.class));
            }
        } catch (Exception ignored) {}

        return users;
    }

    /**
     * Appends without checking ids, so adding the same message twice stores it twice.
     */
    public static void addMessageToQueue(Context context, MessageModel message) {
        ArrayList<MessageModel> messageQueue = getMessageQueue(context);
        messageQueue.add(message);

        Gson gson = new Gson();
        String json = gson.toJson(messageQueue);

        SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_MESSAGES_QUEUE", json);
        editor.apply();

        Timber.d("xmpp: PrefManager: addMessageToQueue: list = %s", json);
    }

    /**
     * Drops queued messages whose id equals message's id, then stores the rest.
     */
    public static void removeMessageFromQueue(Context context, MessageModel message) {
        ArrayList<MessageModel> messageQueue = getMessageQueue(context);

        for (int i = 0; i < messageQueue.size(); i++) {
            if (messageQueue.get(i).getId().equals(message.getId())) {
                messageQueue.remove(i);
            }
        }

        Gson gson = new Gson();
        String json = gson.toJson(messageQueue);

        SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("KEY_MESSAGES_QUEUE", json);
        editor.apply();

        Timber.d("xmpp: PrefManager: removeMessageFromQueue: list = %s", json);
    }

    /**
     * Stores the flag passed as isLoggedIn under the got-friends key, not the logged-in key.
     */
    public static void setGotFriends(Context context, boolean isLoggedIn) {
        SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("KEY_GOT_FRIENDS", isLoggedIn);
        editor.apply();
    }

    public static boolean hasGotFriends(Context context) {
        SharedPreferences settings = context.getSharedPreferences("XMPP_USER_PREF", Context.MODE_PRIVATE);
        return settings.getBoolean("KEY_GOT_FRIENDS", false);
    }
}
