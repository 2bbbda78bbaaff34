/*
 * Finds candidate pictures in three ways: related-id lists read from text files, random SQL picks
 * above a value threshold, and pictures of neighboring difficulty. A single shared instance keeps
 * an enabled flag; until enable() is called, findRelated, getNeighborPictures and queryPictures
 * return null, and getLinePictures therefore returns an empty list. Related-id maps are cached by
 * file path, holding at most three. PictureSource filters candidates: RESOURCE takes any picture,
 * LIBRARY only locked ones and NOT_OBTAIN only unlocked ones, or, in SQL, ids with no meta row.
 */
package com.norsalix.game.colorfy.model.recommend;

import android.database.Cursor;
import android.database.SQLException;

import com.talsaria.analytics.ErrorLogger;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.model.picturedata.db.PictureDatabase2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RelatedPictureFinder {

    private static volatile RelatedPictureFinder instance;
    /**
     * Insertion-ordered so getRelatedMap can evict the map loaded earliest; only touched inside
     * synchronized getRelatedMap.
     */
    private LinkedHashMap<String, Map<String, List<String>>> relatedCache = new LinkedHashMap<>();

    public static RelatedPictureFinder getInstance() {
        if (instance == null) {
            synchronized (RelatedPictureFinder.class) {
                if (instance == null) {
                    instance = new RelatedPictureFinder();
                }
            }
        }
        return instance;
    }

    public enum PictureSource {
        RESOURCE, LIBRARY, NOT_OBTAIN
    }

    private RelatedPictureFinder() {
    }

    /**
     * Read and written only through the synchronized accessors, so threads see the same value.
     */
    private boolean enabled;

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void enable() {
        setEnabled(true);
    }

    // Each line maps its first id to the ids that follow it
    private Map<String, List<String>> loadRelatedMap(String filePath) {
        List<String[]> stringArrays;
        try {
            // A line "a b c" maps a to [b, c]. Single-token lines are skipped, a repeated first id
            // keeps its last line, and an unreadable file gives an empty map that is then cached
            // like any other.
            stringArrays = FileUtils.readSplitLines(filePath);
        } catch (IOException e) {
            stringArrays = null;
        }
        Map<String, List<String>> dataMap = new HashMap<>();
        if (stringArrays == null) {
            return dataMap;
        }
        for (int i = 0; i < stringArrays.size(); i++) {
            String[] entry = stringArrays.get(i);
            if (entry.length < 2) {
                continue;
            }
            List<String> valueList = new ArrayList<>(Arrays.asList(entry));
            valueList.remove(0);
            dataMap.put(entry[0], valueList);
        }
        return dataMap;
    }


    public List<PictureStatus> findRelated(List<PictureStatus> source, int limit, RelatedPictureFinder.PictureSource target, String tableName) {
        if (!isEnabled()) {
            return null;
        }
        if (source == null || source.size() == 0) {
            return null;
        }

        if (limit <= 0) {
            return null;
        }

        // The result set drops pictures reached from several sources and keeps first-added order.
        LinkedHashSet<PictureStatus> result = new LinkedHashSet<>(source.size());

        // Related pictures grouped by their position in the related lists
        Map<Integer, LinkedHashSet<PictureStatus>> pictureMap = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs - rhs;
            }
        });

        Map<String, List<String>> relatedMap = getRelatedMap(tableName);

        for (int i = 0; i < source.size(); i++) {

            PictureStatus data = source.get(i);
            // Sources with no related line are skipped.
            List<String> relatedList = relatedMap.get(data.getPictureId());
            if (relatedList == null || relatedList.size() == 0) {
                continue;
            }
            for (int j = 0; j < relatedList.size(); j++) {
                String picId = relatedList.get(j);
                PictureStatus relatedData = PictureManagerAccess.getPictureManager().getPicture(picId);
                if (relatedData == null) {
                    continue;
                }
                if (relatedData.isMyArt()) {
                    continue;
                }
                if (!matchesSource(relatedData, target)) {
                    continue;
                }
                // Pictures are bucketed by their position in a related list, and the ascending
                // TreeMap drains every position-0 relative before any position-1 relative. With
                // A→[x, y], B→[z, x] and limit 3, bucket 0 is {x, z} and bucket 1 is {y, x},
                // giving x, z, y.
                LinkedHashSet<PictureStatus> set = pictureMap.get(j);
                if (set == null) {
                    set = new LinkedHashSet<>();
                    pictureMap.put(j, set);
                }
                set.add(relatedData);
                // setPath records which source led to the picture; when several sources share a
                // relative, the last one processed wins.
                relatedData.setPath(data.getPictureId());
            }
        }

        for (Map.Entry<Integer, LinkedHashSet<PictureStatus>> entry : pictureMap.entrySet()) {
            LinkedHashSet<PictureStatus> set = entry.getValue();
            Iterator<PictureStatus> iterator = set.iterator();
            while (iterator.hasNext()) {
                PictureStatus data = iterator.next();
                // A picture already taken from an earlier bucket is skipped without counting
                // toward the limit.
                if (!result.add(data)) {
                    continue;
                }
                if (result.size() >= limit) {
                    break;
                }
            }
            if (result.size() >= limit) {
                break;
            }
        }

        return new ArrayList<>(result);
    }

    // Keeps at most three related maps, dropping the oldest
    private synchronized Map<String, List<String>> getRelatedMap(String configFilePath) {
        // A cache hit does not refresh the order, so the fourth distinct path evicts whichever map
        // was inserted first, even if it was just used.
        Map<String, List<String>> relatedMap = relatedCache.get(configFilePath);
        if (relatedMap == null) {
            relatedMap = loadRelatedMap(configFilePath);
            relatedCache.put(configFilePath, relatedMap);
            if (relatedCache.size() > 3) {
                Iterator<Map.Entry<String, Map<String, List<String>>>> iterator = relatedCache.entrySet().iterator();
                iterator.next();
                iterator.remove();
            }
        }
        return relatedMap;
    }

    public List<PictureStatus> getNeighborPictures(int limit, PictureStatus source) {
        if (!isEnabled()) {
            return null;
        }

        if (source == null) {
            return null;
        }

        if (limit <= 0) {
            return null;
        }
        int nextOrder = source.getOrder() + 1;
        int sourceOrder = source.getOrder();
        int prevOrder = source.getOrder() - 1;

        List<PictureStatus> neighbors = new ArrayList<>();
        // With limit 10 this asks for up to 3 pictures one difficulty higher and 3 one lower, then
        // the remainder at the same difficulty; for example 4 if 6 were found. Any shortfall is
        // filled from the highest-valued pictures with no meta row, skipping ones already present.
        // For limits 1 or 2 the neighbor queries use LIMIT 0 and return nothing.
        int nextLimit = limit / 3;
        neighbors.addAll(queryByDifficulty(nextOrder, nextLimit));
        neighbors.addAll(queryByDifficulty(prevOrder, nextLimit));
        // Each neighbor query is capped at limit / 3, so this remainder is never negative.
        neighbors.addAll(queryByDifficulty(sourceOrder, limit - neighbors.size()));
        if (limit > neighbors.size()){
            for (PictureStatus data : queryNotObtained(limit)) {
                if (neighbors.size() >= limit) {
                    break;
                }
                if (!neighbors.contains(data)) {
                    neighbors.add(data);
                }
            }
        }
        return neighbors;
    }

    private boolean matchesSource(PictureStatus data, RelatedPictureFinder.PictureSource source) {
        // RESOURCE keeps everything, LIBRARY only locked pictures, NOT_OBTAIN only unlocked ones.
        switch (source) {
            case RESOURCE:
                return true;
            case LIBRARY:
                return data.isLocked();
            case NOT_OBTAIN:
                return !data.isLocked();
        }
        return false;
    }


    public List<PictureStatus> getLinePictures(int limit, RelatedPictureFinder.PictureSource target, String dbName, List<Double> lv) {
        List<PictureStatus> result = new ArrayList<>();
        if (limit <= 0) {
            return result;
        }
        int picNum = limit;
        // Thresholds are tried in order, and each query asks only for the count still missing.
        // With limit 5 and thresholds [0.8, 0.5], a first query returning 2 leaves 3 to ask for at
        // 0.5. A null result from a disabled finder leaves the count unchanged.
        for (int i = 0; i < lv.size(); i++) {
            List<PictureStatus> data = queryPictures(picNum, target, lv.get(i), dbName);
            if (data != null && data.size() > 0) {
                result.addAll(data);
            }
            if (result.size() >= limit) {
                break;
            } else if (data != null) {
                picNum -= data.size();
            }
        }
        return result;
    }


    private List<PictureStatus> queryPictures(int limit, RelatedPictureFinder.PictureSource target, Double lv, String dbName) {
        if (!isEnabled()) {
            return null;
        }
        // RESOURCE keeps unfinished, non-hidden pictures listed in the set table; LIBRARY keeps
        // meta rows not marked finished and ignores dbName; NOT_OBTAIN keeps pictures with no meta
        // row that are listed in the set table.
        String resourceTable = "";
        switch (target) {
            case RESOURCE:
                resourceTable = "select ID from "
                        + "PCG_PICTURE_RESOURCE where ID not in (select ID from PCG_PICTURE_META where PAINT_STATUS like \""
                        + PictureEntry.PaintStatus.FINISHED.toString()
                        + "\") and PCG_PICTURE_RESOURCE.HIDDEN = 0 and ID in (select ID from " + dbName + ")";
                break;
            case LIBRARY:
                resourceTable = "select PCG_PICTURE_META.ID from PCG_PICTURE_META left join PCG_PICTURE_RESOURCE on PCG_PICTURE_META.ID = PCG_PICTURE_RESOURCE.ID" + " where PCG_PICTURE_META.PAINT_STATUS not like \""
                        + PictureEntry.PaintStatus.FINISHED.toString() + "\"";
                break;
            case NOT_OBTAIN:
                resourceTable = "select ID from " + "PCG_PICTURE_RESOURCE where ID not in (select ID from PCG_PICTURE_META)" + " and ID in (select ID from " + dbName + ")";
                break;
            default:
                return null;
        }

        // Every branch ends in a where clause, so the value threshold is appended with "and"; rows
        // come back in random order, capped at the limit.
        String rawSql = resourceTable + " and PCG_PICTURE_RESOURCE.PIC_VALUE > " + lv.toString()
                + " order by random()" + " LIMIT " + limit;

        List<PictureStatus> queryData = new ArrayList<>();
        try {
            Cursor cursor = PictureDatabase2.getInstance().database.rawQuery(rawSql, new String[0]);
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                PictureStatus data = PictureManagerAccess.getPictureManager().getPicture(id);
                if (data == null) {
                    continue;
                }
                queryData.add(data);
            }
            cursor.close();
        } catch (SQLException e) {
            // A failing query is logged and whatever rows were already read are returned.
            ErrorLogger.logException(e.getMessage());
        }
        return queryData;
    }

    private List<PictureStatus> queryByDifficulty(int order, int limit) {
        List<PictureStatus> queryData = new ArrayList<>();
        // Exact difficulty match among pictures with no meta row, highest PIC_VALUE first; ids the
        // picture manager cannot resolve are dropped, so fewer than the limit may come back.
        String rawSql = "select ID from PCG_PICTURE_RESOURCE where " + "DIFFICULTY_VALUE=" + order
                + " and ID not in (select ID from PCG_PICTURE_META) " + "order by PIC_VALUE desc "+ " limit " + limit;
        Cursor cursor = PictureDatabase2.getInstance().database.rawQuery(rawSql, new String[0]);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            PictureStatus data = PictureManagerAccess.getPictureManager().getPicture(id);
            if (data != null) {
                queryData.add(data);
            }
        }
        cursor.close();
        return queryData;
    }

    private List<PictureStatus> queryNotObtained(int limit) {
        List<PictureStatus> queryData = new ArrayList<>();
        // Same as queryByDifficulty without the difficulty filter; used to top up
        // getNeighborPictures.
        String rawSql = "select ID from PCG_PICTURE_RESOURCE where " + "ID not in (select ID from PCG_PICTURE_META) "
                + "order by PIC_VALUE desc "+ " limit " + limit;
        Cursor cursor = PictureDatabase2.getInstance().database.rawQuery(rawSql, new String[0]);
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            PictureStatus data = PictureManagerAccess.getPictureManager().getPicture(id);
            if (data != null) {
                queryData.add(data);
            }
        }
        cursor.close();
        return queryData;
    }

}
