/*
 * Drives a consumable purchase from start to finish against a billing service and a receipt
 * server, both defined in the test. It checks that a receipt the server refuses makes the callback
 * report failure with invalid_receipt. The billing service's buy intent reaches PurchaseActivity,
 * and the test answers that activity's intent-sender request with a bought result. The manager
 * then posts the receipt to the verify URL, and the refusal ends the flow. The receipts list keeps
 * each request body for the final checks.
 */
package net.vallara.internal.service.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.norsalix.game.colorfy.AppTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.tormerio.commons.config.ConfigManager;

import net.vallara.api.error.AppError;
import net.vallara.api.iap.types.ProductType;
import net.vallara.api.iap.types.PurchaseCallback;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IapManagerTest {
    /**
     * Created in the test; tearDown stops it only when set, and clears the verify URL either way.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        ConfigManager.setValue(null, "Application", "IAPVerifyURL");
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void purchaseWithAReceiptTheServerRefusesEndsUnpaid() throws Exception {
        // The receipt server: refuses every receipt.
        final List<String> receipts = new ArrayList<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/receipt/verify", exchange -> {
            // The handler runs on the server's threads, so additions to the list are synchronized.
            synchronized (receipts) {
                receipts.add(IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
            }
            // The HTTP status is 200 while the body's meta code is 400 with ReceiptInvalid, so the
            // expected failure has to come from the JSON, not from the status line.
            byte[] body = "{\"meta\":{\"code\":400,\"error_type\":\"ReceiptInvalid\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        ConfigManager.setValue("http://127.0.0.1:" + server.getAddress().getPort() + "/receipt/verify",
                "Application", "IAPVerifyURL");

        // Play's part: its billing service offers a buy screen and consumes what it sold.
        final Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this stub to a bindService call whose intent matches the billing
        // action and package, so IapManager talks to it instead of a real store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"),
                new IInAppBillingService.Stub() {
                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        Bundle buy = new Bundle();
                        buy.putInt("RESPONSE_CODE", 0);
                        // RESPONSE_CODE 0 reports success, and the pending intent is what
                        // PurchaseActivity launches as its buy screen.
                        buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0,
                                new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
                        return buy;
                    }

                    @Override
                    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                        // 0 reports the consume as done.
                        return 0;
                    }
                });

        final List<String> outcome = new ArrayList<>();
        IapManager.initialize(app);
        Activity caller = Robolectric.setupActivity(Activity.class);
        // Each callback adds one entry to outcome; onConsumeFailed adds nothing.
        IapManager.getInstance().purchase(caller, "coins_100", ProductType.CONSUMABLE, new PurchaseCallback() {
            @Override public void onSuccess(AppError error) { outcome.add("success"); }
            @Override public void onFailure(AppError error) { outcome.add("failure " + error.getCode()); }
            @Override public void onCancel() { outcome.add("cancel"); }
            @Override public void onConsumed() { outcome.add("consumed"); }
            @Override public void onConsumeFailed() { }
        });

        final PurchaseActivity purchase = (PurchaseActivity) AppTestSupport.followNextActivity();
        AppTestSupport.waitUntil("the buy screen", () -> shadowOf(purchase).getLastIntentSenderRequest() != null);
        // 10001 is the request code PurchaseActivity used to launch the buy screen, and the result
        // below is delivered with the same code.
        assertEquals(10001, shadowOf(purchase).getLastIntentSenderRequest().requestCode);

        // Play's buy screen answers: bought.
        Intent data = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"packageName\":\"" + app.getPackageName()
                        + "\",\"productId\":\"coins_100\",\"purchaseState\":0,\"purchaseToken\":\"token-1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig");
        // The result carries the purchase JSON for coins_100 with its token, plus a signature; the
        // activity finishes once it has received the result.
        shadowOf(purchase).callOnActivityResult(10001, Activity.RESULT_OK, data);
        assertTrue(purchase.isFinishing());

        AppTestSupport.waitUntil("the outcome", () -> !outcome.isEmpty());
        // failure invalid_receipt, with no success or consumed, shows that the refusal ended the
        // flow before any consume; exactly one receipt reached the server, and it names coins_100.
        assertEquals("[failure invalid_receipt]", outcome.toString());
        assertEquals(1, receipts.size());
        assertEquals("coins_100", new JSONObject(receipts.get(0)).getJSONObject("receipt").getString("product_id"));
    }
}
