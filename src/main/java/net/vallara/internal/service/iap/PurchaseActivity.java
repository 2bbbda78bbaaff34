/*
 * Short-lived, untitled activity that runs one billing purchase for the order IapManager holds.
 * onCreate fetches the order through attachActivity and connects to the billing service. It then
 * asks the service for a buy intent on a background HandlerThread and launches that intent for a
 * result. onActivityResult turns the returned extras into a Purchase or an error name. Every path
 * ends in finishWithResult, which reports to IapManager and closes the activity.
 */
package net.vallara.internal.service.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.view.Window;

import com.android.vending.billing.IInAppBillingService;

import net.vallara.api.iap.Purchase;
import net.vallara.api.error.AppError;
import net.vallara.internal.service.binder.ResultCallback;
import net.vallara.internal.service.binder.ServiceLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseActivity extends Activity
{
    /**
     * Static, so a single worker thread is shared across instances and recreated only when it is
     * missing or has died.
     */
    private static HandlerThread workerThread;

    private PurchaseOrder purchaseRequest;

    private ServiceLog logger;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        logger = new ServiceLog(getClass().getSimpleName());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(0, 0);

        // Must come before any use of purchaseRequest, which attachActivity sets; it is null if no
        // purchase is pending.
        IapManager.getInstance().attachActivity(this);

        final String packageName = getPackageName();
        final String developerPayload = purchaseRequest.getUserInfoJson();

        logger.log("onCreate() purchasing:" + purchaseRequest.sku, "oldSKUs:" + purchaseRequest.skus,
                "developerPayload:", developerPayload);

        // The connector may answer right away from its cached service, or later once the bind
        // completes.
        IapManager.getInstance().getServiceConnector().connect(new ResultCallback<IInAppBillingService>() {
            @Override
            public void onResult(IInAppBillingService result, AppError error)
            {
                logger.log("serviceConnect error?", error);
                if (error != null)
                {
                    finishWithResult(null, "service_unavailable");
                    return;
                }
                if (workerThread == null || !workerThread.isAlive())
                {
                    workerThread = new HandlerThread("GooglePurchaseThread");
                    workerThread.start();
                }
                final IInAppBillingService service = result;
                // The buy-intent request runs on the worker looper rather than on the thread that
                // delivered the service.
                new Handler(workerThread.getLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final String type = purchaseRequest.getTypeName();
                        logger.log("Constructing buy intent:", purchaseRequest.sku);
                        Bundle buyIntentBundle;
                        try
                        {
                            // When old SKUs are set, the replace call asks to swap them for the
                            // new SKU; otherwise a plain buy intent is requested.
                            if (purchaseRequest.skus != null && !purchaseRequest.skus.isEmpty())
                            {
                                buyIntentBundle = service.getBuyIntentToReplaceSkus(5, packageName, purchaseRequest.skus,
                                        purchaseRequest.sku, type, developerPayload);
                            }
                            else
                            {
                                buyIntentBundle = service.getBuyIntent(3, packageName, purchaseRequest.sku, type, developerPayload);
                            }
                            logger.log("buyIntentBundle:", buyIntentBundle.toString());

                            int response = IapUtils.parseResponseCode(buyIntentBundle);
                            // A nonzero response code is turned into an error name and ends the
                            // activity without launching anything.
                            if (response != 0)
                            {
                                final String errName = IapUtils.describeResponseCode(response);
                                logger.log("Unable to buy item, Error response:", errName);
                                finishWithResult(null, errName);
                                return;
                            }

                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            if (pendingIntent == null)
                            {
                                logger.log("pendingIntent is null:", purchaseRequest.sku);
                                finishWithResult(null, "send_intent_failed");
                                return;
                            }
                            final IntentSender intentSender = pendingIntent.getIntentSender();

                            logger.log("Launching buy intent " + intentSender);

                            // 10001 is the request code that onActivityResult checks before
                            // reading the result.
                            startIntentSenderForResult(intentSender, 10001,
                                    new Intent(), 0, 0, 0);
                        }
                        catch (IntentSender.SendIntentException e)
                        {
                            logger.log("SendIntentException while launching purchase flow:", purchaseRequest.sku);
                            finishWithResult(null, "send_intent_failed");
                        }
                        catch (RemoteException e)
                        {
                            logger.log("RemoteException while launching purchase flow:", purchaseRequest.sku);
                            finishWithResult(null, "remote_exception_during_initialization");
                        }
                        catch (Exception e)
                        {
                            // Any other failure, including a null bundle hitting toString above,
                            // ends as unknown_error.
                            logger.log("Exception while launching purchase flow:", purchaseRequest.sku, "err:",
                                    e.getMessage());
                            finishWithResult(null,"unknown_error");
                        }
                    }
                });
            }
        });
    }

    void setPurchaseRequest(PurchaseOrder request)
    {
        this.purchaseRequest = request;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Zero enter and exit animations, as in onCreate, suppress the transition animation.
        overridePendingTransition(0, 0);
        logger.log("onDestroy");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        logger.log("onActivityResult() " + requestCode + "," + resultCode + "," + data);
        // A result for any other request code is reported as request_code_not_match.
        if (requestCode != 10001)
        {
            this.finishWithResult(null, "request_code_not_match");
            return;
        }

        if (data == null)
        {
            logger.log("Null data in IAB activity result.");
            this.finishWithResult(null, "bad_response_received");
            return;
        }

        int responseCode = IapUtils.parseResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        logger.log("onActivityResult() requestCode=" + requestCode + " resultCode=" + resultCode);
        logger.log("Data Extras:" + data.getExtras());
        logger.log("- RESPONSE_CODE:", String.valueOf(responseCode));
        logger.log("- RESPONSE_INAPP_PURCHASE_DATA:", purchaseData);
        logger.log("- RESPONSE_INAPP_SIGNATURE:", dataSignature);
        logger.log("- KEY_ACCOUNT:" + data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT"));
        logger.log("- KEY_LAST_EVENT_ID:" + data.getLongExtra("com.google.android.finsky.analytics.LoggingContext.KEY_LAST_EVENT_ID", 0L));
        logger.log("- KEY_USE_DEFAULT_LOGGER:" + data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_USE_DEFAULT_LOGGER"));
        logger.log("Expected item type: ", purchaseRequest.getTypeName());

        // Both must hold: RESULT_OK with a nonzero response code, or a zero code with any other
        // result code, is reported as a failure.
        if (resultCode == Activity.RESULT_OK && responseCode == 0)
        {
            if (purchaseData == null || dataSignature == null)
            {
                logger.log("BUG: either purchaseData or dataSignature is null.");
                finishWithResult(null, "unknown_error");
                return;
            }

            JSONObject jo;
            try
            {
                jo = new JSONObject(purchaseData);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                finishWithResult(null, "bad_response_received");
                return;
            }

            // The type is taken from the order, not from the response, and the account and
            // last-event-id extras are stored with the purchase.
            Purchase purchase = new Purchase(this.purchaseRequest.getTypeName(), jo, purchaseData, dataSignature,
                    data.getStringExtra("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT"),
                    data.getLongExtra("com.google.android.finsky.analytics.LoggingContext.KEY_LAST_EVENT_ID", 0L));
            finishWithResult(purchase, null);
        }
        else
        {
            String errName = IapUtils.describeResponseCode(responseCode);
            logger.log("Payment failed:", errName);
            finishWithResult(null, errName);
        }
    }

    private void finishWithResult(Purchase data, String error)
    {
        // A null error name means success and becomes a null AppError; finish always follows the
        // report, so every outcome closes the activity.
        AppError appError = error != null ? new AppError(error, null, null) : null;

        IapManager.getInstance().onPurchaseFinished(this.purchaseRequest, data, appError);
        finish();
    }
}
