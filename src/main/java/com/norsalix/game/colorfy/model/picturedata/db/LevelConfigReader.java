/*
 * Reads the game's CSV configuration files and answers level questions from them: which picture
 * ids belong to a level, whether an id exists, the daily challenge ids, and per-level experience,
 * picture count and unlock text. The id lookups re-read the unlock CSV on every call, while the
 * level and unlock tables are parsed once into static maps and then reused. Depending on the
 * method, a read failure becomes an empty list, null, false or a fixed fallback number, so callers
 * must handle each of these.
 */
package com.norsalix.game.colorfy.model.picturedata.db;

import android.text.TextUtils;

import com.talsaria.analytics.ErrorLogger;
import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.level.UserLevel;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 关卡获取贴纸用id文件
 *
 */

public class LevelConfigReader {

    /**
     * Any exception, including a non-numeric level cell, stops the scan and is logged. The ids
     * gathered up to that point are returned in file order, not reversed.
     */
    public static List<String> getPicIdsForLevel(int level) {
        List<String> picList = new ArrayList<>();
        try {
            // 读取配置表
            List<Map<String, String>> levelRows = FileUtils.readCsv(PicturePaths.getUnlockCsvPath());

            // 筛选出所需等级贴纸的id
            String levelNum;
            // Rows for the requested level are collected and then reversed. For example, ids a, b,
            // c in file order come back as [c, b, a].
            for (Map<String, String> levelRow : levelRows) {
                levelNum = levelRow.get("level");
                if(level == Integer.parseInt(levelNum)){
                    picList.add(levelRow.get("id"));
                }
            }
            // 将列表反序
            Collections.reverse(picList);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException("getLevelPicIds error : level = " + level + " ; message = " + e.getMessage());
        }
        return picList;
    }

    /**
     * 获取所有贴纸等级分类的id文件
     *
     * @return 等级到Picture的id列表的映射
     */
    public static Map<Integer, List<String>> getLevelPicIdsMap() {
        // The user level is read once before the scan. The LinkedHashMap keeps levels in the order
        // their first qualifying row appears in the CSV.
        final int currentLevel = UserLevel.Instance.getUserLevel();
        // 等级 -> PictureStatus的id列表
        Map<Integer, List<String>> levelPicIdsMap = new LinkedHashMap<>();
        try {
            // 读取配置表
            List<Map<String, String>> levelRows = FileUtils.readCsv(PicturePaths.getUnlockCsvPath());
            // 筛选级别不大于用户等级的贴纸
            String levelNum;
            int levelNumInt;
            String picId;
            for (Map<String, String> levelRow : levelRows) {
                levelNum = levelRow.get("level");
                // Only IOException is caught below, so a non-numeric level here propagates to the
                // caller.
                levelNumInt = Integer.parseInt(levelNum);
                if (levelNumInt <= currentLevel) {
                    // 将所需等级以内的贴纸添加入列表中
                    picId = levelRow.get("id");
                    List<String> picIds = levelPicIdsMap.get(levelNumInt);
                    if (picIds == null) {
                        picIds = new ArrayList<String>();
                        picIds.add(picId);
                        levelPicIdsMap.put(levelNumInt, picIds);
                    } else {
                        picIds.add(picId);
                    }
                }
            }
            // Each level's list is reversed after all rows are grouped. For example, level 1 rows
            // x then y become [y, x].
            for (Map.Entry<Integer, List<String>> entry : levelPicIdsMap.entrySet()) {
                List<String> ids = entry.getValue();
                Collections.reverse(ids);
            }
        } catch (IOException e) {
        }
        // On a read error the map is returned empty.
        return levelPicIdsMap;
    }

    /**
     * 获取daily challenge ids
     *
     * @return daily challenge的id列表，读取失败时为null
     */
    public static List<String> getDailyChallengeIds() {
        try {
            List<Map<String, String>> levelRows = FileUtils.readCsv(
                    PicturePaths.getConfigRoot() + "daily_challenge.csv");

            List<String> dailyChallengeIds = new ArrayList<String>(levelRows.size());
            for (int i = 0; i < levelRows.size(); i++) {
                String id = levelRows.get(i).get("id");
                // Blank or missing id cells are skipped, so the list can be shorter than the row
                // count.
                if (!TextUtils.isEmpty(id)) {
                    dailyChallengeIds.add(id);
                }
            }
            // Fewer than seven usable ids is logged together with the raw rows, but the short list
            // is still returned.
            if (dailyChallengeIds.size() < 7) {
                EventLogger.logError("daily_data_size" + dailyChallengeIds.size() + "_config_" + levelRows);
            }
            return dailyChallengeIds;
        } catch (IOException e) {
            EventLogger.logError("daily_data_exception_" + e.getMessage());
            // Callers must handle null here, which is distinct from the empty list returned when
            // the file has no usable rows.
            return null;
        }
    }

