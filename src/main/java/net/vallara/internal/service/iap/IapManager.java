/*
 * Singleton that carries an in-app purchase from launch through receipt verification and
 * consumption, keeping an in-memory InventoryCache and a persistent PurchaseDatabase in step.
 * initialize must run first to create the service connector, store and logger. purchase stores the
 * order as the pending flow and starts PurchaseActivity. The activity reads the order through
 * attachActivity and reports back through onPurchaseFinished. A purchase is saved as
 * SHOULD_VERIFY, then verification either deletes it or marks it VERIFIED before the flow hears
 * the outcome. queryInventory reconciles the store with the fetched inventory and broadcasts an
 * update.
 */
package net.vallara.internal.service.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.vallara.api.iap.Purchase;
import net.vallara.api.iap.PurchaseDetail;
import net.vallara.api.iap.types.ProductType;
import net.vallara.api.iap.types.PurchaseCallback;
import net.vallara.api.iap.types.PurchaseState;
import net.vallara.api.error.AppError;
import net.vallara.internal.service.ServiceEnvironment;
import net.vallara.internal.service.binder.ResultCallback;
import net.vallara.internal.service.binder.ServiceLog;

public final class IapManager
{
    private static final IapManager instance = new IapManager();

    private final InventoryCache inventory;

    private int requestState = -1;

    /**
     * Flows under verification, keyed by SKU; verify2 and verifyPurchase add entries and
     * finishVerify removes them. A second flow for the same SKU replaces the first.
     */
    private final HashMap<String, PurchaseFlow> transactions = new HashMap();

    /**
     * A weak reference does not stop the activity from being collected once it has finished.
     */
    private WeakReference<PurchaseActivity> activityRef;

    /**
     * Only one purchase can be pending: calling purchase again before the activity reports back
     * replaces the earlier flow.
     */
    private PurchaseFlow pendingTransaction;

    private BillingServiceConnector serviceConnector;

    private PurchaseDatabase paymentStore;

    private ServiceLog logger;

    public static IapManager getInstance()
    {
        return instance;
    }

    private IapManager()
    {
        this.inventory = new InventoryCache();
    }

    /**
     * Call once before the first purchase: sets up the billing service connection and the payment
     * store.
     */
    public static void initialize(Context context)
    {
        // Only the application context is kept, so the singleton holds no reference to the calling
        // activity.
        Context appContext = context.getApplicationContext();
        ServiceEnvironment.setContext(appContext);
        instance.serviceConnector = new BillingServiceConnector(appContext);
        instance.paymentStore = new PurchaseDatabase(appContext);
        instance.logger = new ServiceLog(appContext, IapManager.class.getSimpleName());
    }

    /**
     * Buys the SKU: PurchaseActivity takes the order, and the callback hears the outcome on the
     * main thread.
     */
    public void purchase(Activity activity, String sku, ProductType type, PurchaseCallback callback)
    {
        PurchaseOrder order = new PurchaseOrder();
        order.sku = sku;
        order.type = type;
        // Set before the activity starts, because PurchaseActivity.onCreate reads the order
        // through attachActivity.
        this.pendingTransaction = new PurchaseFlow(order, callback);
        activity.startActivity(new Intent(activity, PurchaseActivity.class));
    }

    private void queryInventory(ResultCallback<ArrayList<Purchase>> callback)
    {
        this.queryInventory(false, callback);
    }

