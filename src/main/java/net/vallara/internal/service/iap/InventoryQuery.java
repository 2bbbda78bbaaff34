/*
 * Fetches every owned Play purchase, for both one-time products and subscriptions, and hands the
 * merged list to a single listener. start() records handlers for the worker looper and for the
 * calling thread, then connects to the billing service. It runs queryPurchases2 for each item type
 * on the worker thread, and that method pages through the service using continuation tokens.
 * Either the full list or the first error is posted back on the thread that called start.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;

import net.vallara.api.error.AppError;
import net.vallara.api.iap.Purchase;
import net.vallara.internal.service.binder.ResultCallback;
import net.vallara.internal.service.binder.ServiceException;
import net.vallara.internal.service.binder.ServiceLog;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部使用: 获取已购列表的过程。
 */
final class InventoryQuery {

    private ResultCallback<ArrayList<Purchase>> listener;
    private ServiceLog logger;
    private Context context;
    private Handler workerHandler;
    /**
     * Created in start() on the calling thread, so results return to that thread, which need not
     * be the main thread.
     */
    private Handler mainHandler;

    InventoryQuery(Context context, ResultCallback<ArrayList<Purchase>> listener) {
        this.context = context;
        this.logger = new ServiceLog(context, this.getClass().getSimpleName());
        this.listener = listener;
    }

    /**
     * Needs a Looper on the calling thread for the no-argument Handler.
     */
    void start() {
        workerHandler = new Handler(IapUtils.getWorkerLooper());
        mainHandler = new Handler();
        BillingServiceConnector connector = IapManager.getInstance().getServiceConnector();
        connector.connect(new ResultCallback<IInAppBillingService>() {

            @Override
            public void onResult(final IInAppBillingService service, AppError appError) {
                // A missing service counts as failure even without an error; a default
                // service_unavailable error fills the gap.
                if (service == null) {
                    if (appError == null) {
                        appError = new AppError("service_unavailable", "Billing Service Unavailable", null);
                    }
                    deliver(null, appError);
                } else {
                    // 服务已连接，去worker线程查询
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Purchase> merged = new ArrayList<>();
                            // 查所有类型
                            final String[] ITEM_TYPES = new String[]{"inapp", "subs"};
                            // Example: if inapp succeeds and subs throws, the inapp results are
                            // dropped and only the error is delivered.
                            for (String itemType : ITEM_TYPES) {
                                try {
                                    // 从 服务 里取出信息
                                    ArrayList<Purchase> purchases = queryPurchases2(itemType, service);
                                    // 合并
                                    merged.addAll(purchases);
                                } catch (ServiceException exception) {
                                    logger.log("Exception:", exception.cause);
                                    deliver(null, exception.cause);
                                    return;
                                }
                            }
                            logger.log("query succeeded:", String.valueOf(merged.size()));
                            deliver(merged, null);
                        }
                    });
                }
            }
        });
    }

    /** non-ui-thread method. */
    private ArrayList<Purchase> queryPurchases2(String itemType, IInAppBillingService service) throws ServiceException {
        // 从服务那里询问拥有的商品信息
        String packageName = context.getPackageName();
        ArrayList<Purchase> purchases = new ArrayList<>();
        Bundle ownedItems;
        // Starts null to ask for the first page; each response may carry a continuation token for
        // the next page.
        String token = null;
        do {
            try {
                // 3 is the billing API version; a nonzero response code ends the whole query with
                // the described code.
                ownedItems = service.getPurchases(3, packageName, itemType, token);
                int responseCode = IapUtils.parseResponseCode(ownedItems);
                if (responseCode != 0) {
                    String failType = IapUtils.describeResponseCode(responseCode);
                    throw new ServiceException(new AppError(failType, "response_code_not_ok"));
                }
                ArrayList<String> purchaseDataList = null;
                ArrayList<String> signatureList = null;
                if (ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")) {
                    // 购买数据列表
                    purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                }
                if (ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                    // 签名列表
                    signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                }
                // Both lists are needed to pair each data entry with its signature, so a missing
                // list fails the query.
                if (purchaseDataList == null || signatureList == null) {
                    AppError error = new AppError("bad_response_received", "some_list_is_null");
                    logger.log("queryPurchases()", error.getMessage(), "purchaseDataList:", purchaseDataList, "signatureList:", signatureList);
                    throw new ServiceException(error);
                }
                if (purchaseDataList.size() > 0) {
                    logger.log("Querying owned items,", itemType);
                    for (int ii = 0; ii < purchaseDataList.size(); ++ii) {
                        // Data entries with no signature at the same index are skipped, so a
                        // shorter signature list drops the extra purchases.
                        if (signatureList.size() <= ii) {
                            // 防止数组越界
                            continue;
                        }
                        String purchaseData = purchaseDataList.get(ii);
                        JSONObject o = null;
                        try {
                            o = new JSONObject(purchaseData);
                        } catch (JSONException e) {
                            // An entry that is not valid JSON is skipped instead of failing the
                            // query.
                            continue;
                        }
                        String signature = signatureList.get(ii);
                        // Built with an empty account and event id 0, since getPurchases supplies
                        // only the data and the signature.
                        Purchase purchase = new Purchase(itemType, o, purchaseData, signature, "", 0L);
                        purchases.add(purchase);
                        logger.log(String.valueOf(ii), purchase.toString());
                    }
                }
                // Example: a first page with token "t1" triggers a call with "t1"; a page with no
                // token or an empty one ends the loop.
                token = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } catch (RemoteException e) {
                e.printStackTrace();
                // Binder failures are reported as bad_response_received with the exception
                // message.
                throw new ServiceException(new AppError("bad_response_received", e.getMessage()));
            }
        } while (token != null && token.isEmpty() == false);
        return purchases;
    }

    private void deliver(final ArrayList<Purchase> purchases, final AppError error) {
        // Without a listener the result is dropped.
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(purchases, error);
            }
        });
    }
}
