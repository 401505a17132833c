/*
 * Carries a player id and a flag named isChooesd; the constructor sets both once, and afterwards
 * they are only read.
 */
package com.zallavan.livedrama.models.event;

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

    public boolean isChooesd() {
        return isChooesd;
    }
}
