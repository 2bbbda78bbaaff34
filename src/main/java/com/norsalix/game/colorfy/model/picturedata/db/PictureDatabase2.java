/*
 * Singleton SQLiteOpenHelper for "pixel.db" at schema version 10. The constructor opens the
 * writable database at once, so onCreate or onUpgrade runs inside the first getInstance call.
 * onCreate builds all six tables in their current form. onUpgrade applies independent steps keyed
 * on the stored version, bringing older files forward column by column. MyArtMigrator calls back
 * into the static createMyArtTable.
 */
package com.norsalix.game.colorfy.model.picturedata.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsalix.game.colorfy.framework.level.UserLevel;

public class PictureDatabase2 extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLite call onUpgrade with the stored version as oldVersion, so each new
     * step needs its own branch there.
     */
    private static final Integer DB_VERSION = 10;
    /**
     * Volatile so the double-checked lock in getInstance never publishes a partly built instance.
     */
    private static volatile PictureDatabase2 instance;
    /**
     * The writable handle opened in the constructor and shared by every user of the singleton.
     */
    public SQLiteDatabase database;

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each building one.
     */
    public static PictureDatabase2 getInstance() {
        if (instance == null) {
            synchronized (PictureDatabase2.class) {
                if (instance == null) {
                    instance = new PictureDatabase2(com.tormerio.app.framework.AppContext.getContext(), "pixel.db", null, DB_VERSION);
                }
            }
        }
        return instance;
    }

    /**
     * Creating or upgrading the file happens here, on the calling thread and while the class lock
     * is held.
     */
    private PictureDatabase2(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        //getWritableDatabase()第一次调用时会执行onCreate(SQLiteDatabase db)
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // None of these tables references another, so the order of creation does not matter.
        createPictureResourceTable(db);
        createPictureMetaTable(db);
        createMyArtTable(db);
        createTagTable(db);
        createUserLevelPictureTable(db);
        createRecommendFromTable(db);
    }

    private void createPictureResourceTable(SQLiteDatabase db) {
        // ID is the only key; the five text columns take the name "text" from SqlType.text.
        db.execSQL("create table PCG_PICTURE_RESOURCE ("
                + "ID varchar(64) primary key, "
                + "HIDDEN Boolean,"
                + "IS_FREE Boolean,"
                + "TYPE varchar(64),"
                + "NAME varchar(64),"
                + "LEVEL integer,"
                + "CONTRAST DOUBLE,"
                + "BRIGHTNESS DOUBLE,"
                + "CLICK_RATE DOUBLE,"
                + "PIC_VALUE integer,"
                + "DIFFICULTY_VALUE integer,"
                + "STYLE " + PictureContract.SqlType.text + ","
                + "DIFFICULTY " + PictureContract.SqlType.text + ","
                + "CATEGORY1 " + PictureContract.SqlType.text + ","
                + "CATEGORY2 " + PictureContract.SqlType.text + ","
                + "CATEGORY3 " + PictureContract.SqlType.text + ","
                + "EXP integer ,"
                + "CATEGORY_ID integer"
                + ")");
    }

    private void createPictureMetaTable(SQLiteDatabase db) {
        // ID carries no unique constraint, so one picture can have several meta rows;
        // MyArtMigrator matches PAINT_STATUS against the PaintStatus names.
        db.execSQL("create table PCG_PICTURE_META ("
                + "M_ID integer primary key autoincrement, "
                + "ID varchar(64), "
                + "IS_UNLOCK Boolean, "
                + "PAINT_STATUS varchar(64), "
                + "MODIFY_TIME double,"
                + "isObtain Boolean,"
                + "RED_DOT Boolean,"
                + "RECOMMEND_METHOD varchar(64),"
                + "RECOMMEND_FROM varchar(64),"
                + "RECOMMEND_TYPE varchar(64),"
                + "OBTAIN_TIME double "
                + ")");
    }

    /**
     * Public and static so MyArtMigrator can create the table during an upgrade when it is
     * missing.
     */
    public static void createMyArtTable(SQLiteDatabase db) {
        db.execSQL("create table PCG_MY_ART("
                + "PICTURE_ID integer primary key autoincrement,"
                + "ID  varchar(64) "
                + ")"
        );
    }

    private void createTagTable(SQLiteDatabase db) {
        // Also created by addStyleAndCategoryColumns, because no table creation here uses "if not
        // exists".
        db.execSQL("create table TAG_TABLE(" +
                "TAG_ID TEXT primary key" +
                ", TAG_TYPE INTEGER" +
                ", TAG_POPULAR INTEGER" +
                ")");
    }

    private void createUserLevelPictureTable(SQLiteDatabase db) {
        db.execSQL("create table PCG_USER_LEVEL_PICTURE(" +
                "M_ID integer primary key autoincrement, " +
                "LEVEL INTEGER, " +
                "ID varchar(64)" +
                ")");
    }

    private void createRecommendFromTable(SQLiteDatabase db) {
        db.execSQL("create table RECOMMEND_RECOMMEND_FROM_TABLE(" +
                "ID TEXT primary key" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The branches are separate ifs, so an old version runs every later step in order; from 4
        // it runs steps <5, <6, <7, <9 and <10, and from 8 only <9 and <10. Only version 1 gets
        // EXP/LEVEL and the listener registration.
        if (oldVersion == 1) {
            addExpAndLevelColumns(db);
            UserLevel.Instance.registerPictureInitListener();
        }
        if (oldVersion < 3) {
            addContrastAndBrightnessColumns(db);
        }
        if (oldVersion < 4) {
            addObtainAndRecommendColumns(db);
        }
        if (oldVersion < 5) {
            addStyleAndCategoryColumns(db);
        }
        if (oldVersion < 6) {
            // Runs after the style step, since the migrator needs PCG_PICTURE_META and may create
            // PCG_MY_ART itself.
            new MyArtMigrator().migrate(db);
        }
        if (oldVersion < 7) {
            // Creates both tables outright, which fails if either already exists.
            recreateUserLevelAndRecommendTables(db);
        }
        if (oldVersion < 9) {
            addPicValueColumns(db);
        }
        if (oldVersion < 10) {
            addCategoryIdColumn(db);
        }
    }

    private void addExpAndLevelColumns(SQLiteDatabase db) {
        // Existing rows get NULL in each added column.
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column EXP integer");
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column LEVEL integer");
    }

    private void addContrastAndBrightnessColumns(SQLiteDatabase db) {
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column CONTRAST integer");
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column BRIGHTNESS integer");
    }

    private void addObtainAndRecommendColumns(SQLiteDatabase db) {
        db.execSQL("alter table PCG_PICTURE_META add column isObtain Boolean");
        // Previous version has no Obtain flag, just set all to true
        db.execSQL("update PCG_PICTURE_META set isObtain = 1");
        // The update above only touches rows that exist at upgrade time, before the remaining
        // columns are added.
        db.execSQL("alter table PCG_PICTURE_META add column OBTAIN_TIME double");
        db.execSQL("alter table PCG_PICTURE_META add column RECOMMEND_METHOD varchar(64)");
        db.execSQL("alter table PCG_PICTURE_META add column RECOMMEND_FROM varchar(64)");
        db.execSQL("alter table PCG_PICTURE_META add column RECOMMEND_TYPE varchar(64)");
        // Part of the same version-4 step, though it targets the resource table.
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column CLICK_RATE DOUBLE");
    }

    private void addStyleAndCategoryColumns(SQLiteDatabase db) {
        // TAG_TABLE is created within the version-5 step, together with the five text columns.
        createTagTable(db);
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column STYLE " + PictureContract.SqlType.text);
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column DIFFICULTY " + PictureContract.SqlType.text);
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column CATEGORY1 " + PictureContract.SqlType.text);
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column CATEGORY2 " + PictureContract.SqlType.text);
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column CATEGORY3 " + PictureContract.SqlType.text);
    }

    private void recreateUserLevelAndRecommendTables(SQLiteDatabase db) {
        createUserLevelPictureTable(db);
        createRecommendFromTable(db);
    }

    private void addPicValueColumns(SQLiteDatabase db) {
        // "Int" contains INT, so SQLite gives these columns integer affinity.
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column PIC_VALUE " + PictureContract.SqlType.Int);
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column DIFFICULTY_VALUE " + PictureContract.SqlType.Int);
    }

    private void addCategoryIdColumn(SQLiteDatabase db) {
        // Final step for version 10; any later version needs another branch in onUpgrade.
        db.execSQL("alter table PCG_PICTURE_RESOURCE add column CATEGORY_ID integer");
    }
}
