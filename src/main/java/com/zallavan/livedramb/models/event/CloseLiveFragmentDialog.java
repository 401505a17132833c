/*
 * Immutable event that carries a player id and a flag. Both are set once in the constructor and
 * read through getPlayerId and isChoosed.
 */
package com.zallavan.livedramb.models.event;

public class CloseLiveFragmentDialog {

    private int playerId;
    private boolean isChooesd;

    public CloseLiveFragmentDialog(int playerId, boolean isChooesd) {
        this.playerId = playerId;
        this.isChooesd = isChooesd;
    }

    public int getPlayerId() {
        return playerId;
    }

    public boolean isChoosed() {
        return isChooesd;
    }
}
