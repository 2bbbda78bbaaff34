/*
 * Sends one purchase's receipt to a verification server and reports either a VerificationResult or
 * an AppError. verify() captures a Handler on the calling thread, then builds a JSON body on the
 * worker looper. The body is either a short receipt-only one for the detail URL or a fuller one
 * with account, event and user info for the base URL. sendRequest then parses the reply's
 * meta.code and its success or error type. Every outcome that reaches deliver is posted back to
 * the thread that called verify.
 */
package net.vallara.internal.service.iap;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import com.tormerio.commons.config.ConfigManager;

import net.vallara.api.error.AppError;
import net.vallara.api.iap.Purchase;
import net.vallara.internal.service.ServiceEnvironment;
import net.vallara.internal.service.binder.ResultCallback;
import net.vallara.internal.service.binder.ServiceLog;
import net.vallara.internal.service.binder.TextUtil;
import net.vallara.internal.service.http.HttpConnection;
import net.vallara.internal.service.http.HttpRequest;
import net.vallara.internal.service.http.RequestStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部使用. 在 worker 线程发送一次收据验证请求。一个 ReceiptVerifier 仅验证一个商品。
 */
final class ReceiptVerifier {

    /** 验证结果。
     * <p>{@link #valid} 该收据是否有效。
     * <p>{@link #activeTime} 服务端返回的时间。
     * <p>{@link #extra} 服务端返回的完整 json。
     */
    static class VerificationResult {
        final boolean valid;
        final long activeTime;
        final JSONObject extra;
        private VerificationResult(boolean valid, long activeTime, JSONObject extra) {
            this.valid = valid;
            this.activeTime = activeTime;
            this.extra = extra;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + "(valid=" + valid + ",on=" + activeTime + ",extra=" + extra + ")";
        }
    }

    private static String getVerifyUrl() {
        // A true test flag selects the fixed test URL; otherwise ConfigManager is asked with the
        // Application and IAPVerifyURL keys and a fixed production URL.
        if (TextUtil.isTrue(ServiceEnvironment.getTestFlag()))
        {
            return "http://test-service.iap-backend.example/receipt/verify";
        }else {
            return ConfigManager.getString("https://service.iap-backend.example/receipt/verify", "Application", "IAPVerifyURL");
        }
    }

    private static String getVerifyDetailUrl() {
        // Example: a base ending in /receipt/verify gives /receipt/verify_detail.
        return getVerifyUrl() + "_detail";
    }

    private final Context context;
    private final Purchase purchase;
    private ResultCallback<VerificationResult> callback;
    private final ServiceLog logger;
    /**
     * Set in verify() on the calling thread; deliver posts through it, so verify must run first
     * and on a Looper thread.
     */
    private Handler handler;

    ReceiptVerifier(Context context, Purchase purchase,final ResultCallback<VerificationResult> callback) {
        this.context = context;
        this.purchase = purchase;
        this.callback = callback;
        logger = new ServiceLog(context, this.getClass().getSimpleName());
    }

