/*
 * Runs XMPP chat work in an Android service that is driven by intents. The static helpers build an
 * explicit intent carrying a command string under SERVICE_CODE, plus extras, and pass it to
 * startService. onStartCommand then hands each intent to handleCommand on a new thread, which
 * switches on the command and calls into one XmppManager held in a static field. Most commands run
 * only when getLoginState reports LOGGED_IN and are otherwise dropped without notice, so a login
 * must have taken effect first. Login has its own test, and reconnect, registration, connection
 * checks, disconnect and private messages run at any state.
 */
package com.zallavan.livedrama.chat.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zallavan.livedrama.util.PrefManager;
import com.zallavan.livedrama.util.WeakBinder;
import com.zallavan.livedrama.util.XmppManager;

import m.a.a;

public class ConnectXmpp extends Service {

    /**
     * These are the keys for intent extras; each helper puts its value under the same constant
     * that handleCommand reads, and SERVICE_CODE holds the command name that the switch matches.
     */
    private static final String ATTR_SERIVCE = "ATTR_SERIVCE";
    private static final String SERVICE_CODE = "SERVICE_CODE";
    private static final String ATTR_MESSAGE = "ATTR_MESSAGE";
    private static final String ATTR_ROOM = "ATTR_ROOM";
    private static final String ATTR_FRIEND = "ATTR_FRIEND";
    private static final String ATTR_EMAIL = "ATTR_EMAIL";
    private static final String ATTR_NAME = "ATTR_NAME";
    private static final String ATTR_PASSWORD = "ATTR_PASSWORD";
    private static final String ATTR_ISCANCABLE = "ATTR_ISCANCABLE";
    private static final String ATTR_MY_STATUS = "ATTR_MY_STATUS";


    // login
    private static final String SERVICE_CODE_LOGIN = "SERVICE_CODE_LOGIN";

    //  user

    private static final String SERVICE_CODE_GET_FRIENDS = "SERVICE_CODE_GET_FRIENDS";
    private static final String SERVICE_CODE_GET_BLOCKED_FRIENDS = "SERVICE_CODE_GET_BLOCKED_FRIENDS";
    private static final String SERVICE_CODE_GET_FRIENDS_STATUS = "SERVICE_CODE_GET_FRIENDS_STATUS";
    private static final String SERVICE_CODE_GET_FRIEND_MESSAGES = "SERVICE_CODE_GET_FRIEND_MESSAGES";
    private static final String SERVICE_CODE_DELETE_FRIEND = "SERVICE_CODE_DELETE_FRIEND";
    private static final String SERVICE_CODE_REMOVE_ROSTER_LISTENER = "SERVICE_CODE_REMOVE_ROSTER_LISTENER";
    private static final String SERVICE_CODE_BLOCK_FRIEND = "SERVICE_CODE_BLOCK_FRIEND";
    private static final String SERVICE_CODE_SEND_PRIVATE_MESSAGE = "SERVICE_CODE_SEND_PRIVATE_MESSAGE";
    private static final String SERVICE_CODE_SET_STATUS = "SERVICE_CODE_SET_STATUS";

    // group
    private static final String SERVICE_CODE_JOIN_ROOM = "SERVICE_CODE_JOIN_ROOM";
    private static final String SERVICE_CODE_EXIT_ROOM = "SERVICE_CODE_EXIT_ROOM";
    private static final String SERVICE_CODE_GET_ROOMS = "SERVICE_CODE_GET_ROOMS";
    private static final String SERVICE_CODE_GET_ROOM_USERS = "SERVICE_CODE_GET_ROOM_USERS";
    private static final String SERVICE_CODE_SEND_GROUP_MESSAGE = "SERVICE_CODE_SEND_GROUP_MESSAGE";
    private static final String SERVICE_CODE_DISCONNECT_CONNECTION = "SERVICE_CODE_DISCONNECT_CONNECTION";
    private static final String SERVICE_CODE_REGISTER = "SERVICE_CODE_REGISTER";
    private static final String SERVICE_CODE_GET_SERVICES = "SERVICE_CODE_GET_SERVICES";
    private static final String SERVICE_CODE_CHECK_CONNECTION = "SERVICE_CODE_CHECK_CONNECTION";
    private static final String SERVICE_CODE_RECONNECT = "SERVICE_CODE_RECONNECT";

