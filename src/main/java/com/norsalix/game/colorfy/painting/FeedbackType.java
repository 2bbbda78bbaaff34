/*
 * Enumerates four feedback kinds as bare constants with no fields or behavior.
 */
package com.norsalix.game.colorfy.painting;

public enum FeedbackType {

    Particle,
    Sound,
    SingleColorComplete,
    LongPress,

}
