/*
 * Gives model code one static way to reach the picture repository: the PictureDataManager
 * singleton, typed as PictureRepository.
 */
package com.norsalix.game.colorfy.model;

import com.norsalix.game.colorfy.model.picturedata.contract.PictureRepository;
import com.norsalix.game.colorfy.model.picturedata.data.PictureDataManager;

public class PictureManagerAccess {
    public static PictureRepository getPictureManager() {
        return PictureDataManager.getInstance();
    }
}
