package com.norsalix.game.colorfy.model.picturedata.data;

import java.util.List;

/**
 * One colour of the legacy "<id>j" JSON picture: its colour and its cells.
 */
public class Piece {
    private long color;
    private List<Object> ccls;

    public long getColor() {
        return color;
    }

    public List<Object> getCcls() {
        return ccls;
    }
}
