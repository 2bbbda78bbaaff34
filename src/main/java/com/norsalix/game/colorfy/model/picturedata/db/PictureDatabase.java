/*
 * Wraps the SQLite database shared with PictureDatabase2 and answers picture queries for the
 * model: joined picture status, My Art membership, red dot counts, finished pictures and the
 * per-level picture table. Writes made through runOnDbThread, and clearRedDot, are queued on one
 * background HandlerThread. Query methods called directly, and markObtained, run synchronously on
 * the caller's thread. The class also forwards level and daily challenge lookups to
 * LevelConfigReader and lazily caches category names and ids read from CSV files. Get the instance
 * through getInstance, which creates it, and so starts the worker thread, once.
 */
package com.norsalix.game.colorfy.model.picturedata.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.talsaria.analytics.ErrorLogger;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.model.PictureManagerAccess;
import com.norsalix.game.colorfy.model.PictureStatus;
import com.norsalix.game.colorfy.model.autorefresh.AutoRefreshManager;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry;
import com.norsalix.game.colorfy.model.picturedata.data.PictureEntry.PaintStatus;
import com.norsalix.game.colorfy.model.picturedata.data.PicturePaths;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴纸数据库管理器
 *
 */

public class PictureDatabase {

    private static volatile PictureDatabase instance;

    /**
     * getCategoryIds and getCategoryNames fill both caches lazily under the instance lock, and
     * nothing in this class clears them.
     */
    private List<Integer> categoryIds;
    private Map<Integer, String> categoryNames;

    private SQLiteDatabase database;

    /**
     * dbHandler posts onto dbThread's looper. The thread is started in the constructor, and
     * nothing in this class stops it.
     */
    private Handler dbHandler;
    private HandlerThread dbThread;

    private PictureDatabase() {
        // 设置数据库
        database = PictureDatabase2.getInstance().database;
        // 启动数据库线程
        dbThread = new HandlerThread("pixel_db_thread");
        dbThread.start();
        dbHandler = new Handler(dbThread.getLooper());
    }

