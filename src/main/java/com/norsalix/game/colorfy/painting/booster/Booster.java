/*
 * Declares an empty class with no fields or methods.
 */
package com.norsalix.game.colorfy.painting.booster;

public class Booster {
}
