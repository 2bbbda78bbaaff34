package net.vallara.api.iap;

import net.vallara.internal.service.iap.BasePurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's IAP purchase (net.vallara.api.iap.Purchase; net.vallara.sdk.iap is
 * pointed here): one Google Play purchase as its INAPP_PURCHASE_DATA json gives it, with its
 * signature, the Play account and event id, and the verify state kept by BasePurchase.
 */
public class Purchase extends BasePurchase {
    private final JSONObject data;
    private final String originalJson;
    private final String signature;
    private final String googleAccount;
    private final long googleEventId;

    public Purchase(String itemType, JSONObject data, String originalJson, String signature, String googleAccount, long googleEventId) {
        this.type = itemType;
        this.data = data;
        this.originalJson = originalJson;
        this.signature = signature;
        this.googleAccount = googleAccount;
        this.googleEventId = googleEventId;
    }

    public String getSku() {
        return data.optString("productId");
    }

    public String getToken() {
        return data.optString("purchaseToken");
    }

    public String getPackageName() {
        return data.optString("packageName");
    }

    public String getItemType() {
        return type;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getGoogleAccount() {
        return googleAccount;
    }

    public long getGoogleEventId() {
        return googleEventId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The userInfo that the order put in the developer payload, or null. */
    public JSONObject getUserInfo() {
        try {
            return new JSONObject(data.optString("developerPayload", "{}")).optJSONObject("userInfo");
        } catch (JSONException e) {
            return null;
        }
    }

    /** Play's purchaseState: 0 purchased, 1 canceled, 2 refunded. */
    public Status getState() {
        switch (data.optInt("purchaseState", 0)) {
            case 0:
                return Status.purchased;
            case 1:
                return Status.canceled;
            default:
                return Status.refunded;
        }
    }

    public enum Status {
        purchased, canceled, refunded
    }

    @Override
    public String toString() {
        return "Purchase(" + getSku() + ", " + type + ", " + getState() + ")";
    }
}