    /**
     * Loads the inventory only when forced or never queried; otherwise it answers at once from the
     * cache. After a load, each purchase not in the purchased state is consumed. A purchased SKU
     * the store does not know is saved for verification, and a subscription the store already
     * knows gets its cached detail saved. Store rows whose SKU is missing from the inventory are
     * then deleted, and the update broadcast is sent.
     */
    public void queryInventory(boolean forceRefresh, final ResultCallback<ArrayList<Purchase>> callback)
    {
        if (forceRefresh || !this.inventory.isQueried())
        {
            this.inventory.loadInventory(ServiceEnvironment.getContext(), forceRefresh,
                    new ResultCallback<InventoryCache>()
                    {

                        @Override
                        public void onResult(InventoryCache result, AppError error)
                        {
                            ArrayList list = null;
                            if (result != null)
                            {
                                Iterator intent = result.getPurchases().iterator();
                                String sku;
                                PurchaseState state;
                                while (intent.hasNext())
                                {
                                    Purchase purchase = (Purchase) intent.next();
                                    sku = purchase.getSku();

                                    // A purchase in any state other than purchased is consumed
                                    // with no callback.
                                    if (purchase.getState() != Purchase.Status.purchased)
                                    {
                                        IapManager.this.consume(purchase, null);
                                    }
                                    else
                                    {
                                        state = paymentStore.getPurchaseState(sku);
                                        // A SKU that is missing from the store, or stored as NONE,
                                        // is recorded as SHOULD_VERIFY so it can be verified
                                        // later.
                                        if (state == null || state == PurchaseState.NONE)
                                        {
                                            paymentStore.savePurchase(purchase, PurchaseState.SHOULD_VERIFY);
                                        }
                                        else if (purchase.isSubscription())
                                        {
                                            PurchaseDetail purchaseDetail = inventory.getDetail(sku);
                                            if (purchaseDetail != null)
                                            {
                                                paymentStore.saveDetail(sku, purchaseDetail);
                                            }
                                        }
                                    }
                                }

                                // Second pass prunes the store: a stored SKU that the fetched
                                // inventory no longer holds is deleted.
                                for (Purchase purchase : paymentStore.getAllPurchases())
                                {
                                    sku = purchase.getSku();
                                    if (inventory.getPurchase(sku) == null)
                                    {
                                        paymentStore.deletePurchase(sku);
                                    }
                                }

                                Intent intent1 = new Intent("net.vallara.service.iap.inventory_did_update");
                                LocalBroadcastManager.getInstance(ServiceEnvironment.getContext()).sendBroadcast(intent1);
                            }

                            if (callback != null)
                            {
                                // On a failed load list is still null, so the callback receives
                                // null purchases together with the error.
                                callback.onResult(result != null ? result.getPurchases() : list, error);
                            }
                        }
                    });
        }
        else if (callback != null)
        {
            callback.onResult(this.inventory.getPurchases(), null);
        }

    }

    BillingServiceConnector getServiceConnector()
    {
        // serviceConnector is created only in initialize, so this throws until initialize has run.
        if (this.serviceConnector == null)
        {
            throw new RuntimeException("Please call initialize of IAP first.");
        }
        else
        {
            return this.serviceConnector;
        }
    }

    private void setActivity(PurchaseActivity activity)
    {
        this.activityRef = activity == null ? null : new WeakReference(activity);
    }

    void attachActivity(PurchaseActivity activity)
    {
        this.setActivity(activity);
        // The activity receives the pending order, or null if no purchase is pending.
        activity.setPurchaseRequest(this.pendingTransaction == null ? null : this.pendingTransaction.order);
    }

    void onPurchaseFinished(PurchaseOrder request, Purchase purchase, AppError error)
    {
        this.setActivity(null);
        // The pending flow is taken and cleared before anything is dispatched, so each flow is
        // finished here once.
        if (this.pendingTransaction != null)
        {
            PurchaseFlow transaction = this.pendingTransaction;
            this.pendingTransaction = null;

            // an already owned item is treated as a successful purchase
            if (error != null && error.getCode().equals("item_already_owned"))
            {
                error = null;
            }

            if (error != null)
            {
                transaction.dispatchResult(error, false);
            }
            else
            {
                if (purchase != null)
                {
                    paymentStore.savePurchase(purchase, PurchaseState.SHOULD_VERIFY);
                    inventory.putPurchase(purchase);
                }
                // The flow first hears dispatchConsumed(false); verification later sends
                // dispatchConsumed(true) or dispatchResult with an error.
                transaction.dispatchConsumed(false);
                // Without a purchase object, as when item_already_owned was turned into success,
                // verify2 looks the owned item up in the inventory.
                if (purchase == null)
                {
                    verify2(transaction, true);
                }
                else
                {
                    verifyPurchase(transaction, purchase);
                }
            }
        }
    }

    /**
     * With forceReload the stored purchase is skipped and the inventory is consulted instead. That
     * lookup goes through the non-forcing queryInventory, which answers from the cache if the
     * inventory was already queried. A SKU absent from the inventory finishes the flow with
     * item_not_owned.
     */
    private void verify2(final PurchaseFlow flow, final boolean forceReload)
    {
        final String sku = flow.order.sku;
        this.transactions.put(sku, flow);

        Purchase purchase = forceReload ? null : paymentStore.getPurchaseBySku(sku);

        if (purchase == null)
        {
            logger.log("verify() requesting payment, transaction=", flow.toString());
            queryInventory(new ResultCallback<ArrayList<Purchase>>()
            {
                @Override
                public void onResult(ArrayList<Purchase> result, AppError error)
                {
                    if (error != null)
                    {
                        finishVerify(flow, null, null, error);
                        return;
                    }

                    final Purchase purchase = inventory.getPurchase(sku);

                    if (purchase == null)
                    {
                        AppError err = new AppError("item_not_owned", null, null);
                        finishVerify(flow, null, null, err);
                        return;
                    }

                    paymentStore.savePurchase(purchase, PurchaseState.SHOULD_VERIFY);
                    verifyPurchase(flow, purchase);
                }
            });
        }
        else
        {
            verifyPurchase(flow, purchase);
        }
    }

