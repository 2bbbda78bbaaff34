/*
 * Holds a purchase's state, item type and timestamp; the protected members are also reachable
 * within this package, and a type of "subs" in any letter case marks a subscription.
 */
package net.vallara.internal.service.iap;

import net.vallara.api.iap.types.PurchaseState;

/**
 * 内部类，与订单相关
 */
public abstract class BasePurchase {

    protected PurchaseState state;
    protected String type;

    protected long timestamp;


    protected void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    protected void setState(PurchaseState state) {
        this.state = state;
    }

    protected boolean isSubscription() {
        return "subs".equalsIgnoreCase(type);
    }

}
