/*
 * Builds the media, campaign ID and campaign strings that CgLogger adds to every event, each read
 * from the object that a_2.b returns for the app context.
 */
package com.talsaria.analytics;

import android.text.TextUtils;

public class InstallInfo {
    public static String getMedia(){
        com.tormerio.commons.a.a.a_2.a_3 installInfo = com.tormerio.commons.a.a.a_2.b(com.tormerio.app.framework.AppContext.getContext());
        // Checked in this order: UNKNOWN gives "unknown" and ORGANIC gives "installMode_Organic".
        // Next, a non-empty e() is joined to c() with an underscore, written as the text "null"
        // when c() is empty (e.g. e()="x", c()="" gives "x_null"). Then g(), else "unknown".
        if (installInfo.d() == com.tormerio.commons.a.a.a_2.a_3.b.UNKNOWN) {
            return "unknown";
        } else if (installInfo.d() == com.tormerio.commons.a.a.a_2.a_3.b.ORGANIC) {
            return "installMode_Organic";
        }else if (!TextUtils.isEmpty(installInfo.e())) {
            return installInfo.e() + "_" + (TextUtils.isEmpty(installInfo.c()) ? "null" : installInfo.c());
        }else if (!TextUtils.isEmpty(installInfo.g())) {
            return installInfo.g();
        } else {
            return "unknown";
        }
    }

    public static String getCampaignId() {
        return com.tormerio.commons.a.a.a_2.b(com.tormerio.app.framework.AppContext.getContext()).b();
    }

    public static String getCampaign(){
        return  com.tormerio.commons.a.a.a_2.b(com.tormerio.app.framework.AppContext.getContext()).a();
    }
}
