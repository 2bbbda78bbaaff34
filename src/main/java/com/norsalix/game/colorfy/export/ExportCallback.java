/*
 * Receives the kind of export that ended and whether it succeeded.
 */
package com.norsalix.game.colorfy.export;

public interface ExportCallback {
    void onExportFinished(PictureFiles.ExportType type, boolean success);
}