    public static PictureDatabase getInstance() {
        if (instance == null) {
            synchronized (PictureDatabase.class) {
                if (instance == null) {
                    instance = new PictureDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the task inline when already on the database thread, so a task started from another
     * database task executes at once instead of after the queue. Otherwise the task is queued
     * behind earlier posts. A null runnable is ignored.
     */
    public void runOnDbThread(Runnable runnable) {
        if (runnable != null) {
            if (Looper.myLooper() == dbThread.getLooper()) {
                runnable.run();
            } else {
                dbHandler.post(runnable);
            }
        }
    }

    /**
     * The ten placeholders map one-to-one, in order, to the bind indexes in insertMeta. The caller
     * owns the returned statement and must close it, as markObtained and savePictureMeta do. It
     * can be reused across rows because insertMeta clears the bindings first.
     */
    public SQLiteStatement compileInsertStatement() {
        // insert数据命令
        String sqlCommand = "INSERT INTO PCG_PICTURE_META( "
                + "ID,"
                + "IS_UNLOCK,"
                + "PAINT_STATUS,"
                + "MODIFY_TIME,"
                + "RED_DOT,"
                + "isObtain,"
                + "OBTAIN_TIME,"
                + "RECOMMEND_METHOD,"
                + "RECOMMEND_FROM,"
                + "RECOMMEND_TYPE)" + "VALUES(?,?,?,?,?,?,?,?,?,?)";
        // 构建insert命令
        return database.compileStatement(sqlCommand);
    }

    public long insertMeta(SQLiteStatement statement,
                           String ID,
                           boolean is_unlock,
                           PictureEntry.PaintStatus status,
                           long lastModifyTime,
                           boolean red_dot,
                           String description,
                           String category,
                           String type) {
        // 初始化命令
        statement.clearBindings();

        // 绑定图片参数
        statement.bindString(1, ID);
        // Booleans are stored as 1 or 0, matching the greater-than-zero tests in queryAllPictures.
        statement.bindLong(2, is_unlock ? 1 : 0);
        statement.bindString(3, status.toString());
        statement.bindLong(4, lastModifyTime);
        statement.bindLong(5, red_dot ? 1 : 0);
        // Every insert writes isObtain as 1 and OBTAIN_TIME as the current time, whatever the
        // caller passed.
        statement.bindLong(6, 1);
        statement.bindLong(7, System.currentTimeMillis());
        // bindString rejects null, so description, category and type must be non-null. Callers
        // pass empty strings when there is nothing to record.
        statement.bindString(8, description);
        statement.bindString(9, category);
        statement.bindString(10, type);

        // 执行预编译语句
        return statement.executeInsert();
    }

    /**
     * Runs on the calling thread without a transaction. One insert statement is compiled up front
     * and reused for every id that has no row. Example: for ids [a, b] where only a has a meta
     * row, a gets its OBTAIN_TIME updated and b is inserted as locked, NOT_START and without a red
     * dot.
     */
    public void markObtained(List<String> ids) {
        ContentValues values = new ContentValues();
        // 未保存的贴纸添加数据到数据库的同时，设置获取状态
        long currentTime = System.currentTimeMillis();
        SQLiteStatement statement = compileInsertStatement();
        for (String id : ids) {
            values.clear();
            values.put("OBTAIN_TIME", currentTime);
            int count = database.update("PCG_PICTURE_META", values,
                    "ID=?", new String[] {id});
            // 如果未保存过，插入新的记录
            if (count == 0) {
                // The batch time is used as MODIFY_TIME here, while insertMeta reads the clock
                // again for OBTAIN_TIME.
                insertMeta(statement, id, false, PictureEntry.PaintStatus.NOT_START, currentTime, false, "", "", "");
            }
        }
        statement.close();
    }

    /*
     * 保存贴纸的状态，不存在时插入
     */
    public void savePictureMeta(final PictureStatus status) {
        // The task reads the values from status when it runs on the database thread, not when
        // savePictureMeta is called, so changes made to the object in between are saved.
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("PAINT_STATUS", status.getState().toString());
                values.put("IS_UNLOCK", status.isObtained());
                values.put("MODIFY_TIME", status.getLastPaintTime());
                values.put("RED_DOT", status.isDailyRedDot());
                values.put("OBTAIN_TIME", status.getCreateTime());
                values.put("RECOMMEND_METHOD", status.getDescription());
                values.put("RECOMMEND_FROM", status.getCategory());
                values.put("RECOMMEND_TYPE", status.getPictureType().getValue());

                // The code updates first and inserts only when no row matched, so saving an
                // existing picture never adds a second row.
                int count = database.update(
                        "PCG_PICTURE_META",
                        values,
                        "ID= ?",
                        new String[] {status.getPictureId() + ""});
                // 没有可更新的记录则插入
                if (count == 0) {
                    // On this insert path, OBTAIN_TIME comes from the clock inside insertMeta and
                    // isObtain is 1, whereas the update path writes getCreateTime into
                    // OBTAIN_TIME.
                    SQLiteStatement statement = compileInsertStatement();
                    insertMeta(statement, status.getPictureId(), status.isObtained(),
                            status.getState(), status.getLastPaintTime(),
                            status.isDailyRedDot(), status.getDescription(), status.getCategory(), status.getPictureType().getValue());
                    statement.close();
                }
            }
        });
    }

    /*
     * 查询所有贴纸的数据
     */
    public Map<String, PictureStatus> queryAllPictures() {

        // The query starts from PCG_PICTURE_RESOURCE and left-joins the meta, My Art and user
        // level rows, so every resource picture appears even if it was never saved. The order of
        // the selected columns fixes the cursor indexes read below. The query runs synchronously
        // on the caller's thread.
        String sql = "select "

                + "PCG_PICTURE_RESOURCE.ID,"
                + "PCG_PICTURE_RESOURCE.NAME,"
                + "PCG_PICTURE_RESOURCE.IS_FREE,"
                + "PCG_PICTURE_RESOURCE.EXP,"
                + "PCG_USER_LEVEL_PICTURE.LEVEL,"
                + "PCG_PICTURE_RESOURCE.TYPE,"
                + "PCG_PICTURE_RESOURCE.CLICK_RATE,"
                + "PCG_PICTURE_RESOURCE.PIC_VALUE,"
                + "PCG_PICTURE_RESOURCE.DIFFICULTY_VALUE,"
                + "PCG_PICTURE_RESOURCE.CATEGORY1,"
                + "PCG_PICTURE_RESOURCE.CATEGORY_ID,"

                + "PCG_PICTURE_META.PAINT_STATUS,"
                + "PCG_PICTURE_META.IS_UNLOCK,"
                + "PCG_PICTURE_META.MODIFY_TIME,"
                + "PCG_PICTURE_META.RED_DOT,"

                + "PCG_MY_ART.PICTURE_ID,"
                + "PCG_PICTURE_META.OBTAIN_TIME," + "PCG_PICTURE_META.RECOMMEND_METHOD,"
                + "PCG_PICTURE_META.RECOMMEND_FROM," + "PCG_PICTURE_META.RECOMMEND_TYPE "

                + "from (("
                + "("
                + " PCG_PICTURE_RESOURCE "
                + "left join PCG_PICTURE_META "
                + "on PCG_PICTURE_RESOURCE.ID=PCG_PICTURE_META.ID)"
                + " left join PCG_MY_ART "
                + "on PCG_PICTURE_RESOURCE.ID = PCG_MY_ART.ID)"
                + " left join PCG_USER_LEVEL_PICTURE "
                + "on PCG_PICTURE_RESOURCE.ID=PCG_USER_LEVEL_PICTURE.ID" + ")";
        // 执行查询
        Cursor cursor = database.rawQuery(sql, new String[] {});

        // 创建一个表
        Map<String, PictureStatus> entryList = new HashMap<String, PictureStatus>();

        // 分析查询结果
        while (cursor.moveToNext()) {

            // 基本数据
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            boolean isFree = cursor.getLong(2) > 0;
            int exp = cursor.getInt(3);
            int level = cursor.getInt(4);
            boolean isGif = cursor.getString(5).equals("gif");

            double weightClickRate = cursor.getDouble(6);
            int picValue = cursor.getInt(7);
            int diffValue = cursor.getInt(8);
            String category = cursor.getString(9);
            int categoryId = cursor.getInt(10);

            // 贴纸状态
            String status = cursor.getString(11);
            boolean isUnlocked = cursor.getLong(12) > 0;
            long lastPaintTime = cursor.getLong(13);
            boolean isDailyRedDot = cursor.getLong(14) > 0;
            boolean isInMyArt = cursor.getInt(15) > 0;
            long createTime = cursor.getLong(16);

            String description = cursor.getString(17);
            if (TextUtils.isEmpty(description)) {
                description = "";
            }

            String from = cursor.getString(18);
            if (TextUtils.isEmpty(from)) {
                from = "";
            }

            String type = cursor.getString(19);
            if (TextUtils.isEmpty(type)) {
                type = "";
            }

            PictureEntry.PaintStatus paintStatus;
            // A picture with no meta row has a null status and is treated as NOT_START. A
            // non-empty value must match a PaintStatus constant, or valueOf throws
            // IllegalArgumentException.
            if (TextUtils.isEmpty(status)) {
                paintStatus = PaintStatus.NOT_START;
            } else {
                paintStatus = PaintStatus.valueOf(status);
            }

            // 创建默认标记
            PictureEntry entry = new PictureEntry(id, name, isFree, isGif, exp, level,
                    paintStatus, isUnlocked, lastPaintTime, isDailyRedDot,
                    isInMyArt, weightClickRate, createTime, description, from, type,
                    picValue, diffValue, category, categoryId);
            // 将贴纸添加到表单中
            entryList.put(entry.getPictureId(), entry);
        }
        // The map is keyed by id, so when the joins produced several rows for one picture, such as
        // one per PCG_USER_LEVEL_PICTURE row, the last row read replaced the earlier ones.
        cursor.close();
        return entryList;
    }

    /**
     * The membership check and the insert run in one task on the database thread, so other tasks
     * on that thread cannot run between them. A second add for the same id inserts nothing.
     */
    public void addMyArt(final String pictureId) {
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                if (!isMyArt(pictureId)) {
                    ContentValues values = new ContentValues();
                    values.put("ID", pictureId);
                    database.insert("PCG_MY_ART", null, values);
                }
            }
        });
    }

    /**
     * Checks membership before deleting, in the same way, and does nothing when the id is absent.
     */
    public void removeMyArt(final String pictureId) {
        runOnDbThread(new Runnable() {
            public void run() {
                if (isMyArt(pictureId)) {
                    String sql = "delete from PCG_MY_ART where ID=?";
                    database.execSQL(sql, new Object[] {pictureId});
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. Returns true when at least one My Art row has
     * this id.
     */
    public boolean isMyArt(String pictureId) {
        String sql = "select * from PCG_MY_ART where ID=?";
        Cursor cursor = database.rawQuery(sql, new String[] {pictureId + ""});

        boolean exits = cursor.getCount() > 0;

        cursor.close();

        return exits;
    }

    /**
     * The id is read from the meta table, so a My Art entry with no meta row yields a null id.
     * SQLite sorts that row's null MODIFY_TIME after all others in this descending order, so
     * otherwise the newest modification comes first.
     */
    public List<String> getMyArtIds() {
        String sql = "select "
                + "PCG_PICTURE_META.ID,"
                + "PCG_PICTURE_META.MODIFY_TIME "
                + "from PCG_MY_ART "
                + "left join PCG_PICTURE_META "
                + "on PCG_MY_ART.ID = PCG_PICTURE_META.ID "
                + "order by "
                + "PCG_PICTURE_META.MODIFY_TIME desc";
        Cursor cursor = database.rawQuery(sql, new String[] {});

        List<String> result = new ArrayList<String>();

        while (cursor.moveToNext()) {

            // 获取贴纸的id
            String id = cursor.getString(0);
            result.add(id);
        }
        cursor.close();
        return result;
    }

    /**
     * 获取已完成图案的总经验值
     *
     * @return 已完成图案总经验
     */
    public int getTotalExp() {
        String totalExp = "total";
        // The where clause on b keeps only resources whose meta row is FINISHED, so the left join
        // behaves like an inner join, and each matching row adds its EXP to the sum.
        String sql = "select "
                + "SUM(a.EXP) as " + totalExp + " "
                + "from "
                + "PCG_PICTURE_RESOURCE as a "
                + "left join "
                + " PCG_PICTURE_META as b "
                + "on a.ID=b.ID "
                + "where "
                + " b.PAINT_STATUS = '"
                + PaintStatus.FINISHED.toString() + "'";
        Cursor cursor = database.rawQuery(sql, new String[] {});
        int sumExp = 0;
        if (cursor.moveToFirst()) {
            sumExp = cursor.getInt(cursor.getColumnIndex(totalExp));
        }
        cursor.close();
        return sumExp;
    }

    /**
     * Counts meta rows with RED_DOT = 1, synchronously. RedDotManager.refreshCount uses this to
     * seed its in-memory count.
     */
    public int getRedDotCount() {
        // 统计带红点的贴纸数量
        String sql = "select ID"
                + " from PCG_PICTURE_META"
                + " where "
                + "PCG_PICTURE_META.RED_DOT = 1";
        Cursor cursor = database.rawQuery(sql, new String[] {});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void clearRedDot() {
        // Posts straight to dbHandler instead of using runOnDbThread, so even when called from the
        // database thread it runs after tasks already queued.
        dbHandler.post(new Runnable() {
            @Override
            public void run() {
                String sql = " update PCG_PICTURE_META" +
                        " set RED_DOT = 0" +
                        " where RED_DOT = 1";
                database.execSQL(sql);
            }
        });
    }

    /**
     * Only sets the trigger type on each in-memory object, and nothing is written to the database
     * here. Null or empty input returns at once.
     */
    public void setPicturesStatus(final List<PictureStatus> pictures, PictureStatus.TriggerType triggerType) {
        if (pictures == null || pictures.size() == 0) {
            return;
        }
        for (PictureStatus picture : pictures) {
            picture.setPictureType(triggerType);
        }
    }

    public List<String> getFinishedIds(int nums) {
        // Returns null, not an empty list, when nums is zero or negative.
        if (nums <= 0) {
            return null;
        }

        List<String> idList = new ArrayList<String>();
        // Example: nums = 3 returns the ids of the three most recently modified FINISHED pictures,
        // newest first, or fewer if fewer exist.
        String sql = "select ID"
                + " from PCG_PICTURE_META"
                + " where PAINT_STATUS = '"
                + PaintStatus.FINISHED.toString() + "'"
                + " order by MODIFY_TIME desc"
                + " limit " + nums;
        Cursor cursor = database.rawQuery(sql, new String[] {});

        while (cursor.moveToNext()) {
            idList.add(cursor.getString(0));
        }
        cursor.close();
        return idList;
    }

    /**
     * 将贴纸插入用户列表
     *
     * @param list 需要插入的贴纸列表
     * @param level 贴纸层级
     */
    public void insertUserLevelPictures(final List<PictureStatus> list, final int level) {
        // All inserts from one call share one transaction on the database thread, committed once
        // after the loop. Null or empty input only logs an error.
        runOnDbThread(new Runnable() {
            public void run() {
                if (list != null && list.size() > 0) {
                    database.beginTransaction();
                    String sql = "insert into PCG_USER_LEVEL_PICTURE("
                            + "ID,LEVEL)"
                            + " values(?,?)";
                    SQLiteStatement compileStatement = database.compileStatement(sql);
                    for (PictureStatus info : list) {
                        compileStatement.clearBindings();

                        // 绑定参数
                        compileStatement.bindString(1, info.getPictureId());
                        compileStatement.bindLong(2, level);

                        compileStatement.executeInsert();
                    }
                    compileStatement.close();
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } else {
                    ErrorLogger.logException("insert_user_level_picture_null_" + level);
                }
            }
        });
    }

    /**
     * 将贴纸ID插入用户列表
     *
     * @param list 需要插入的贴纸列表
     * @param level 贴纸层级
     */
    public void insertUserLevelPictureIds(final List<String> list, final int level) {
        // Works like insertUserLevelPictures but takes raw ids, so the ids need not be known to
        // the picture manager.
        runOnDbThread(new Runnable() {
            public void run() {
                if (list != null && list.size() > 0) {
                    database.beginTransaction();
                    String sql = "insert into PCG_USER_LEVEL_PICTURE("
                            + "ID,LEVEL)"
                            + " values(?,?)";
                    SQLiteStatement compileStatement = database.compileStatement(sql);
                    for (String id : list) {
                        compileStatement.clearBindings();

                        // 绑定参数
                        compileStatement.bindString(1, id);
                        compileStatement.bindLong(2, level);

                        compileStatement.executeInsert();
                    }
                    compileStatement.close();
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } else {
                    ErrorLogger.logException("insert_user_level_picture_null_" + level);
                }
            }
        });
    }

    /**
     * 查找用户级别的贴纸
     *
     * @return 用户贴纸列表
     */
    public LinkedHashMap<Integer, List<PictureStatus>> getUserLevelPictures() {
        LinkedHashMap<Integer, List<PictureStatus>> returnList = new LinkedHashMap<Integer, List<PictureStatus>>();
        // Reads only ids still present in PCG_PICTURE_RESOURCE, ordered by LEVEL and then M_ID,
        // both descending.
        String sql = "select ID,LEVEL "
                + " from PCG_USER_LEVEL_PICTURE"
                + " where ID in ( "
                + "select ID"
                + " from PCG_PICTURE_RESOURCE) "
                + "order by LEVEL desc,M_ID"
                + " desc";
        // 从游标中获取id和等级
        Cursor cursor = database.rawQuery(sql, new String[] {});
        // Example: rows (a, 2), (b, 2), (c, 1) give {2: [a, b], 1: [c]}. The LinkedHashMap keeps
        // the levels in descending order, and ids the picture manager cannot resolve are dropped.
        while (cursor.moveToNext()) {
            // 获取贴纸id
            String id = cursor.getString(0);
            // 获取贴纸级别
            int level = cursor.getInt(1);
            // 获取贴纸
            PictureStatus entry = PictureManagerAccess.getPictureManager()
                    .getPicture(id);
            if (entry != null) {
                List<PictureStatus> list = returnList.get(level);
                if (list == null) {
                    list = new ArrayList<PictureStatus>();
                    returnList.put(level, list);
                }
                list.add(entry);
            }
        }
        cursor.close();
        return returnList;
    }

    /**
     * 查找用户某级别下的贴纸
     *
     * @param level 贴纸级别
     * @return 贴纸列表
     */
    public List<PictureStatus> getPicturesOfLevel(int level) {
        List<PictureStatus> returnList = new ArrayList<PictureStatus>();
        // The level is concatenated into the SQL as an int. Pictures within the level come back
        // ordered by M_ID descending, and unresolved ids are skipped.
        String sql = "select ID "
                + " from PCG_USER_LEVEL_PICTURE"
                + " where ID in ( "
                + "select ID"
                + " from PCG_PICTURE_RESOURCE) "
                + "and LEVEL=" + level + " order by M_ID"
                + " desc ";
        // 从游标中获取id
        Cursor cursor = database.rawQuery(sql, new String[] {});
        while (cursor.moveToNext()) {
            // 获取贴纸id
            String id = cursor.getString(0);
            // 获取贴纸
            PictureStatus entry = PictureManagerAccess.getPictureManager()
                    .getPicture(id);
            if (entry != null) {
                returnList.add(entry);
            }
        }
        cursor.close();
        return returnList;
    }

    public int getUserLevelPictureCount() {
        // Counts every row, including ids no longer in PCG_PICTURE_RESOURCE, which
        // getUserLevelPictures and getPicturesOfLevel leave out.
        String sql = "select " + "*" + " " + "from PCG_USER_LEVEL_PICTURE";
        Cursor cursor = database.rawQuery(sql, new String[] {});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 获取某等级的贴纸id
     */
    public List<String> getLevelPicIds(int level) {
        // Each call re-reads the unlock CSV through LevelConfigReader. A read error yields an
        // empty or partial list.
        return LevelConfigReader.getPicIdsForLevel(level);
    }

    /**
     * 获取daily challenge ids
     */
    public List<String> getDailyChallengeIds() {
        // Returns null on a read error.
        return LevelConfigReader.getDailyChallengeIds();
    }

    /**
     * 贴纸id是否在解锁配置表中
     */
    public boolean isPicIdInLevelTable(String picId) {
        return LevelConfigReader.isPicIdExist(picId);
    }

    /**
     * 获取当前级别需要的经验
     *
     * @param curLevel 当前级别
     * @return 当前级别所需要的经验
     */
    public int getExpToLevelUp(int curLevel) {
        return LevelConfigReader.getExpToLevelUp(curLevel);
    }

    /**
     * 获取解锁详情
     *
     * @param curLevel 当前级别
     * @return 当前级别的解锁内容
     */
    public String getUnlockSysContent(int curLevel) {
        return LevelConfigReader.getUnlockSysContent(curLevel);
    }

    /**
     * 读取已排序的refresh id列表
     */
    public List<String> getRecentPicIds() {
        // Returns the last refreshCount rows of the refresh CSV in file order, or null on a read
        // error. Example: with 10 rows and a refresh count of 3, startPos is 7 and rows 7 to 9 are
        // returned. A count of 10 or more returns all rows, and a count of 0 returns an empty
        // list.
        try {
            List<Map<String, String>> levelRows = FileUtils.readCsv(
                    PicturePaths.getRefreshCsvPath());
            int refreshNumber = AutoRefreshManager.getInstance().getRefreshCount();

            int startPos = 0;
            if (refreshNumber >= levelRows.size()) {
                startPos = 0;
            } else {
                startPos = levelRows.size() - refreshNumber;
            }
            List<String> refreshIds = new ArrayList<String>(levelRows.size() - startPos);

            for (int i = startPos; i < levelRows.size(); ++i) {
                String id = levelRows.get(i).get("id");
                refreshIds.add(id);
            }
            return refreshIds;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized Map<Integer, String> getCategoryNames() {
        try {
            if (categoryNames != null) {
                return categoryNames;
            }

            List<Map<String, String>> rows = FileUtils
                    .readCsv(PicturePaths.getTagResourcePath());

            // The field is assigned before the rows are parsed. If parsing throws, this call
            // returns null, but the partly filled map stays cached and later calls return it.
            categoryNames = new HashMap<Integer, String>();

            for (Map<String, String> row : rows) {

                int tagId = Integer.parseInt(row.get("tag_id"));
                String tagName = row.get("tag_name_id");
                categoryNames.put(tagId, tagName);
            }
            return categoryNames;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException("getCategoryResource=" + e.getMessage());
            return null;
        }
    }

    /** 获取展示的类别id */
    public synchronized List<Integer> getCategoryIds() {
        try {
            if (categoryIds != null) {
                return categoryIds;
            }

            List<Map<String, String>> rows = FileUtils
                    .readCsv(PicturePaths.getTagShowPath());

            // Assigns the field early in the same way as getCategoryNames. Tags missing from the
            // name map are left out. If the name map is null, this call throws and returns null,
            // and an empty list stays cached. The nested getCategoryNames call re-enters the
            // instance lock already held here.
            categoryIds = new ArrayList<Integer>();

            Map<Integer, String> categoryNames = getCategoryNames();

            for (Map<String, String> row : rows) {

                int tagId = Integer.parseInt(row.get("tag_id"));

                // 排除无法识别的标签
                if (categoryNames.containsKey(tagId)) {
                    categoryIds.add(tagId);
                }
            }
            return categoryIds;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logException("getCategoryIdList=" + e.getMessage());
            return null;
        }
    }
}
