/*
 * Names the tool kinds. PaintTool checks for Wipe to choose its sandbox clearing rule.
 */
package com.norsalix.game.colorfy.painting.tool;

public enum ToolType {
    Bomb, Bucket, Brush, Hint, Wipe
}
