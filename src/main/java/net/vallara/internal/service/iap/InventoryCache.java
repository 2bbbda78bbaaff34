/*
 * Keeps an in-memory map from SKU to owned purchase, plus subscription details, filled from a Play
 * inventory query. loadInventory either answers at once from an earlier successful load, or queues
 * the callback and starts at most one InventoryQuery. When that query returns, the purchase map is
 * replaced and each subscription gets a ReceiptVerifier whose detail is stored. Only after all
 * verifiers report does onLoadFinished notify every queued callback. The query posts back to the
 * thread that called loadInventory, and the verifiers are started from that callback, so their
 * results also return to that thread.
 */
package net.vallara.internal.service.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.vallara.api.error.AppError;
import net.vallara.api.iap.Purchase;
import net.vallara.api.iap.PurchaseDetail;
import net.vallara.internal.service.binder.ResultCallback;
import net.vallara.internal.service.binder.ServiceLog;

import org.json.JSONObject;

/**
 * 内部使用: 对 [消费] 功能提供库存支持，对 [购买] 功能提供消费支持。
 */
final class InventoryCache {

    /**
     * Becomes true only after a load finishes without error, and nothing here sets it back to
     * false.
     */
    private boolean queried = false;
    /**
     * Non-null while a query or its verifications are in progress; later loads join it instead of
     * starting their own.
     */
    private InventoryQuery inventoryQuery;
    private final HashMap<String, Purchase> purchases = new HashMap<>();
    private final HashMap<String, PurchaseDetail> details = new HashMap<>();
    /**
     * Pending subscription verifications keyed by SKU; the load completes when this map empties.
     */
    private final HashMap<String, ReceiptVerifier> verifiers = new HashMap<>();
    /**
     * Callbacks waiting on the current load; each is called once and the list is then cleared.
     */
    private final ArrayList<ResultCallback<InventoryCache>> callbacks = new ArrayList<>();

    /** 是否已经获取过库存信息 */
    boolean isQueried() {
        return queried;
    }

    /** 从 google play 获取已购列表 */
    void loadInventory(final Context context, boolean force,
                       final ResultCallback<InventoryCache> callback) {
        // Example: after one successful load, loadInventory(ctx, false, cb) calls cb synchronously
        // with this cache, while force true goes on to query again.
        if (force == false && queried == true) {
            // 不强制获取，并且已经获取过一次库存
            if (callback != null) {
                callback.onResult(this, null);
            }
            return;
        }
        if (callback != null) {
            callbacks.add(callback);
        }
        // A query is already running, so the callback just waits for it; force does not start a
        // second query.
        if (inventoryQuery != null) {
            return;
        }
        inventoryQuery = new InventoryQuery(context, new ResultCallback<ArrayList<Purchase>>() {
            @Override
            public void onResult(ArrayList<Purchase> purchases_, final AppError appError) {
                new ServiceLog(InventoryCache.class.getSimpleName()).log("inventory did query:" + purchases_, "error:" + appError);
                // A null list means the query failed; the map is left as it was and appError is
                // reported.
                if (purchases_ != null) {
                    synchronized (purchases) {
                        purchases.clear();
                        for (Purchase purchase : purchases_) {
                            purchases.put(purchase.getSku(), purchase);
                        }
                    }
                    // 对于订阅型商品，需要验证
                    for (final Purchase purchase : purchases_) {
                        if (!purchase.isSubscription()) {
                            continue;
                        }
                        final String sku = purchase.getSku();
                        ReceiptVerifier verifier = new ReceiptVerifier(context, purchase,  new ResultCallback<ReceiptVerifier.VerificationResult>() {
                            @Override
                            public void onResult(ReceiptVerifier.VerificationResult result, AppError verifyError) {
                                // 保存验证返回的详情
                                if (result != null) {
                                    PurchaseDetail detail = null;
                                    JSONObject data = result.extra.optJSONObject("data");
                                    if (data != null) {
                                        detail = new PurchaseDetail(data);
                                    }
                                    if (detail != null)
                                    {
                                        putDetail(sku, detail);
                                    }
                                }
                                // Removed whether or not verification succeeded, so a failed
                                // verification still lets the load finish.
                                verifiers.remove(sku);
                                if (verifiers.isEmpty()) {
                                    // 全部验证完成，以库存查询的结果结束
                                    onLoadFinished(appError);
                                }
                            }
                        });
                        // Keyed by SKU, so two subscriptions with the same SKU keep only the last
                        // verifier.
                        verifiers.put(sku, verifier);
                    }
                }
                // Verifiers are started only after all of them are registered, so the map cannot
                // empty while others are still being added.
                if (verifiers.isEmpty() == false) {
                    // 有订阅型商品，等验证好了再继续
                    Collection<ReceiptVerifier> check = verifiers.values();
                    for (ReceiptVerifier verifier : check) {
                        verifier.verify(true);
                    }
                } else {
                    // 不需要验证
                    onLoadFinished(appError);
                }
            }
        });
        inventoryQuery.start();
    }

    private void onLoadFinished(AppError error) {
        inventoryQuery = null;
        // A failed load leaves queried false, so the next non-forced call queries again.
        if (error == null)
            queried = true; // 只有成功的时候才算
        // 将等待库存获取完成的回调一一回调
        if (callbacks.isEmpty() == false) {
            for (ResultCallback<InventoryCache> callback : callbacks) {
                callback.onResult(this, error);
            }
            callbacks.clear();
        }
    }

    /** 获取某个已购的商品，但它未必已经被确认过是否过期 */
    Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void removePurchase(String sku) {
        if (purchases.containsKey(sku)) {
            purchases.remove(sku);
        }
    }

    ArrayList<Purchase> getPurchases() {
        // Returns a copy, so callers can change the list without touching the cache.
        return new ArrayList<>(purchases.values());
    }

    void putPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /** 获取某个已购的商品的详情，但它未必已经被确认过是否过期 */
    PurchaseDetail getDetail(String sku) {
        return details.get(sku);
    }

    void putDetail(String sku, PurchaseDetail detail) {
        details.put(sku, detail);
    }

    /** 给某个订阅验证，并且获取详情 */
    void fetchDetail(Context context, Purchase purchase, final ResultCallback<PurchaseDetail> callback) {
        // Runs a one-off verification in detail mode; the response's data object becomes the
        // detail, which goes to the callback but is not stored here.
        ReceiptVerifier verifier = new ReceiptVerifier(context, purchase, new ResultCallback<ReceiptVerifier.VerificationResult>() {
            @Override
            public void onResult(ReceiptVerifier.VerificationResult result, AppError appError) {
                if (result != null) {
                    JSONObject jsonData = result.extra.optJSONObject("data");
                    if (jsonData != null) {
                        PurchaseDetail detail = new PurchaseDetail(jsonData);
                        callback.onResult(detail, null);
                    } else {
                        AppError error = new AppError("bad_response_received", "'data' is not object.");
                        callback.onResult(null, error);
                    }
                } else {
                    callback.onResult(null, appError);
                }
            }
        });
        verifier.verify(true);
    }


    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "(" + purchases + ")";
    }
}
