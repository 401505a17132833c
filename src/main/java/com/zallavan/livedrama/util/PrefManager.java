/*
 * Holds the chat user's local state in one private SharedPreferences file: login and friends
 * flags, a device id, the profile, a block list and a message queue. Lists are stored as Gson JSON
 * arrays, one key each. Every change reads the whole list, edits it in memory and writes it back
 * with apply(), which updates memory at once and saves to disk in the background. The list readers
 * swallow parse errors and return an empty or partial list, which the next add writes back over
 * the stored value.
 */
package com.zallavan.livedrama.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zallavan.livedrama.chat.model.MessageModel;
import com.zallavan.livedrama.chat.model.MyInfoModel;
import com.zallavan.livedrama.chat.model.UserModel;

import java.util.ArrayList;

import m.a.a;

import org.json.JSONArray;

public class PrefManager {

    public static int pendingCount = 0;

    /**
     * There is no duplicate check, so adding the same message twice stores it twice.
     */
    public static void addMessageToQueue(Context context, MessageModel m) {
        ArrayList<MessageModel> list = getMessageQueue(context);
        list.add(m);

        Gson g = new Gson();
        String json = g.toJson(list);

        // Mode 0 is MODE_PRIVATE, on the same file every method here uses.
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("KEY_MESSAGES_QUEUE", json);
        editor.apply();
        a.a("xmpp: PrefManager: addMessageToQueue: list = %s", json);
    }

    public static void addUserToBlockList(Context context, UserModel userToAdd) {
        // Users are matched by id through isUserBlocked, so an id already in the list is only
        // logged, not added again.
        if(!PrefManager.isUserBlocked(context, userToAdd)) {
            ArrayList<UserModel> list = getBlockList(context);
            list.add(userToAdd);

            Gson g = new Gson();
            String json = g.toJson(list);

            SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("KEY_BLOCK_LIST", json);
            editor.apply();

            m.a.a.a("xmpp: PrefManager: addUserToBlockList: list = %s", json);
        } else {
            m.a.a.a("xmpp: PrefManager: addUserToBlockList: user found");
        }
    }

    static private ArrayList<UserModel> getBlockList(Context context){
        ArrayList<UserModel> list = new ArrayList<>();
        try {
            SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
            // A missing key gives "", which JSONArray rejects, so the catch returns an empty list.
            String json = pref.getString("KEY_BLOCK_LIST", "");

            Gson gson = new Gson();

            // Each element is re-serialized and handed to Gson. A failing element ends the loop,
            // keeping the users parsed before it.
            JSONArray arr = new JSONArray(json);

            for (int i=0; i < arr.length(); i++) {
                UserModel item = gson.fromJson(arr.getJSONObject(i).toString(), UserModel.class);
                list.add(item);
            }

        } catch (Exception e) {}

        return list;
    }

    /**
     * Returns "empty" only for a null context. A blank stored id, as judged by isBlank, is
     * replaced by a freshly generated UUID, which is persisted.
     */
    static public String getDeviceId(Context context) {
        String deviceId = "empty";
        if(context != null) {
            SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
            deviceId = pref.getString("KEY_DEVICE_ID", "");
            if (AppUtils.isBlank(deviceId)) {
                deviceId = UuidGenerator.generateUuid();
                // apply() makes the new id visible to the next call at once, so later calls return
                // the same id.
                saveDeviceId(context, deviceId);
            }
        }
        return deviceId;
    }

    static public ArrayList<MessageModel> getMessageQueue(Context context) {
        ArrayList<MessageModel> list = new ArrayList<>();
        try {
            SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
            String json = pref.getString("KEY_MESSAGES_QUEUE", "");

            Gson gson = new Gson();

            // Parsing works as in getBlockList: missing or malformed data yields an empty or
            // partial queue.
            JSONArray arr = new JSONArray(json);

            for (int i=0; i < arr.length(); i++) {
                MessageModel item = gson.fromJson(arr.getJSONObject(i).toString(), MessageModel.class);
                list.add(item);
            }

        } catch (Exception e) {

        }
        return list;
    }

    static public MyInfoModel getUserInfo(Context context){
        try {
            SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
            String json = pref.getString("KEY_USER_INFO", "");

            Gson gson = new Gson();
            // Only an exception yields a fresh MyInfoModel; otherwise whatever Gson returns for
            // the stored text is passed through.
            return gson.fromJson(json, MyInfoModel.class);
        } catch (Exception e) {
            return new MyInfoModel();
        }
    }

    static public boolean isGotFriends(Context context) {
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
        // Returns false until setGotFriends stores a value.
        return  pref.getBoolean("KEY_GOT_FRIENDS", false);
    }

    static public boolean isLoggedIn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
        // Returns false until setLoggedIn stores a value.
        return  pref.getBoolean("KEY_LOGGED_IN", false);
    }

    static public boolean isUserBlocked(Context context, UserModel userToCheckIfBlocked) {
        boolean found = false;
        ArrayList<UserModel> list = PrefManager.getBlockList(context);
        for (int i = 0; i < list.size(); i++) {
            // Users are matched by id alone, so other fields of the stored user may differ from
            // the argument.
            if (list.get(i).getId().equals(userToCheckIfBlocked.getId())) {
                found = true;
                break;
            }
        }
        return found;
    }

    static public void removeMessageFromQueue(Context context, MessageModel m) {
        ArrayList<MessageModel> list = getMessageQueue(context);

        for(int i = 0; i < list.size(); i++){
            // Entries are matched by id, not object identity, since stored messages are fresh Gson
            // copies.
            if(list.get(i).getId().equals(m.getId())) {
                list.remove(i);
            }
        }

        Gson g = new Gson();
        String json = g.toJson(list);

        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0);
        SharedPreferences.Editor editor = pref.edit();

        // The list is written back even when nothing matched.
        editor.putString("KEY_MESSAGES_QUEUE", json);
        editor.apply();
        a.a("xmpp: PrefManager: removeMessageFromQueue: list = %s", json);
    }

    /**
     * Only getDeviceId calls this, after finding no usable stored id.
     */
    static private void saveDeviceId(Context context, String uuid){
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("KEY_DEVICE_ID", uuid);
        editor.apply();
    }

    static public void setGotFriends(Context context , boolean gotFriends) {
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("KEY_GOT_FRIENDS", gotFriends);
        editor.apply();
    }

    static public void setLoggedIn(Context context, boolean isLoggedIn) {
        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("KEY_LOGGED_IN", isLoggedIn);
        editor.apply();
    }

    /**
     * Replaces the stored profile wholesale; getUserInfo reads it back from the same key.
     */
    static public void saveUserInfo(Context context, MyInfoModel info){
        Gson g = new Gson();
        String json = g.toJson(info);

        SharedPreferences pref = context.getSharedPreferences("XMPP_USER_PREF", 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("KEY_USER_INFO", json);
        editor.apply();
    }
}
