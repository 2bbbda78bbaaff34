/*
 * Consumes one non-subscription purchase through the Play billing service and reports the outcome
 * to the caller. consume() captures a Handler on the calling thread and rejects subscriptions at
 * once. Otherwise it connects through the shared connector and runs the consume call on the worker
 * looper. Every success or error goes through deliver, so the callback runs on the thread that
 * called consume and receives the same Purchase object.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import net.vallara.api.error.AppError;
import net.vallara.api.iap.Purchase;
import net.vallara.internal.service.binder.ResultCallback;
import net.vallara.internal.service.binder.ServiceLog;

import com.android.vending.billing.IInAppBillingService;

/**
 * 内部使用: 真实的消费过程。
 */
final class ConsumeTask {
    private final Purchase purchase;
    /**
     * Bound to the caller's looper in consume(); deliver posts through it, so it must be set
     * before any result is reported.
     */
    private Handler handler;

    ConsumeTask(Purchase purchase) {
        this.purchase = purchase;
    }

    /**
     * Must be called on a thread with a Looper, because the no-argument Handler constructor needs
     * one; with a null callback, results are dropped.
     */
    void consume(final ResultCallback<Purchase> callback) {
        // 结果会回调到调用线程的 Looper 上
        handler = new Handler();
        // Subscriptions cannot be consumed, so they fail with invalid_consumption_attempt without
        // touching the service.
        if (purchase.isSubscription()) {
            AppError errorObject = new AppError("invalid_consumption_attempt", "non-consumable", null);
            deliver(errorObject, callback);
            return;
        }
        BillingServiceConnector connector = IapManager.getInstance().getServiceConnector();
        final Context context = connector.getContext();
        final ServiceLog logger = new ServiceLog(context, this.getClass().getSimpleName());

        connector.connect(new ResultCallback<IInAppBillingService>() {
            @Override
            public void onResult(final IInAppBillingService inAppBillingService, AppError appError) {
                // Any connection error is reported as service_unavailable, and the original error
                // is not passed on.
                if (appError != null) {
                    AppError error = new AppError("service_unavailable", null, null);
                    deliver(error, callback);
                    return;
                }
                // The binder call is synchronous, so it runs on the worker looper rather than on
                // the caller's thread.
                Handler h = new Handler(IapUtils.getWorkerLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        logger.log("Consuming sku:", purchase.getSku(), "token:", purchase.getToken());
                        AppError error = performConsume(purchase, inAppBillingService);
                        logger.log(error == null ? ("consumed " + purchase.getSku()) : ("consume failed " + purchase.getSku() + ": " + error));
                        deliver(error, callback);
                    }
                });
            }
        });
    }

    /** 回调给调用者 */
    private void deliver(final AppError error, final ResultCallback<Purchase> callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(purchase, error);
            }
        });
    }

    /** 执行消费，返回 null 表示成功 */
    private static AppError performConsume(Purchase purchase, IInAppBillingService service) {
        String token = purchase.getToken();
        if (TextUtils.isEmpty(token)) {
            AppError errorObject = new AppError("missing_token", null, null);
            return errorObject;
        }
        try {
            // 3 is the billing API version; a response code of 0 means consumed, and any other
            // code becomes an error named by IapUtils.describeResponseCode.
            int result = service.consumePurchase(3, purchase.getPackageName(), token);
            if (result == 0) {
                return null;
            }
            String errorMessage = IapUtils.describeResponseCode(result);
            AppError error = new AppError(errorMessage, null, null);
            return error;
        } catch (RemoteException e) {
            AppError errorObject = new AppError("remote_exception_during_initialization", e.getMessage(), null);
            return errorObject;
        }
    }
}
