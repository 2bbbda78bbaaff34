package com.norsalix.game.colorfy.constants;

public class ByteConstants {
    /**
     * Holds no key; only the uncalled PictureDataManager.getCacheBytes reads it.
     */
    public static final byte[] encodedKey = new byte[0];
}
