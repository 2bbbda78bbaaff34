/*
 * Two enums used when building tables: SQL column type names, and column keys that each carry an
 * integer code.
 */
package com.norsalix.game.colorfy.model.picturedata.db;

import android.provider.BaseColumns;

public class PictureContract implements BaseColumns {
    /**
     * When a constant is concatenated into SQL, its name comes through toString (text becomes
     * "text", Int becomes "Int"), not sqlName.
     */
    public enum SqlType {
        Int("integer"),
        text("TEXT"),
        NULL("NULL"),
        REAL("REAL"),
        BLOB("BLOB"),
        Double("DOUBLE"),
        string64("varchar(64)");

        String sqlName;

        SqlType(String name) {
            this.sqlName = name;
        }
    }

    /**
     * Codes run from 0 for Null to 5 for category3, in declaration order.
     */
    public enum ColumnKey {
        Null(0),
        style(1),
        difficulty(2),
        category1(3),
        category2(4),
        category3(5);

        int code;

        ColumnKey(int value) {
            this.code = value;
        }
    }
}
