/*
 * Loads the recommendation set configuration once and serves picture requests for a named set
 * according to that set's "function". getConfig parses the file at PicturePaths.getSetConfigPath
 * on first use and caches the object. A missing, empty or invalid file yields null, which is not
 * cached, so later calls read the file again. getRecommendPictures looks up the set's entry and
 * routes to one of four strategies: neighbors of a finished picture, pictures related to finished
 * history, a value-threshold database query, or a CSV read from a saved cursor. Any lookup or
 * parse failure returns null, which callers treat as an empty set.
 */
package com.norsalix.game.colorfy.model.recommend;

import android.text.TextUtils;

import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendConfig {

    public static final String FUNCTION_HOT = "hot";
    public static final String FUNCTION_READ_LIST = "read_list";
    public static final String FUNCTION_ITEMS_TO_ITEM = "item_to_item";
    public static final String FUNCTION_RANDOM = "random";
    private static JSONObject config;

    public static JSONObject getConfig() {
        // Fast path without the lock once a configuration has been parsed; the lock only guards
        // the first load.
        if (config != null) {
            return config;
        }
        synchronized (RecommendConfig.class) {
            if (config == null) {
                config = loadConfig();
            }
        }
        return config;
    }

    private static JSONObject loadConfig() {
        // A file that reads as null or empty counts as no configuration.
        String configContent = FileUtils.readFileToString(PicturePaths.getSetConfigPath());
        if (configContent != null && configContent.length() != 0) {
            try {
                return new JSONObject(configContent);
            } catch (JSONException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private static JSONObject getConfigEntry(String setName) {
        // A null or empty set name, an absent configuration or an unknown name all give null.
        if (TextUtils.isEmpty(setName)) {
            return null;
        }
        try {
            JSONObject configJson = getConfig();
            if (configJson == null) {
                return null;
            }
            if (configJson.has(setName)) {
                return configJson.getJSONObject(setName);
            } else {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    public static List<PictureStatus> getRecommendPictures(String setName, int limit) {
        JSONObject entryConfig = getConfigEntry(setName);
        if (entryConfig == null) {
            return null;
        }
        try {
            // A missing "function", "input" or "parameter" key makes getString or getJSONObject
            // throw, which the catch below turns into null.
            String function = entryConfig.getString("function");
            if (function == null) {
                return null;
            }
            String csvFile = entryConfig.getString("input");
            JSONObject parameter = entryConfig.getJSONObject("parameter");
            if (parameter == null) {
                return null;
            }
            List<PictureStatus> result;
            // An unrecognized function name gives null.
            switch (function) {
                case FUNCTION_HOT:
                    result = getHotPictures(parameter, limit, csvFile);
                    break;
                case FUNCTION_ITEMS_TO_ITEM:
                    result = getHistoryPictures(parameter, limit, csvFile);
                    break;
                case FUNCTION_RANDOM:
                    result = getLinePictures(parameter, limit, csvFile, setName);
                    break;
                case FUNCTION_READ_LIST:
                    result = getReadListPictures(parameter, limit, csvFile);
                    break;
                default:
                    result = null;
                    break;
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    private static List<PictureStatus> getHotPictures(JSONObject parameter, int limit, String csvFile) {
        // The first picture resolved from getFinishedIds(1) is the anchor for a
        // difficulty-neighbor search; null when none resolves.
        List<String> lastFinished = PictureDatabase.getInstance().getFinishedIds(1);
        List<PictureStatus> linked = PictureManagerAccess.getPictureManager().getPicturesByIds(lastFinished);
        if (linked == null || linked.size() == 0) {
            return null;
        }
        return RelatedPictureFinder.getInstance().getNeighborPictures(limit, linked.get(0));
    }

    private static List<PictureStatus> getReadListPictures(JSONObject parameter, int limit, String csvFile) {
        try {
            List<Map<String, String>> csvData = null;
            // Only a "create" value of "random" switches to the shuffled copy under the rec_set
            // directory; anything else reads the original CSV. If the shuffled copy cannot be
            // read, the IOException returns null instead of falling back.
            if (parameter.has("create")) {
                String create;
                try {
                    create = parameter.getString("create");
                } catch (JSONException ignored) {
                    create = null;
                }
                if (create != null && create.equals("random")) {
                    csvData = FileUtils.readCsv(RecSetBuilder.getRecSetDir() + csvFile);
                }
            }
            if (csvData == null) {
                csvData = FileUtils.readCsv(PicturePaths.getConfigRoot() + csvFile);
            }
            List<PictureStatus> result = new ArrayList<>(limit);
            // Resume reading the list where the previous call stopped
            int cursor = RecCursorIndex.INSTANCE.getIndex(csvFile);
            // The cursor key is the CSV path, so sets reading the same file share one position.
            // With 10 rows, cursor 3 and limit 2, if row 3 is locked then rows 4 and 5 are taken
            // and 6 is saved. At the end of the list every call returns an empty list until
            // createRandomRecSet resets the cursor.
            while (cursor < csvData.size()) {
                String csvId = csvData.get(cursor).get("id");
                PictureStatus data = PictureManagerAccess.getPictureManager().getPicture(csvId);
                cursor++;
                // Missing or locked pictures still advance the cursor, so they are never offered
                // again from this list.
                if (data == null || data.isLocked()) {
                    continue;
                }
                result.add(data);
                if (result.size() >= limit) {
                    break;
                }
            }
            RecCursorIndex.INSTANCE.setIndex(csvFile, cursor);
            return result;
        } catch (IOException e) {
            return null;
        }
    }


    private static List<PictureStatus> getHistoryPictures(JSONObject parameter, int limit, String csvFile) {
        try {
            // history_to must be positive and history_from no greater than it. For example, with
            // from 1, to 5 and 5 finished pictures, entries 1 to 4 seed the search; with only 1
            // finished picture, from 1 exceeds index 0 and null is returned.
            int historyTo = parameter.getInt("history_to");
            if (historyTo <= 0) {
                return null;
            }
            int historyFrom = parameter.getInt("history_from");
            if (historyFrom > historyTo) {
                return null;
            }
            List<PictureStatus> linkedList = PictureManagerAccess.getPictureManager().getPicturesByIds(PictureDatabase.getInstance().getFinishedIds(historyTo));
            if (linkedList == null || linkedList.size() == 0) {
                return null;
            }
            if (historyFrom > linkedList.size() - 1) {
                return null;
            }
            linkedList = linkedList.subList(historyFrom, linkedList.size());
            String root = PicturePaths.getConfigRoot();
            String inputPath = root + csvFile;
            // The related-id file sits under the config root, and only pictures without a meta row
            // are offered.
            return RelatedPictureFinder.getInstance().findRelated(linkedList, limit, RelatedPictureFinder.PictureSource.NOT_OBTAIN, inputPath);
        } catch (JSONException e) {
            return null;
        }
    }


    private static List<PictureStatus> getLinePictures(JSONObject parameter, int limit, String csvFile, String setName) {
        try {
            // "line" holds value thresholds tried in order, and the set name doubles as the table
            // of allowed ids built by RecSetBuilder.
            JSONArray line = parameter.getJSONArray("line");
            List<Double> lv = new ArrayList<>(line.length());
            for (int i = 0; i < line.length(); i++) {
                double value = line.getDouble(i);
                lv.add(i, value);
            }
            return RelatedPictureFinder.getInstance()
                    .getLinePictures(limit, RelatedPictureFinder.PictureSource.NOT_OBTAIN, setName, lv);
        } catch (JSONException e) {
            return null;
        }
    }
}