    /**
     * 贴纸id是否在解锁配置表中，读取出错时返回false
     */
    public static boolean isPicIdExist(String picId) {
        try {
            // 读取配置表
            List<Map<String, String>> levelRows = FileUtils.readCsv(PicturePaths.getUnlockCsvPath());
            // 筛选出贴纸的id
            for (Map<String, String> levelRow : levelRows) {
                String levelRowId = levelRow.get("id");
                // A row without an id makes this call throw. The Throwable catch below turns that
                // into false and ends the scan, even if a later row would have matched.
                if (levelRowId.equals(picId)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // 其它错误同样视为不存在
        }
        return false;
    }

    // 等级表（level=key）
    private static Map<Integer, Map<String, String>> levelTable;

    // 解锁表（level=key）
    private static Map<Integer, Map<String, String>> unlockTable;

    public static int getExpToLevelUp(int curLevel) {
        Map<Integer, Map<String, String>> levelTable = loadLevelTable();
        if (levelTable == null) {
            // In these getters, the fallbacks 400, 4 and 100 apply when the table cannot be read
            // or has no row for the level. A row with a missing or non-numeric column throws
            // NumberFormatException instead.
            return 400;
        }
        Map<String, String> row = levelTable.get(curLevel);
        if (row == null) {
            return 400;
        }
        return Integer.parseInt(row.get("exp_to_levelup"));
    }

    public static int getPicNumber(int curLevel) {
        Map<Integer, Map<String, String>> levelTable = loadLevelTable();
        if (levelTable == null) {
            return 4;
        }
        Map<String, String> row = levelTable.get(curLevel);
        if (row == null) {
            return 4;
        }
        return Integer.parseInt(row.get("pic_number"));
    }

    public static int getPicCompleteExp(int curLevel) {
        Map<Integer, Map<String, String>> levelTable = loadLevelTable();
        if (levelTable == null) {
            return 100;
        }
        Map<String, String> row = levelTable.get(curLevel);
        if (row == null) {
            return 100;
        }
        return Integer.parseInt(row.get("pic_compl_exp"));
    }

    public static String getUnlockSysContent(int curLevel) {
        Map<Integer, Map<String, String>> unlockTable = loadUnlockTable();
        if (unlockTable == null) {
            // Null means the unlock table could not be read or the level has no row. A row that
            // lacks the column also yields null.
            return null;
        }
        Map<String, String> row = unlockTable.get(curLevel);
        if (row == null) {
            return null;
        }
        return row.get("unlock_sys_content");
    }

    /**
     * Parsed once and kept in the static field on success, so later calls skip the file; a read
     * error returns null and the next call retries. With a repeated level, the last row wins.
     */
    private static Map<Integer, Map<String, String>> loadLevelTable() {
        if (levelTable != null) {
            return levelTable;
        }
        try {
            Map<Integer, Map<String, String>> table = new HashMap<Integer, Map<String, String>>();
            List<Map<String, String>> rows = FileUtils.readCsvWithCache(PicturePaths.getConfigCsvPath(), false);
            int key;
            for (Map<String, String> row : rows) {
                key = Integer.parseInt(row.get("level"));
                table.put(key, row);
            }
            levelTable = table;
        } catch (IOException e) {
            return null;
        }
        return levelTable;
    }

    /**
     * Uses the same parse-once caching as loadLevelTable, but reads the level CSV path into
     * unlockTable, while loadLevelTable reads the config CSV path.
     */
    private static Map<Integer, Map<String, String>> loadUnlockTable() {
        if (unlockTable != null) {
            return unlockTable;
        }
        try {
            Map<Integer, Map<String, String>> table = new HashMap<Integer, Map<String, String>>();
            List<Map<String, String>> rows = FileUtils.readCsvWithCache(PicturePaths.getLevelCsvPath(), false);
            int key;
            for (Map<String, String> row : rows) {
                key = Integer.parseInt(row.get("level"));
                table.put(key, row);
            }
            unlockTable = table;
        } catch (IOException e) {
            return null;
        }
        return unlockTable;
    }
}