    void verify(final boolean detail) {
        handler = new Handler();
        Handler h = new Handler(IapUtils.getWorkerLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                // True sends the receipt-only request to the _detail URL through postVerify; false
                // sends the fuller request to the base URL through postVerifyDetail.
                if (detail == true) {
                    postVerify();
                } else {
                    postVerifyDetail();
                }
            }
        });
    }

    /**
     * 向详情验证接口发送请求，只带收据信息。
     */
    private void postVerify() {
        Map<String, String> receipt = new HashMap<>();
        receipt.put("receipt_data", purchase.getOriginalJson());
        receipt.put("product_id", purchase.getSku());
        receipt.put("receipt_signature", purchase.getSignature());

        JSONObject sendingJson = new JSONObject();
        try {
            sendingJson.put("platform", "Android");
            sendingJson.put("source", "google");
            // The receipt nests under receipt with data, SKU and signature, and platform and
            // source are fixed to Android and google.
            sendingJson.put("receipt", new JSONObject(receipt));
            sendingJson.put("bundle_id", context.getPackageName());
        } catch (JSONException e) {
            // A JSON error is only logged, and the request is still sent with whatever fields were
            // added.
            logger.log("err:" + e.getMessage());
        }
        String verifyUrl = getVerifyDetailUrl();
        sendRequest(verifyUrl, sendingJson);
    }

    /**
     * 向验证接口发送请求，附带账号、事件和用户信息。
     */
    private void postVerifyDetail() {
        // Uses the same receipt fields as postVerify, plus the account and event id stored with
        // the purchase.
        Map<String, String> receipt = new HashMap<>();
        receipt.put("receipt_data", purchase.getOriginalJson());
        receipt.put("product_id", purchase.getSku());
        receipt.put("receipt_signature", purchase.getSignature());

        JSONObject receiptJson = new JSONObject(receipt);

        JSONObject sendingJson = new JSONObject();
        try {
            sendingJson.put("device_id", "");
            sendingJson.put("google_account", purchase.getGoogleAccount());
            sendingJson.put("google_event_id", purchase.getGoogleEventId());
            sendingJson.put("platform", "Android");
            sendingJson.put("source", "google");
            sendingJson.put("receipt", receiptJson);
            sendingJson.put("bundle_id", context.getPackageName());
            // user_info is added only when the purchase carries it.
            if (purchase.getUserInfo() != null) {
                sendingJson.put("user_info", purchase.getUserInfo());
            }
        } catch (JSONException e) {
            logger.log("err:" + e.getMessage());
        }
        String verifyUrl = getVerifyUrl();
        sendRequest(verifyUrl, sendingJson);
    }

    private void sendRequest(String baseUrl, JSONObject jsonObject) {
        logger.log("connecting with", baseUrl, "(", jsonObject, ") sku:", purchase.getSku(), Thread.currentThread().getName());
        HttpRequest request = new HttpRequest(baseUrl, HttpConnection.HttpMethod.POST, jsonObject);
        request.execute();
        // The phase is checked right after execute(), on the worker thread; Finished parses the
        // body, and Failed reports the request's error.
        if (request.getPhase() == RequestStatus.RequestPhase.Finished) {
            JSONObject object = request.getResponseJson();
            if (object == null) {
                failWith("bad_response_received", request.getUrl() + " Server Response Json is null", null);
                return;
            }
            logger.log("connection succeeded, body:", object.toString());
            JSONObject meta;
            int code;
            try {
                // A reply without a meta object holding an integer code is a bad_response_received
                // error that carries the body.
                meta = object.getJSONObject("meta");
                code = meta.getInt("code");
            } catch (JSONException exception) {
                String error = request.getUrl() + "Server Response Json exception:" + exception.getMessage();
                failWith("bad_response_received", error, object);
                return;
            }
            logger.log("meta code:", String.valueOf(code));
            // Example: meta {code:200, success_type:"NeedRetry"} fails with bad_response_received,
            // while any other 200 gives valid=true with the request's response time.
            if (code == 200) {
                String type = meta.optString("success_type");
                logger.log("response:", type);
                if ("NeedRetry".equalsIgnoreCase(type)) {
                    failWith("bad_response_received", type, object);
                } else {
                    VerificationResult result = new VerificationResult(true, request.getResponseTime(), object);
                    deliver(result, null);
                }
            } else if (code == 400) {
                String errorMessage = meta.optString("error_type");
                if ("ParameterError".equalsIgnoreCase(errorMessage)) {
                    failWith("developer_error", errorMessage, object);
                } else if ("ReceiptInvalid".equalsIgnoreCase(errorMessage)) {
                    VerificationResult verificationResult = new VerificationResult(false, 0L, object);
                    deliver(verificationResult, null);
                } else {
                    String m = "meta=400 Server Response Error:" + errorMessage;
                    failWith("bad_response_received", m, object);
                }
            } else if (code == 500) {
                failWith("bad_response_received", "meta=500 Server Internal error", object);
            }
        } else if (request.getPhase() == RequestStatus.RequestPhase.Failed) {
            AppError error = request.getError();
            logger.log("connection failed: " + error);
            // When the request has no AppError, one is built from its error message.
            if (error == null) {
                error = new AppError("bad_response_received", request.getErrorMessage(), null);
            }
            deliver(null, error);
        }
    }

    /**
     * Attaches the parsed reply under the response extra when one is present, so callers can
     * inspect it.
     */
    private void failWith(String code, String message, Object response) {
        AppError error = new AppError(code, message);
        if (response != null) {
            error.putExtra("response", response);
        }
        deliver(null, error);
    }

    private void deliver(final VerificationResult result, final AppError error) {
        // A null callback drops the result.
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, error);
            }
        });
    }

}
