/*
 * Groups fixed int identifiers into three nested classes by the kind of id their names give, with
 * no logic.
 */
package com.tormerio.resid;

public final class ResourceIds {
    /**
     * Each nested class is final and has only static fields, so it serves purely as a namespace.
     */
    public static final class GdprStringIds {
        /**
         * As static final primitives, these are compile-time constants that javac copies into
         * every class that uses them, so a changed value takes effect only after those classes are
         * recompiled.
         */
        public static final int gdpr_alert_button_agree = 2131755090;
        public static final int gdpr_alert_button_continue = 2131755091;
        public static final int gdpr_alert_button_no = 2131755092;
        public static final int gdpr_alert_button_read = 2131755093;
        public static final int gdpr_alert_content_agree = 2131755094;
        public static final int gdpr_alert_content_continue = 2131755095;
        public static final int gdpr_alert_title = 2131755096;
    }

    public static final class GdprLayoutIds {
        public static final int gdpr_consent_alert = 2131558497;
        public static final int gdpr_consent_read_activity = 2131558498;
    }

    public static final class ViewIds {
        public static final int all = 2131361841;
        public static final int button_continue = 2131361896;
        public static final int button_no = 2131361903;
        public static final int chains = 2131361918;
        public static final int circle = 2131361923;
        public static final int none = 2131362191;
        public static final int packed = 2131362203;
        public static final int parent = 2131362210;
        public static final int round_rect = 2131362295;
        public static final int spread = 2131362339;
        public static final int spread_inside = 2131362340;
        public static final int tv_message = 2131362458;
        public static final int webView = 2131362492;
        public static final int wrap = 2131362496;
    }
}
