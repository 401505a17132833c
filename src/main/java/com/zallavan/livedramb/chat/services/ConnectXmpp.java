/*
 * Runs XMPP chat work in an Android service. The static helpers below put a SERVICE_CODE and its
 * ATTR_ extras on an explicit intent and call startService, and onStartCommand hands each intent
 * to handleIntent on a new thread. handleIntent switches on the code and calls the matching method
 * of one XmppManager. That manager is held in a static field and created lazily, so it outlives
 * any single service instance. Most codes act only when getLoginState reports LOGGED_IN; login,
 * reconnect, register, disconnect, connection check and private message do not use that gate.
 * loginState and connectionState are public statics, read through getters that substitute
 * LOGGED_OUT and DISCONNECTED while unset.
 */
package com.zallavan.livedramb.chat.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zallavan.livedramb.storage.PrefManager;
import com.zallavan.livedramb.storage.WeakBinder;
import com.zallavan.livedramb.storage.XmppManager;

import timber.log.Timber;

public class ConnectXmpp extends Service {

  /**
   * Shared by every service instance and created on first use in getXmppManager. Disconnecting
   * does not clear it, so a later start reuses the same manager.
   */
  @SuppressLint("StaticFieldLeak") private static XmppManager xmppManager;
  public static XmppManager.ConnectionState connectionState;
  /**
   * Written in this class only on disconnect and reconnect, both times to LOGGED_OUT. Through
   * getLoginState it gates most commands in handleIntent.
   */
  public static XmppManager.LoginState loginState;

  /**
   * Does nothing when the app's task is removed, so no disconnect or stop happens at that point.
   */
  @Override
  public void onTaskRemoved(Intent rootIntent) {
  }

  /**
   * Builds the shared manager on the first call, with this service as its context, and returns
   * that same instance afterwards.
   */
  private XmppManager getXmppManager() {
    if (xmppManager == null) {
      xmppManager = new XmppManager(this);
    }
    return xmppManager;
  }

  /**
   * Each bind gets a new WeakBinder wrapping this service.
   */
  @Override public IBinder onBind(Intent intent) {
    return new WeakBinder<>(this);
  }

  @Override public void onCreate() {
    super.onCreate();
  }

  /**
   * Android calls this on the main thread, so each intent is processed on a new thread of its own.
   * As a result, separate intents are not ordered against each other.
   */
  @Override public int onStartCommand(final Intent intent, int flags, int startId) {
    (new Thread(() -> handleIntent(intent))).start();
    // START_STICKY asks the system to recreate the service after it is killed, possibly with a
    // null intent, which handleIntent drops.
    return Service.START_STICKY;
  }

  @Override public void onDestroy() {
    super.onDestroy();
  }