    /**
     * This field is public and static, so it outlives any one service instance and can be written
     * from outside this class; this file itself only ever stores LOGGED_OUT here, in the reconnect
     * and disconnect cases.
     */
    public static XmppManager.LoginState loginState;
    /**
     * It is never written in this file; getConnectionState reports DISCONNECTED while it is null.
     */
    public static XmppManager.ConnectionState connectionState;

    /**
     * One manager is shared by every command thread and kept across service instances; it is
     * created lazily with this service as its Context, which is what the lint suppression covers.
     */
    @SuppressLint("StaticFieldLeak")
    private static XmppManager xmppManager;

    /**
     * Every static helper follows this pattern: with a non-null context it sends an explicit
     * intent naming a command and returns at once, while the work happens later on a service
     * thread; with a null context it does nothing. Exceptions, such as startService refusing to
     * start a service from the background on newer Android versions, are logged and swallowed, so
     * callers get no error signal.
     */
    public static void getFriendsStatus(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_GET_FRIENDS_STATUS);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: getFriendsStatus: error = %s", e.getMessage());
        }
    }

    //---------------------------------------------------------------------------------
    // xmpp


    public static void xmppRegisterWith(Context context, String email, String name, String password) {
        // The given credentials go to the REGISTER case, which passes them to initForRegistration
        // and then connects, with no login-state check.
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_EMAIL, email);
                intent.putExtra(ATTR_NAME, name);
                intent.putExtra(ATTR_PASSWORD, password);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_REGISTER);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: xmppRegistration: error = %s", e.getMessage());
        }
    }

    /**
     * This sends the same command as xmppRegisterWith, with the email, name and password read from
     * PrefManager's saved user info; if that lookup throws, the exception is caught and nothing is
     * sent.
     */
    public static void xmppRegistration(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_EMAIL, PrefManager.getUserInfo(context).getEmail());
                intent.putExtra(ATTR_NAME, PrefManager.getUserInfo(context).getName());
                intent.putExtra(ATTR_PASSWORD, PrefManager.getUserInfo(context).getPassword());
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_REGISTER);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: xmppRegistration: error = %s", e.getMessage());
        }
    }



    /**
     * CHECK_CONNECTION runs whatever the login state is and leaves the work to
     * XmppManager.checkConnection.
     */
    public static void checkConnection(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_CHECK_CONNECTION);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: checkConnection: error = %s", e.getMessage());
        }
    }

    /**
     * Logs in with the saved email and password; no cancelable flag is put, so the LOGIN case
     * ignores this intent when getLoginState already reports LOGGED_IN.
     */
    public static void xmppLogin(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_EMAIL, PrefManager.getUserInfo(context).getEmail());
                intent.putExtra(ATTR_PASSWORD, PrefManager.getUserInfo(context).getPassword());
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_LOGIN);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: xmppLogin: error = %s", e.getMessage());
        }
    }

    /**
     * With isCancable true, the LOGIN case logs in again even when already LOGGED_IN; with false
     * it acts like xmppLogin but with the given account. Example: already logged in and isCancable
     * false, so the intent arrives and is dropped.
     */
    public static void xmppLoginCancelable(Context context, String user, String password, boolean isCancable) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_EMAIL, user);
                intent.putExtra(ATTR_PASSWORD, password);
                intent.putExtra(ATTR_ISCANCABLE, isCancable);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_LOGIN);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: xmppLogin: error = %s", e.getMessage());
        }
    }

    /**
     * Both room helpers are dropped by handleCommand unless the state is LOGGED_IN; exitChatRoom
     * carries no room name and leaves the choice of room to exitFromRoom.
     */
    public static void exitChatRoom(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_EXIT_ROOM);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: exitChatRoom: error = %s", e.getMessage());
        }
    }

    /**
     * The room string is passed straight to XmppManager.joinChatRoom once logged in.
     */
    public static void joinChatRoom(Context context, String room) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_ROOM, room);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_JOIN_ROOM);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: joinChatRoom: error = %s", e.getMessage());
        }
    }

    /**
     * friend is sent as ATTR_FRIEND; the DELETE_FRIEND case reads it back and hands it to
     * deleteFriend only when logged in. blockFriend uses the same extra key.
     */
    public static void deleteFriend(Context context, String friend) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_FRIEND, friend);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_DELETE_FRIEND);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: deleteFriend: error = %s", e.getMessage());
        }
    }

    /**
     * status travels as ATTR_MY_STATUS; the SET_STATUS case would fall back to true if the extra
     * were missing.
     */
    public static void setMyOnlineStatus(Context context, boolean status) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_MY_STATUS, status);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_SET_STATUS);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: getFriendStatus: error = %s", e.getMessage());
        }
    }

    /**
     * DISCONNECT also turns off autoReconnect on the shared manager and stops the service; a later
     * startService call starts the service again.
     */
    public static void disconnectConnection(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_DISCONNECT_CONNECTION);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: disconnectConnection: error = %s", e.getMessage());
        }
    }

    /**
     * Queues one intent, so the disconnect and the login with the saved account run in order on a
     * single thread. The service keeps running and loginState is LOGGED_OUT until the new login.
     */
    public static void reconnectConnection(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                // Credentials are read from PrefManager when this helper is called, so a reconnect
                // uses whatever account is saved at that moment, not necessarily the one used by
                // the previous login.
                intent.putExtra(ATTR_EMAIL, PrefManager.getUserInfo(context).getEmail());
                intent.putExtra(ATTR_PASSWORD, PrefManager.getUserInfo(context).getPassword());
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_RECONNECT);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: reconnectConnection: error = %s", e.getMessage());
        }
    }

    /**
     * The BLOCK_FRIEND case forwards the friend string to blockFriend only when logged in.
     */
    public static void blockFriend(Context context, String friend) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_FRIEND, friend);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_BLOCK_FRIEND);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: blockFriend: error = %s", e.getMessage());
        }
    }


    /**
     * The text is the only extra; the SEND_PRIVATE_MESSAGE case passes it to sendMessage without
     * checking the login state, unlike the group variant.
     */
    public static void sendPrivateMessage(Context context, String message) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_MESSAGE, message);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_SEND_PRIVATE_MESSAGE);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: sendPrivateMessage: error = %s", e.getMessage());
        }
    }

    /**
     * Group messages are dropped unless logged in, and sendGroupChat receives only the text, with
     * no room name in the intent.
     */
    public static void sendGroupMessage(Context context, String message) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(ATTR_MESSAGE, message);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_SEND_GROUP_MESSAGE);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: sendGroupMessage: error = %s", e.getMessage());
        }
    }


    /**
     * This is forwarded to unregisterRosterListener only when logged in.
     */
    public static void removeRosterListener(Context context) {
        try {
            if (context != null) {
                Intent intent = new Intent(context, ConnectXmpp.class);
                intent.putExtra(SERVICE_CODE, SERVICE_CODE_REMOVE_ROSTER_LISTENER);
                context.startService(intent);
            }
        } catch (Exception e) {
            a.a("xmpp: removeRosterListener: error = %s", e.getMessage());
        }
    }

    /**
     * Never returns null: an unset field reads as LOGGED_OUT, so the guarded cases in
     * handleCommand can call equals on the result without a null check.
     */
    public static XmppManager.LoginState getLoginState() {
        return loginState == null ? XmppManager.LoginState.LOGGED_OUT : loginState;
    }

    /**
     * The connection state gets the same null mapping and reads as DISCONNECTED while nothing has
     * been stored.
     */
    public static XmppManager.ConnectionState getConnectionState() {
        return connectionState == null ? XmppManager.ConnectionState.DISCONNECTED : connectionState;
    }


    // ---------------------------------------------------------------------------------
    // Service connection and commands handling
    // ---------------------------------------------------------------------------------

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new WeakBinder wrapping this service instance; commands do not come
        // through binding, because handleCommand is reached only from onStartCommand.
        WeakBinder<ConnectXmpp> temp = new WeakBinder(this);
        return temp;
    }


    /**
     * Creates the manager on first use and then returns the same static instance; handleCommand
     * calls this before its switch so that every case can use xmppManager directly.
     */
    private XmppManager getXmppManager() {
        if (xmppManager == null) xmppManager = new XmppManager(this);
        return xmppManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Commands are handled off the main thread
        new Thread(() -> handleCommand(intent)).start();
        // START_STICKY lets the system restart the service after it is killed, and then
        // onStartCommand may get a null intent, which handleCommand returns early for. Because
        // each call starts its own thread, two intents sent in a row can be handled in either
        // order or at the same time; only the steps inside one case run in sequence.
        return START_STICKY;
    }

    /**
     * Left empty, so nothing runs here when the app's task is removed.
     */
    @Override
    public void onTaskRemoved(Intent intent) {
    }


    private void handleCommand(Intent intent) {
        // Intents without a SERVICE_CODE string, including the null intent of a sticky restart,
        // are ignored before the manager is touched.
        if (intent == null) return;
        String service = intent.getStringExtra(SERVICE_CODE);
        if (service == null) return;
        xmppManager = getXmppManager();
        switch (service) {

            case SERVICE_CODE_LOGIN:
                a.a("xmpp: SERVICE_CODE_LOGIN");
                // Proceeds when the cancelable flag is set or when not already logged in. Example:
                // state LOGGED_IN with the flag absent gives false || false, so the login is
                // skipped; state LOGGED_OUT gives true, and initForLogin then connectConnection
                // run in that order.
                if (intent.getBooleanExtra(ATTR_ISCANCABLE, false) || !getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
                    a.a("xmpp: SERVICE_CODE_LOGIN_2");
                    String email = intent.getStringExtra(ATTR_EMAIL);
                    String password = intent.getStringExtra(ATTR_PASSWORD);
                    xmppManager.initForLogin(email, password);
                    xmppManager.connectConnection();
                }
                break;
            case SERVICE_CODE_RECONNECT:
                a.a("xmpp: SERVICE_CODE_RECONNECT");
                // Unlike the LOGIN case, this runs whatever the current login state is, and unlike
                // DISCONNECT it leaves autoReconnect as it is and does not stop the service.
                xmppManager.disconnectConnection();
                loginState = XmppManager.LoginState.LOGGED_OUT;
                xmppManager.initForLogin(intent.getStringExtra(ATTR_EMAIL), intent.getStringExtra(ATTR_PASSWORD));
                xmppManager.connectConnection();
                break;
            case SERVICE_CODE_GET_ROOMS:
                a.a("xmpp: SERVICE_CODE_GET_ROOMS");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
                    // getStringExtra returns null if the sender did not set ATTR_SERIVCE, and that
                    // null is passed to getRoomsList as is.
                    String roomService = intent.getStringExtra(ATTR_SERIVCE);
                    xmppManager.getRoomsList(roomService);
                }
                break;

            case SERVICE_CODE_JOIN_ROOM:
                a.a("xmpp: SERVICE_CODE_JOIN_ROOM");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
                    String room = intent.getStringExtra(ATTR_ROOM);
                    xmppManager.joinChatRoom(room);
                }
                break;
            case SERVICE_CODE_EXIT_ROOM:
                a.a("xmpp: SERVICE_CODE_EXIT_ROOM");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN))
                    xmppManager.exitFromRoom();
                break;
            case SERVICE_CODE_GET_FRIENDS:
                a.a("xmpp: SERVICE_CODE_GET_FRIENDS");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN))
                    xmppManager.getFriends();
                break;
            case SERVICE_CODE_GET_FRIENDS_STATUS:
                a.a("xmpp: SERVICE_CODE_GET_FRIENDS_STATUS");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN))
                    xmppManager.getFriendsStatus();
                break;
            case SERVICE_CODE_GET_BLOCKED_FRIENDS:
                a.a("xmpp: SERVICE_CODE_GET_BLOCKED_FRIENDS");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN))
                    xmppManager.getBlockedUsers();
                break;

            case SERVICE_CODE_SET_STATUS:
                a.a("xmpp: SERVICE_CODE_SET_STATUS");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
                    // Defaults to true when ATTR_MY_STATUS is missing.
                    boolean status = intent.getBooleanExtra(ATTR_MY_STATUS, true);
                    xmppManager.setStatus(status);
                }
                break;

            case SERVICE_CODE_SEND_PRIVATE_MESSAGE:
                a.a("xmpp: SERVICE_CODE_SEND_PRIVATE_MESSAGE");
                // message is declared here and reused by the group case below, since all cases
                // share one switch scope; this case runs at any login state.
                String message = intent.getStringExtra(ATTR_MESSAGE);
                xmppManager.sendMessage(message);
                break;

            case SERVICE_CODE_SEND_GROUP_MESSAGE:
                a.a("xmpp: SERVICE_CODE_SEND_GROUP_MESSAGE");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
                    message = intent.getStringExtra(ATTR_MESSAGE);
                    xmppManager.sendGroupChat(message);
                }
                break;

            case SERVICE_CODE_DELETE_FRIEND:
                a.a("xmpp: SERVICE_CODE_DELETE_FRIEND");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
                    String jName = intent.getStringExtra(ATTR_FRIEND);
                    xmppManager.deleteFriend(jName);
                }
                break;

            case SERVICE_CODE_REMOVE_ROSTER_LISTENER:
                a.a("xmpp: SERVICE_CODE_REMOVE_ROSTER_LISTENER");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
                    xmppManager.unregisterRosterListener();
                }
                break;

            case SERVICE_CODE_GET_ROOM_USERS:
                a.a("xmpp: SERVICE_CODE_GET_ROOM_USERS");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
                    String room = intent.getStringExtra(ATTR_ROOM);
                    xmppManager.getRoomMembers(room);
                }
                break;

            case SERVICE_CODE_GET_FRIEND_MESSAGES:
                a.a("xmpp: SERVICE_CODE_GET_FRIEND_MESSAGES");
                break;

            case SERVICE_CODE_DISCONNECT_CONNECTION:
                // Order within this case: the connection is closed, automatic reconnection is
                // switched off on the shared manager, the state is set to LOGGED_OUT, and the
                // service stops itself. The static manager survives stopSelf, so a later command
                // reuses it with autoReconnect still false, and this file never sets it back to
                // true.
                a.a("xmpp: SERVICE_CODE_DISCONNECT_CONNECTION");
                xmppManager.disconnectConnection();
                xmppManager.autoReconnect = false;
                loginState = XmppManager.LoginState.LOGGED_OUT;
                stopSelf();
                break;

            case SERVICE_CODE_CHECK_CONNECTION:
                a.a("xmpp: SERVICE_CODE_CHECK_CONNECTION");
                // Runs at any login state; what counts as a lost connection and how it is handled
                // is left to XmppManager.
                xmppManager.checkConnection();
                break;

            case SERVICE_CODE_REGISTER:
                a.a("xmpp: SERVICE_CODE_REGISTER");
                String email = intent.getStringExtra(ATTR_EMAIL);
                String name = intent.getStringExtra(ATTR_NAME);
                String password = intent.getStringExtra(ATTR_PASSWORD);
                // Registration prepares the manager with all three values and then connects, the
                // same two-step order as login, and it runs whatever the login state is.
                xmppManager.initForRegistration(email, name, password);
                xmppManager.connectConnection();
                break;

            case SERVICE_CODE_GET_SERVICES:
                a.a("xmpp: SERVICE_CODE_GET_SERVICES");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN))
                    xmppManager.getServicesList();
                break;

            case SERVICE_CODE_BLOCK_FRIEND:
                a.a("xmpp: SERVICE_CODE_BLOCK_FRIEND");
                if (getLoginState().equals(XmppManager.LoginState.LOGGED_IN)) {
                    String jName = intent.getStringExtra(ATTR_FRIEND);
                    xmppManager.blockFriend(jName);
                }
                break;

            // Unknown command strings land here and are ignored, after the manager has already
            // been created.
            default:
        }
    }
}
