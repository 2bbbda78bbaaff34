package com.tormerio.commons.a.a;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the maker's install-attribution reader, kept under the one name the code uses
 * (com.tormerio.commons.a.a.a_2). No attribution service is behind it: every install reads as
 * UNKNOWN, with no media source, campaign or raw data.
 */
public class a_2 {

    private static final a_3 unknown = new a_3();

    public static a_3 b(Context context) {
        return unknown;
    }

    /** The attribution of this install. */
    public static class a_3 {

        public enum b {UNKNOWN, ORGANIC}

        /** The install type. */
        public b d() {
            return b.UNKNOWN;
        }

        /** The media source. */
        public String e() {
            return "";
        }

        /** The campaign. */
        public String a() {
            return "";
        }

        /** The campaign id. */
        public String b() {
            return "";
        }

        public String c() {
            return "";
        }

        public String g() {
            return "";
        }

        /** The raw attribution data. */
        public JSONObject f() {
            return null;
        }
    }
}
