/*
 * Holds one purchase order with its listener and posts every result to the main looper, so
 * listener methods run on the main thread.
 */
package net.vallara.internal.service.iap;

import android.os.Handler;
import android.os.Looper;

import net.vallara.api.error.AppError;
import net.vallara.api.iap.types.PurchaseCallback;

/**
 * 内部使用： 完成购买流程。
 */
public class PurchaseFlow {
    private PurchaseCallback listener;
    private Handler handler;
    protected PurchaseOrder order;

    PurchaseFlow(PurchaseOrder order, PurchaseCallback listener) {
        this.order = order;
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * A cancelled error code wins over the success flag; otherwise success passes the same
     * AppError to onSuccess. A null listener drops the result.
     */
    void dispatchResult(final AppError appError, final boolean success) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if ("cancelled".equals(appError.getCode()))
                    listener.onCancel();
                else if (success)
                    listener.onSuccess(appError);
                else
                    listener.onFailure(appError);
            }
        });
    }

    /**
     * Maps the consume outcome to onConsumed or onConsumeFailed, also on the main thread, and does
     * nothing without a listener.
     */
    void dispatchConsumed(final boolean consumed) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (consumed) {
                    listener.onConsumed();
                } else {
                    listener.onConsumeFailed();
                }
            }
        });
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(sku=" + order.sku + ",type=" + this.order.getTypeName() + ",payload=" + order.getUserInfoJson() + ")";
    }
}