    /**
     * Runs ReceiptVerifier on the purchase. A verifier error finishes at once, and a valid
     * non-consumable finishes without consuming. A consumable, or an invalid receipt, is consumed
     * first and the consume error is passed on; for example, a valid CONSUMABLE still goes through
     * ConsumeTask before finishVerify.
     */
    private void verifyPurchase(final PurchaseFlow flow, final Purchase purchase)
    {
        final String sku = flow.order.sku;
        this.transactions.put(sku, flow);

        logger.log("verify() start, transaction=", flow.toString());

        Context context = ServiceEnvironment.getContext();
        ReceiptVerifier v = new ReceiptVerifier(context, purchase, new ResultCallback<ReceiptVerifier.VerificationResult>()
        {
            @Override
            public void onResult(final ReceiptVerifier.VerificationResult result, AppError error)
            {
                if (error != null)
                {
                    finishVerify(flow, purchase, result, error);
                }
                else if (flow.order.type != ProductType.CONSUMABLE && result.valid)
                {
                    finishVerify(flow, purchase, result, null);
                }
                else
                {
                    (new ConsumeTask(purchase)).consume(new ResultCallback<Purchase>()
                    {
                        @Override
                        public void onResult(Purchase result2, AppError error2)
                        {
                            finishVerify(flow, purchase, result, error2);
                        }
                    });
                }
            }
        });
        v.verify(false);
    }

    /**
     * On success, consumables and invalid receipts are removed from the cache and the store. A
     * valid non-consumable instead takes the verifier's activeTime as its timestamp and is saved
     * as VERIFIED. An invalid receipt then becomes an invalid_receipt error carrying the
     * verifier's extra.
     */
    private void finishVerify(final PurchaseFlow flow, Purchase purchase, ReceiptVerifier.VerificationResult result,
                              AppError error)
    {
        final String sku = flow.order.sku;
        if (error == null)
        {
            if (flow.order.type == ProductType.CONSUMABLE || !result.valid)
            {
                this.inventory.removePurchase(sku);
                this.paymentStore.deletePurchase(sku);
                logger.log("verifyDidFinish", "sku:", sku, "delete payment");
            }
            else
            {
                purchase.setTimestamp(result.activeTime);
                this.paymentStore.savePurchase(purchase, PurchaseState.VERIFIED);
                logger.log("verifyDidFinish", "sku:", sku, "update state verified");
            }

            if (!result.valid)
            {
                error = new AppError("invalid_receipt", null);
                error.putExtra("response", result.extra);
            }
        }

        logger.log("verifyDidFinish", "sku:", sku, "purchaseError?", error);

        // The flow leaves the verification map before any of its callbacks run.
        this.transactions.remove(sku);

        if (error == null)
        {
            if (flow.order.type == ProductType.SUBSCRIPTION)
            {
                // Subscriptions fetch their detail before success is dispatched, and success is
                // dispatched even when the fetch returns no detail.
                this.inventory.fetchDetail(ServiceEnvironment.getContext(), purchase,
                        new ResultCallback<PurchaseDetail>()
                        {
                            @Override
                            public void onResult(PurchaseDetail result, AppError error)
                            {
                                if (result != null)
                                {
                                    inventory.putDetail(sku, result);
                                    paymentStore.saveDetail(sku, result);
                                }

                                flow.dispatchConsumed(true);
                            }
                        });
            }
            else
            {
                flow.dispatchConsumed(true);
            }
        }
        else
        {
            flow.dispatchResult(error, false);
        }
    }

    /**
     * Drops the SKU from the cache and the store first. Only non-subscriptions go to ConsumeTask;
     * a subscription reports success to the callback straight away.
     */
    private void consume(Purchase purchase, ResultCallback<Purchase> callback)
    {
        this.inventory.removePurchase(purchase.getSku());
        this.paymentStore.deletePurchase(purchase.getSku());

        if (!purchase.isSubscription())
        {
            (new ConsumeTask(purchase)).consume(callback);
        }
        else
        {
            if (callback != null)
            {
                callback.onResult(purchase, null);
            }
        }
    }
}
