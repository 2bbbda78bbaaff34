package net.vallara.logevent.inner;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Stand-in for the event logger's country of the device: the mobile network's, else the SIM's,
 * else the locale's, in upper case ("" until init).
 */
public class CountryDetector {
    private static final CountryDetector INSTANCE = new CountryDetector();
    private volatile String countryCode = "";

    public static CountryDetector getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        String code = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            code = telephony.getNetworkCountryIso();
            if (TextUtils.isEmpty(code)) {
                code = telephony.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        countryCode = code == null ? "" : code.toUpperCase(Locale.ENGLISH);
    }

    public String getCountryCode() {
        return countryCode;
    }
}
