/*
 * Describes one payment order by product type, SKU, a list of SKUs and optional user info.
 */
package net.vallara.internal.service.iap;

import java.io.Serializable;
import java.util.ArrayList;

import net.vallara.api.iap.types.ProductType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部使用: 一次支付订单。
 */
public final class PurchaseOrder implements Serializable {
    ProductType type;
    public String sku;
    ArrayList<String> skus;
    public JSONObject userInfo;

    /* package */ String getTypeName() {
        return IapUtils.getItemType(this.type == ProductType.SUBSCRIPTION);
    }

    /* package */ String getUserInfoJson() {
        // Wraps the user info under "userInfo"; with no user info the result is "{}".
        JSONObject extra = new JSONObject();
        try {
            if (userInfo != null)
              extra.put("userInfo", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extra.toString();
    }

}
