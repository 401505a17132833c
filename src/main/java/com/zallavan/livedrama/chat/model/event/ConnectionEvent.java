/*
 * Carries a connection event name with an optional value and room name; any field a constructor
 * does not receive stays null, so getValue and getRoomName may return null.
 */
package com.zallavan.livedrama.chat.model.event;

public class ConnectionEvent {
    private String event;
    private String value;
    private String roomName;

    public ConnectionEvent (String event) {
        this.event = event;
    }

    public ConnectionEvent (String event, String value) {
        this.event = event;
        this.value = value;
    }

    /**
     * The from argument is stored as value, so getValue returns the sender for events built this
     * way.
     */
    public ConnectionEvent(String event, String from, String roomName) {
        this.event = event;
        this.value = from;
        this.roomName = roomName;
    }

    public String getEvent() {
        return event;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getValue() {
        return value;
    }
}
