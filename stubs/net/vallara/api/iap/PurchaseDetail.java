package net.vallara.api.iap;

import org.json.JSONObject;

/**
 * Stand-in for the maker's subscription detail: the "data" object the receipt server returns.
 */
public class PurchaseDetail {
    private final JSONObject data;

    public PurchaseDetail(JSONObject data) {
        this.data = data;
    }

    public String toJsonString() {
        return data.toString();
    }
}
