/*
 * Carries an event string with an optional value and room name. The one- and two-argument
 * constructors leave the fields they omit null, so getValue and getRoomName may return null.
 */
package com.zallavan.livedramb.chat.model.event;

public class ConnectionEvent {

    private String event, value, roomName;

    public ConnectionEvent(String event) {
        this.event = event;
    }

    public ConnectionEvent(String event, String value) {
        this.event = event;
        this.value = value;
    }

    public ConnectionEvent(String event, String value, String roomName) {
        this.event = event;
        this.value = value;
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
