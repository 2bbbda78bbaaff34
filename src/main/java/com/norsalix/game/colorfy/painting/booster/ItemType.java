/*
 * Lists nine item kinds: Bomb, Bucket and Hint, each also with _Free and _AD variants.
 */
package com.norsalix.game.colorfy.painting.booster;

public enum ItemType {
    Bomb,
    Bucket,
    Hint,
    Bomb_Free,
    Bomb_AD,
    Bucket_Free,
    Bucket_AD,
    Hint_Free,
    Hint_AD
}