  /**
   * Dispatches one intent by its SERVICE_CODE extra. A null intent or a missing code is dropped,
   * and an unknown code falls to the default branch and does nothing.
   */
  private void handleIntent(Intent intent) {
    if (intent == null || intent.getStringExtra("SERVICE_CODE") == null) {
      return;
    }
    // Makes sure the shared manager exists before any case uses it.
    xmppManager = getXmppManager();
    switch (intent.getStringExtra("SERVICE_CODE")) {
      case "SERVICE_CODE_CHECK_CONNECTION":
        Timber.d("xmpp: SERVICE_CODE_CHECK_CONNECTION");

        // Not gated on login state, so this also runs before any login.
        xmppManager.checkConnection();
        break;
      case "SERVICE_CODE_DISCONNECT_CONNECTION":
        Timber.d("xmpp: SERVICE_CODE_DISCONNECT_CONNECTION");
        // After the disconnect, reconnectEnabled is cleared and loginState becomes LOGGED_OUT, so
        // later gated commands are skipped. stopSelf ends the service, but the static manager and
        // state remain for the next start.
        xmppManager.disconnect();
        xmppManager.reconnectEnabled = false;
        loginState = XmppManager.LoginState.LOGGED_OUT;
        stopSelf();
        break;
      case "SERVICE_CODE_SEND_PRIVATE_MESSAGE":
        Timber.d("xmpp: SERVICE_CODE_SEND_PRIVATE_MESSAGE");
        // Unlike the group message case, this is sent without checking the login state; a missing
        // extra passes null to sendMessage.
        String message = intent.getStringExtra("ATTR_MESSAGE");
        xmppManager.sendMessage(message);
        break;
      case "SERVICE_CODE_GET_FRIEND_MESSAGES":
        Timber.d("xmpp: SERVICE_CODE_GET_FRIEND_MESSAGES");
        break;
      case "SERVICE_CODE_GET_ROOMS":
        Timber.d("xmpp: SERVICE_CODE_GET_ROOMS");
        // The service name is read under the key spelled ATTR_SERIVCE, so the sender must use that
        // exact spelling.
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          String service = intent.getStringExtra("ATTR_SERIVCE");
          xmppManager.loadRoomsList(service);
        }
        break;
      case "SERVICE_CODE_GET_SERVICES":
        Timber.d("xmpp: SERVICE_CODE_GET_SERVICES");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          xmppManager.loadServicesList();
        }
        break;
      case "SERVICE_CODE_GET_FRIENDS":
        Timber.d("xmpp: SERVICE_CODE_GET_FRIENDS");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          xmppManager.loadFriends();
        }
        break;
      case "SERVICE_CODE_JOIN_ROOM":
        Timber.d("xmpp: SERVICE_CODE_JOIN_ROOM");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          String room = intent.getStringExtra("ATTR_ROOM");
          xmppManager.joinChatRoom(room);
        }
        break;
      case "SERVICE_CODE_EXIT_ROOM":
        Timber.d("xmpp: SERVICE_CODE_EXIT_ROOM");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          xmppManager.exitRoom();
        }
        break;
      case "SERVICE_CODE_GET_ROOM_USERS":
        Timber.d("xmpp: SERVICE_CODE_GET_ROOM_USERS");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          String extraRoom = intent.getStringExtra("ATTR_ROOM");
          xmppManager.loadRoomMembers(extraRoom);
        }
        break;
      case "SERVICE_CODE_GET_BLOCKED_FRIENDS":
        Timber.d("xmpp: SERVICE_CODE_GET_BLOCKED_FRIENDS");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          xmppManager.getBlockedUsers();
        }
        break;
      case "SERVICE_CODE_SEND_GROUP_MESSAGE":
        Timber.d("xmpp: SERVICE_CODE_SEND_GROUP_MESSAGE");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          // Read only after the login check passes, so a group message handled while logged out is
          // dropped without notice.
          String messageGroup = intent.getStringExtra("ATTR_MESSAGE");
          xmppManager.sendGroupChat(messageGroup);
        }
        break;
      case "SERVICE_CODE_LOGIN":
        Timber.d("xmpp: SERVICE_CODE_LOGIN");
        // An existing login is kept unless the caller asked to replace it
        if (!(intent.getBooleanExtra("ATTR_ISCANCABLE", false))
            && getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          break;
        }
        Timber.d("xmpp: SERVICE_CODE_LOGIN_2");
        // Example: loginSavedAccount sends no ATTR_ISCANCABLE, so it reads as false, and when
        // already LOGGED_IN the case breaks above. loginWithCredentials with isCancable true
        // reaches this point and re-initialises the manager with the new credentials.
        String email = intent.getStringExtra("ATTR_EMAIL");
        String password = intent.getStringExtra("ATTR_PASSWORD");
        xmppManager.initForLogin(email, password);
        // Credentials are set before connectConnection, the same order used by the reconnect and
        // register cases.
        xmppManager.connectConnection();
        break;
      case "SERVICE_CODE_RECONNECT":
        Timber.d("xmpp: SERVICE_CODE_RECONNECT");
        // loginState drops to LOGGED_OUT first, so gated commands handled while the new login runs
        // are skipped. There is no ATTR_ISCANCABLE check, so this case always re-initialises and
        // connects.
        loginState = XmppManager.LoginState.LOGGED_OUT;
        xmppManager.initForLogin(intent.getStringExtra("ATTR_EMAIL"),
            intent.getStringExtra("ATTR_PASSWORD"));
        xmppManager.connectConnection();
        break;
      case "SERVICE_CODE_REGISTER":
        Timber.d("xmpp: SERVICE_CODE_REGISTER");
        // Registration is not gated by login state. It follows the same set-then-connect order as
        // login and adds the name extra.
        String userEmail = intent.getStringExtra("ATTR_EMAIL");
        String userName = intent.getStringExtra("ATTR_NAME");
        String userPassword = intent.getStringExtra("ATTR_PASSWORD");

        xmppManager.initForRegistration(userEmail, userName, userPassword);
        xmppManager.connectConnection();
        break;
      case "SERVICE_CODE_GET_FRIENDS_STATUS":
        Timber.d("xmpp: SERVICE_CODE_GET_FRIENDS_STATUS");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          xmppManager.loadFriendsStatus();
        }
        break;
      case "SERVICE_CODE_REMOVE_ROSTER_LISTENER":
        Timber.d("xmpp: SERVICE_CODE_REMOVE_ROSTER_LISTENER");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          xmppManager.removeRosterListener();
        }
        break;
      case "SERVICE_CODE_SET_STATUS":
        Timber.d("xmpp: SERVICE_CODE_SET_STATUS");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          // A missing ATTR_MY_STATUS extra counts as true.
          boolean b = intent.getBooleanExtra("ATTR_MY_STATUS", true);
          xmppManager.setOnlineStatus(b);
        }
        break;
      case "SERVICE_CODE_BLOCK_FRIEND":
        Timber.d("xmpp: SERVICE_CODE_BLOCK_FRIEND");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          String friendBlock = intent.getStringExtra("ATTR_FRIEND");
          xmppManager.blockFriend(friendBlock);
        }
        break;
      case "SERVICE_CODE_DELETE_FRIEND":
        Timber.d("xmpp: SERVICE_CODE_DELETE_FRIEND");
        if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
          String friendDelete = intent.getStringExtra("ATTR_FRIEND");
          xmppManager.deleteFriend(friendDelete);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Each helper below has this shape: it returns quietly on a null context and builds an explicit
   * intent for this service with the code and extras. Any exception is logged instead of thrown,
   * so callers get no sign of failure. startService itself can throw, for example
   * IllegalStateException when the app may not start services from the background.
   */
  public static void registerAccount(Context context, String email, String name, String password) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_EMAIL", email);
      intent.putExtra("ATTR_NAME", name);
      intent.putExtra("ATTR_PASSWORD", password);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_REGISTER");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: xmppRegistration: error = %s", e.getMessage());
    }
  }

  /**
   * Sends the same request as registerAccount, but with the saved user info, and its id goes in as
   * ATTR_EMAIL. getUserInfo is called once per extra, and any exception while reading it is caught
   * and logged like a startService failure.
   */
  public static void registerSavedAccount(Context context) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_EMAIL", PrefManager.getUserInfo(context).getId());
      intent.putExtra("ATTR_NAME", PrefManager.getUserInfo(context).getName());
      intent.putExtra("ATTR_PASSWORD", PrefManager.getUserInfo(context).getPassword());
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_REGISTER");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: xmppRegistration: error = %s", e.getMessage());
    }
  }

  /**
   * isCancable travels as ATTR_ISCANCABLE. True lets this login replace one that is already
   * LOGGED_IN, and false makes the request do nothing in that state.
   */
  public static void loginWithCredentials(Context context, String email, String password,
      boolean isCancable) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_EMAIL", email);
      intent.putExtra("ATTR_PASSWORD", password);
      intent.putExtra("ATTR_ISCANCABLE", isCancable);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_LOGIN");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: xmppLogin: error = %s", e.getMessage());
    }
  }

  /**
   * Sends no ATTR_ISCANCABLE, so the service treats it as false and skips the login when already
   * LOGGED_IN.
   */
  public static void loginSavedAccount(Context context) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_EMAIL", PrefManager.getUserInfo(context).getId());
      intent.putExtra("ATTR_PASSWORD", PrefManager.getUserInfo(context).getPassword());
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_LOGIN");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: xmppLogin: error = %s", e.getMessage());
    }
  }

  /**
   * The service passes this message on to sendMessage whatever the login state.
   */
  public static void sendPrivateMessage(Context context, String message) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_MESSAGE", message);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_SEND_PRIVATE_MESSAGE");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: sendPrivateMessage: error = %s", e.getMessage());
    }
  }

  /**
   * The service drops this message unless loginState is LOGGED_IN when the intent is handled.
   */
  public static void sendGroupMessage(Context context, String message) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_MESSAGE", message);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_SEND_GROUP_MESSAGE");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: sendGroupMessage: error = %s", e.getMessage());
    }
  }

  /**
   * Returns LOGGED_OUT while no state has been set, so gated commands are skipped before the first
   * login, and callers can call equals on the result without a null check.
   */
  public static XmppManager.LoginState getLoginState() {
    if (loginState == null) {
      return XmppManager.LoginState.LOGGED_OUT;
    }
    return loginState;
  }

  /**
   * Returns DISCONNECTED while connectionState is still null.
   */
  public static XmppManager.ConnectionState getConnectionState() {
    if (connectionState == null) {
      return XmppManager.ConnectionState.DISCONNECTED;
    }
    return connectionState;
  }

  /**
   * The flag goes in as ATTR_MY_STATUS, and the service applies it only while LOGGED_IN.
   */
  public static void setOnlineStatus(Context context, boolean myStatus) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_MY_STATUS", myStatus);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_SET_STATUS");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: getFriendStatus: error = %s", e.getMessage());
    }
  }

  /**
   * Asks for the friends' statuses; the service ignores the request unless LOGGED_IN.
   */
  public static void getFriendsStatus(Context context) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_GET_FRIENDS_STATUS");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: getFriendsStatus: error = %s", e.getMessage());
    }
  }

  /**
   * Carries no extras, and the service acts on it only while LOGGED_IN.
   */
  public static void removeRosterListener(Context context) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_REMOVE_ROSTER_LISTENER");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: removeRosterListener: error = %s", e.getMessage());
    }
  }

  /**
   * Handled by the service regardless of login state.
   */
  public static void checkConnection(Context context) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_CHECK_CONNECTION");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: checkConnection: error = %s", e.getMessage());
    }
  }

  /**
   * Sends one intent, so the disconnect and the login with the saved account run in order on a
   * single thread. The service keeps running and loginState is LOGGED_OUT until the new login.
   */
  public static void reconnectConnection(Context context) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      // Uses the saved id as the email, as loginSavedAccount does.
      intent.putExtra("ATTR_EMAIL", PrefManager.getUserInfo(context).getId());
      intent.putExtra("ATTR_PASSWORD", PrefManager.getUserInfo(context).getPassword());
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_RECONNECT");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: reconnectConnection: error = %s", e.getMessage());
    }
  }

  /**
   * Handled without a login check. Afterwards the service stops itself and loginState is
   * LOGGED_OUT.
   */
  public static void disconnectConnection(Context context) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_DISCONNECT_CONNECTION");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: disconnectConnection: error = %s", e.getMessage());
    }
  }

  /**
   * friendName travels as ATTR_FRIEND, and the service blocks that friend only while LOGGED_IN.
   */
  public static void blockFriend(Context context, String friendName) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_FRIEND", friendName);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_BLOCK_FRIEND");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: blockFriend: error = %s", e.getMessage());
    }
  }

  /**
   * friendName travels as ATTR_FRIEND, and the service deletes that friend only while LOGGED_IN.
   */
  public static void deleteFriend(Context context, String friendName) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_FRIEND", friendName);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_DELETE_FRIEND");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: deleteFriend: error = %s", e.getMessage());
    }
  }

  /**
   * Carries no extras, and the service leaves the room only while LOGGED_IN.
   */
  public static void exitChatRoom(Context context) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_EXIT_ROOM");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: exitChatRoom: error = %s", e.getMessage());
    }
  }

  /**
   * The display argument is sent as ATTR_ROOM, the same key the service reads both for joining a
   * room and for loading its members.
   */
  public static void joinChatRoom(Context context, String display) {
    if (context == null) {
      return;
    }
    try {
      Intent intent = new Intent(context, ConnectXmpp.class);
      intent.putExtra("ATTR_ROOM", display);
      intent.putExtra("SERVICE_CODE", "SERVICE_CODE_JOIN_ROOM");
      context.startService(intent);
    } catch (Exception e) {
      Timber.d("xmpp: joinChatRoom: error = %s", e.getMessage());
    }
  }
}
