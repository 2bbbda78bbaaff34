/*
 * Decides whether a touch lands near the center of grid cell (x, y), using the origin and cell
 * size held by the PaintTool. A touch counts only inside a square around the cell center whose
 * side is the configured ratio times the cell size.
 */
package com.norsalix.game.colorfy.painting.booster;

import android.view.MotionEvent;

import com.norsalix.game.colorfy.painting.tool.PaintTool;

public class TouchHitTester {
    private static double contactAreaRatio;

    public static boolean isTouchHit(PaintTool renderer, MotionEvent event, int x, int y) {
        // A value of 0 means not yet loaded, so a configured 0 would be fetched again on every
        // call. The default is 1/3.
        if (contactAreaRatio == 0d) {
            contactAreaRatio = com.tormerio.commons.config.ConfigManager.getFloat(1f / 3f, new String[]{"Application", "SandboxPlayMode", "contact_point_optimized_area_ratio"});
        }
        // For example, cell size 30 and ratio 1/3 give a boundary of 5 and a center of 15, so a
        // hit needs both deltas strictly between 10 and 20.
        double boundary = contactAreaRatio * renderer.getCellSize() / 2d;
        double centerX = renderer.getCellSize() * 0.5d;
        double centerY = renderer.getCellSize() * 0.5d;
        double deltaX = (event.getX() - renderer.getOriginX()) - x * renderer.getCellSize();
        double deltaY = (event.getY() - renderer.getOriginY()) - y * renderer.getCellSize();

        if (deltaX <  (centerX + boundary) && deltaX > (centerX - boundary)) {
            if (deltaY > (centerY - boundary) && deltaY < (centerY + boundary)) {
                return true;
            }
        }
        return false;
    }
}
