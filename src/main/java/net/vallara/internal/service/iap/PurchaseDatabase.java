/*
 * Stores purchases and subscription details in a local SQLite database, in two tables keyed by
 * SKU. savePurchase and saveDetail write with REPLACE, so each SKU has at most one row per table
 * and later saves overwrite earlier ones. readPurchase rebuilds a Purchase from a payment row for
 * the query methods, and deletePurchase clears a SKU from both tables. Writes share one lock, but
 * reads do not take it.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import net.vallara.api.iap.Purchase;
import net.vallara.api.iap.PurchaseDetail;
import net.vallara.api.iap.types.PurchaseState;
import net.vallara.internal.service.binder.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部使用: 购买信息的存储
 */
final class PurchaseDatabase {
    private SQLiteOpenHelper helper;
    private Object lock;

    PurchaseDatabase(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising the version changes nothing in
        // existing tables.
        helper = new SQLiteOpenHelper(context, "iap_payment.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The column order here must match the eight positional values in savePurchase.
                db.execSQL("CREATE TABLE `payment` (`sku` TEXT PRIMARY KEY, `state` TEXT, `item_type` TEXT, `purchase_info` TEXT, "
                        + "`signature` TEXT, `google_account` TEXT, `google_event_id` INTEGER, `last_verify_time` INTEGER)");
                db.execSQL("CREATE TABLE `payment_detail` (`sku` TEXT PRIMARY KEY, `detail` TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        lock = new Object();
    }

    // 将 cursor 中的一条记录转为已购实体
    private Purchase readPurchase(Cursor c) throws JSONException {
        String json = c.getString(c.getColumnIndex("purchase_info"));
        JSONObject jo = new JSONObject(json);
        Purchase purchase = new Purchase(
                c.getString(c.getColumnIndex("item_type")),
                jo,
                json,
                c.getString(c.getColumnIndex("signature")),
                c.getString(c.getColumnIndex("google_account")),
                c.getLong(c.getColumnIndex("google_event_id")));
        purchase.setTimestamp(c.getLong((c.getColumnIndex("last_verify_time"))));
        // The state text is read with PurchaseState.valueOf, so it must be an exact constant name,
        // as written by savePurchase.
        purchase.setState(PurchaseState.valueOf(c.getString(c.getColumnIndex("state"))));
        return purchase;
    }

    // 获取数据库中的所有购买记录
    ArrayList<Purchase> getAllPurchases() {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `payment`", new String[0]);
        ArrayList<Purchase> list = new ArrayList<>();
        // Rows whose purchase_info is not valid JSON are skipped, so the list can be shorter than
        // the table.
        if (c.moveToFirst()) {
            do {
                try {
                    list.add(readPurchase(c));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    // 获取购买状态
    PurchaseState getPurchaseState(String sku) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT `state` FROM `payment` WHERE `sku`=?", new String[] { sku });
        // Stays null when no row exists for the SKU.
        PurchaseState state = null;
        if (c.moveToFirst()) {
            state = PurchaseState.valueOf(c.getString(c.getColumnIndex("state")));
        }
        c.close();
        return state;
    }


    Purchase getPurchaseBySku(String sku) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `payment` WHERE `sku`=?", new String[] { sku });
        Purchase ret = null;

        if (c.moveToFirst()) {
            try {
                // A row with bad JSON yields null, the same as a missing SKU.
                ret = readPurchase(c);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        c.close();

        return ret;
    }

    // 保存购买状态
    void savePurchase(Purchase purchase, PurchaseState state) {
        // Null JSON, signature and account are stored as empty strings; the state is the value
        // passed in, not the purchase's own state.
        Object args[] = {
                purchase.getSku(),
                state.toString(),
                purchase.getItemType(),
                TextUtil.valueOrDefault(purchase.getOriginalJson(), ""),
                TextUtil.valueOrDefault(purchase.getSignature(), ""),
                TextUtil.valueOrDefault(purchase.getGoogleAccount(), ""),
                purchase.getGoogleEventId(),
                purchase.getTimestamp()
        };
        synchronized (lock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // REPLACE on the sku primary key overwrites any existing row, so saving twice keeps
            // only the latest values.
            db.execSQL("REPLACE INTO `payment` VALUES(?,?,?,?,?,?,?,?)", args);
        }
    }

    // 删除购买状态
    void deletePurchase(String sku) {
        // Deletes the payment row and its detail together under the lock, so another write from
        // this instance cannot fall between them.
        synchronized (lock) {
            String sqls[] = new String[] {
                    "DELETE FROM `payment` WHERE `sku`=?",
                    "DELETE FROM `payment_detail` WHERE `sku`=?",
            };

            SQLiteDatabase db = helper.getWritableDatabase();
            for (String sql : sqls) {
                SQLiteStatement statement = db.compileStatement(sql);
                statement.bindString(1, sku);
                statement.executeUpdateDelete();
            }
        }
    }

    void saveDetail(String sku, PurchaseDetail detail) {
        // The detail is stored as its JSON text, and REPLACE keeps one detail per SKU.
        Object args[] = {
                sku,
                detail.toJsonString()
        };
        synchronized (lock) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("REPLACE INTO `payment_detail` VALUES(?,?)", args);
        }
    }
}
