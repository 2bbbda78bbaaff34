/*
 * Turns a JSON array of {"set", "limit"} entries into one recommended picture list.
 * parseRecommendSets walks the entries in order, fetching pictures for each named set from
 * RecommendConfig, dropping duplicates and stopping at the overall limit, then returns them
 * reversed. The three public methods differ only in which SandBoxConfig string they parse and what
 * they do with the result. The login and level-up paths store the count in AutopilotCache. The
 * level-up path falls back to the level's configured picture ids and grants the result through
 * LevelUpPictureManager.
 */
package com.norsalix.game.colorfy.model.recommend;

import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.SandBoxConfig;
import com.norsalix.game.colorfy.framework.autopilot.TopicKeys;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.levelup.LevelUpPictureManager;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureRecommender {

    // A limit of -1 lets a set fill up to the overall limit
    private static List<PictureStatus> parseRecommendSets(String setConfig, int sumLimit) {
        // A LinkedHashSet keeps first-seen order and drops pictures that another set already
        // returned.
        LinkedHashSet<PictureStatus> result = new LinkedHashSet<>();
        try {
            JSONArray configs = new JSONArray(setConfig);
            for (int i = 0; i < configs.length(); i++) {
                // The overall cap is checked before each entry, so no set is queried once the list
                // is full.
                if (result.size() >= sumLimit) {
                    break;
                }
                JSONObject config = configs.getJSONObject(i);
                // Entries lacking either key are skipped. A limit that is not numeric makes
                // parseInt throw NumberFormatException, which the JSON catch below does not
                // handle.
                if (!(config.has("set") && config.has("limit"))) {
                    continue;
                }
                String setName = config.getString("set");
                String stringLimit = config.getString("limit");
                int setLimit = Integer.parseInt(stringLimit);
                if (setLimit == -1) {
                    setLimit = sumLimit;
                }
                // The set limit is compared with the total collected so far, not with this set's
                // own share. With sumLimit 6, a first set of limit 4 adds 4; a second set of limit
                // 3 is skipped because 4 >= 3; a third set of limit -1 becomes 6 and fills the
                // remaining 2.
                if (result.size() >= setLimit) {
                    continue;
                }
                List<PictureStatus> setResult = RecommendConfig.getRecommendPictures(setName, setLimit);
                if (setResult == null || setResult.size() <= 0) {
                    continue;
                }
                for (int j = 0; j < setResult.size(); j++){
                    PictureStatus temp = setResult.get(j);
                    // Every picture taken from a set is stamped through setPictureId with the set
                    // name before it is added.
                    temp.setPictureId(setName);
                    result.add(temp);
                    if (result.size() >= sumLimit) {
                        break;
                    }
                    if (setLimit != -1 && result.size() >= setLimit) {
                        break;
                    }
                }
            }
            ArrayList<PictureStatus> resultList = new ArrayList<>(result);
            // Reversed, so the pictures from the last set used come first in the returned list.
            Collections.reverse(resultList);
            return resultList;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static List<PictureStatus> getRecommendedPictures(int limit) {
        String configString = SandBoxConfig.getCompleteConfig();
        return parseRecommendSets(configString, limit);
    }

    public static List<PictureStatus> getPicturesWithStats(int limit, PictureStatus.TriggerType source) {
        String configString = SandBoxConfig.getLoginConfig();
        List<PictureStatus> list = parseRecommendSets(configString, limit);
        // The count is recorded under the login topic as "picture_get" with a lifetime policy,
        // even when it is zero.
        AutopilotCache.getInstance().setDouble(
                TopicKeys.loginTopic,
                "picture_get",
                list.size(),
                AutopilotCache.CachePolicy.LifeTime);
        return list;
    }

    public static List<PictureStatus> getLevelUpPictures(int level, int limit) {
        String config = SandBoxConfig.getLevelUpConfig();
        List<PictureStatus> list =  parseRecommendSets(config, limit);
        // The recommended count is recorded only when the sets produced something. Otherwise the
        // pictures configured for this level in the database are used, with no count recorded.
        if (list != null && list.size() > 0) {
            AutopilotCache.getInstance().setDouble(
                TopicKeys.levelUpTopic,
                "picture_get",
                list.size(),
                AutopilotCache.CachePolicy.LifeTime);
        } else {
            List<String> picIds = PictureDatabase.getInstance().getLevelPicIds(level);
            list = PictureManagerAccess.getPictureManager().getPicturesByIds(picIds);
        }
        // Either list is granted under this level with the LEVEL_UP trigger before being returned.
        LevelUpPictureManager.getInstance().addPicturesWithSource(list, level, PictureStatus.TriggerType.LEVEL_UP);
        return list;
    }

}
