/*
 * Records analytics events, keeps them in an EventDatabase and uploads them in batches.
 * enqueueEvent builds each event's JSON and sends it to a private handler thread, which runs the
 * inserts, the flush scheduling and the uploads in order. Session start and end listeners,
 * registered once on SessionManager, post session events through the shared BackgroundHandler.
 * initialize must run before anything else, because it sets the context, database and handler that
 * every other path uses. An upload waits for a stored GDPR consent value and for a network
 * connection, and its rows are deleted only on server meta code 200 or on a failure code from 201
 * to 299.
 */
package net.vallara.logevent.inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import net.vallara.logevent.EventLogger.EndpointConfig;
import net.vallara.logevent.db.EventDatabase;
import net.vallara.logevent.db.EventRecord;
import net.vallara.logevent.http.HttpConstants.HttpMethod;
import net.vallara.logevent.http.HttpRequest;
import net.vallara.logevent.http.HttpResponse;
import net.vallara.logevent.util.AcbLogger;
import net.vallara.logevent.util.AppInfoUtil;
import net.vallara.logevent.util.DebugChecker;
import net.vallara.logevent.util.ErrorDetails;
import net.vallara.logevent.util.JsonUtils;
import net.vallara.logevent.util.NoOpReporter;
import net.vallara.logevent.util.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

class EventManager {

    /**
     * Message codes for the handler thread: the insert message carries the wrapped event
     * JsonObject, and the flush and send messages carry the upload reason string.
     */
    private static final int HANDLE_INSERT_EVENT = 1;
    private static final int HANDLE_EVENT_FLUSH_TO_SERVER = 2;
    private static final int HANDLE_EVENT_SEND_TO_SERVER = 3;
    private static final int HANDLE_COUNTRY_DETECTION = 4;

    private EventDatabase database;
    private BroadcastReceiver connectivityReceiver;
    private Handler handler;
    private Context context;
    /**
     * Each flush trigger first removes any pending flush, so triggers that arrive within this 200
     * ms window collapse into one upload carrying the latest reason.
     */
    private final long flushDelayMillis = 200;
    /**
     * Incremented once for each batch the server accepts with meta code 200, and read only for
     * logging.
     */
    int uploadSuccessCount;
    /**
     * Keeps repeated initialize calls from registering a second start or end listener on
     * SessionManager.
     */
    private boolean sessionListenersAdded;

    private EventManager() {
        database = null;
        connectivityReceiver = null;
        uploadSuccessCount = 0;
    }

    /**
     * The holder class creates the single instance on the first call.
     */
    public static EventManager getInstance() {
        return EventManager.InstanceHolder.instance;
    }

    /**
     * Each call closes and reopens the database but keeps the existing handler thread. Country
     * detection is queued before any insert from this call can reach that thread.
     */
    void initialize() {
        context = AppContext.getContext();
        if (database != null) {
            database.close();
        }
        database = new EventDatabase(context);

        startHandlerThread();
        handler.sendEmptyMessage(HANDLE_COUNTRY_DETECTION);

        // The listeners read the context field when they fire, not when they are registered, so a
        // later initialize call changes the context they use.
        if (sessionListenersAdded) {
            return;
        }
        sessionListenersAdded = true;
        SessionManager.getInstance().addSessionStartListener(new SessionManager.SessionStartListener() {
            @Override
            public void onSessionStarted() {
                onSessionStart(context);
            }
        });

        SessionManager.getInstance().addSessionEndListener(new SessionManager.SessionEndListener() {
            @Override
            public void onSessionEnded() {
                onSessionEnd(context);
            }
        });
    }

    private void onSessionStart(final Context context) {
        // The start time is stored before session_start is posted.
        PrefsStore.setSessionStartTime(context, System.currentTimeMillis());
        logSessionStart(context);
    }

    private void onSessionEnd(final Context context) {
        logSessionEnd(context);
    }

    /**
     * Posts session_start with no value. The debug lines run only in the China-region case, and
     * only when a consent value is stored.
     */
    public void logSessionStart(final Context context) {
        postEvent(context, "session_start", null);
        if (DebugChecker.isChinaRegion(context)&& PrefsStore.getGdprConsent(context)!=null){
            AcbLogger.debug("Autopilot-GDPR","result - " + PrefsStore.getGdprConsent(context));
            AcbLogger.debug("Autopilot-GDPR","country - " + CountryDetector.getInstance().getCountryCode());
        }
    }

    public void logSessionEnd(final Context context) {
        // The division happens on longs before the cast, so milliseconds are cut to whole seconds:
        // 2,999 ms becomes 2.0, which is sent as the event value.
        final double duration = (double) (PrefsStore.getSessionElapsedMillis(context) / 1000L);
        postEvent(context, "session_end", duration);
        if (DebugChecker.isChinaRegion(context)&& PrefsStore.getGdprConsent(context)!=null){
            AcbLogger.debug("Autopilot-GDPR","result - " + PrefsStore.getGdprConsent(context));
            AcbLogger.debug("Autopilot-GDPR","country - " + CountryDetector.getInstance().getCountryCode());
        }
    }

    /**
     * Moves work to the shared BackgroundHandler thread. That thread builds the event and then
     * sends it to this class's own handler, which needs initialize to have run.
     */
    public void postEvent(final Context context, final String eventName, final Double value) {
        if (BackgroundHandler.getHandler() == null) {
            return;
        }
        BackgroundHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // With no ad meta, event meta or custom args, ad_segment_id is the only thing that
                // can end up in event_meta.
                enqueueEvent(eventName, value, null, null, null);
            }
        });
    }

    /**
     * Runs once; later calls return early. One thread handles inserts, flush scheduling, the
     * offline wait and batch dispatch, so these steps happen strictly in order.
     */
    private void startHandlerThread() {
        if (handler != null) {
            return;
        }
        HandlerThread handlerThread = new HandlerThread("APTridentThread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLE_INSERT_EVENT:
                        // The name is read outside the try, so the name-based flush check below
                        // still runs when the insert throws.
                        String eventName = ((JsonObject) msg.obj)
                                .getAsJsonObject("event").get("name").getAsString();
                        try {
                            // Leftover rows from earlier sessions trigger a flush. The count is
                            // taken before the insert, so a session_start into an empty table does
                            // not flush, but a scheduled flush also picks up the session_start
                            // row.
                            if (eventName.equals("session_start")) {
                                final int totalCount = database.getAllRecords().size();
                                if (totalCount > 0) {
                                    // flush db to server
                                    handler.removeMessages(HANDLE_EVENT_FLUSH_TO_SERVER);
                                    handler.sendMessageDelayed(handler.obtainMessage(
                                            HANDLE_EVENT_FLUSH_TO_SERVER, eventName), flushDelayMillis);
                                }
                            }

                            database.insert((JsonObject) msg.obj);

                            final int count = database.count();
                            // At 600 or more rows, each further insert reschedules the storage_600
                            // flush until an upload deletes rows.
                            if (count >= 600) {
                                // flush db to server
                                handler.removeMessages(HANDLE_EVENT_FLUSH_TO_SERVER);
                                handler.sendMessageDelayed(handler.obtainMessage(
                                        HANDLE_EVENT_FLUSH_TO_SERVER, "storage_600"), flushDelayMillis);
                            }

                            AcbLogger.logWithLocation("Trident insert to db jsonObj " + ((JsonObject) msg.obj).toString());
                        } catch (Exception e) {
                            AcbLogger.errorMessage("Trident insert to db" + e.getMessage());
                        }
                        // These names schedule a flush even when the insert failed, and they
                        // replace a flush already scheduled above, so the event name becomes the
                        // reason.
                        if (eventName.equals("session_end") || eventName.equals("ad_click")||eventName.equals("set_gdpr")) {
                            // flush db to server
                            handler.removeMessages(HANDLE_EVENT_FLUSH_TO_SERVER);
                            handler.sendMessageDelayed(handler.obtainMessage(
                                    HANDLE_EVENT_FLUSH_TO_SERVER, eventName), flushDelayMillis);
                        }
                        break;

                    // A flush with no stored consent value is dropped and not retried; the next
                    // trigger has to schedule it again.
                    case HANDLE_EVENT_FLUSH_TO_SERVER:
                        // no GDPR consent state yet, skip upload
                        if (PrefsStore.getGdprConsent(context) == null)
                            return false;

                        String s = (String) msg.obj;
                        // While offline, only the first flush registers a CONNECTIVITY_CHANGE
                        // receiver, which keeps that flush's reason. Later offline flushes are
                        // dropped while the receiver stays registered.
                        if (!DebugChecker.isNetworkConnected(context)) {
                            if (connectivityReceiver == null) {

                                final String source = (String) msg.obj;
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                                connectivityReceiver = new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        AcbLogger.logWithLocation("broadcastReceiver--------->:" + intent.getAction());
                                        switch (intent.getAction()) {
                                            case "android.net.conn.CONNECTIVITY_CHANGE":
                                                // On reconnect the receiver unregisters itself and
                                                // clears the field, so a later offline flush can
                                                // register again. It then queues a send carrying the
                                                // saved reason.
                                                boolean connected = DebugChecker.isNetworkConnected(context);
                                                if (connected) {
                                                    AcbLogger.logWithLocation("unregisterReceiver--------->");
                                                    try {
                                                        context.unregisterReceiver(connectivityReceiver);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    connectivityReceiver = null;
                                                    handler.sendMessage(handler.obtainMessage(HANDLE_EVENT_SEND_TO_SERVER, source));
                                                }
                                                break;
                                        }
                                    }
                                };

                                AcbLogger.logWithLocation("registerReceiver--------->");
                                // Registered on the stored context field rather than on a context
                                // passed in.
                                EventManager.this.context.registerReceiver(connectivityReceiver, intentFilter);
                            }
                            break;
                        } else
                            uploadEvents(s);
                        break;

                    // A reconnect becomes a flush only if no flush is queued already, so a pending
                    // trigger keeps its own reason and delay.
                    case HANDLE_EVENT_SEND_TO_SERVER:
                        if (!handler.hasMessages(HANDLE_EVENT_FLUSH_TO_SERVER))
                            handler.sendMessage(handler.obtainMessage(HANDLE_EVENT_FLUSH_TO_SERVER, msg.obj));
                        break;
                    case HANDLE_COUNTRY_DETECTION:
                        CountryDetector.getInstance().init(context);
                        break;
                }
                // Returning false lets the plain Handler's own handleMessage run as well, and that
                // method does nothing here.
                return false;
            }
        });
    }

    /**
     * Builds the event on the calling thread and hands only the insert to the handler thread.
     * handler and context must already be set by initialize.
     */
    void enqueueEvent(String eventName, Double value,
                      JsonObject adMeta, JsonObject eventMeta, JsonObject userDefinedArgs) {
        final JsonObject eventObj = new JsonObject();

        eventObj.addProperty("id", UUID.randomUUID().toString());
        if (value != null) {
            eventObj.addProperty("value", value);
        }

        long curTIme = System.currentTimeMillis();
        eventObj.addProperty("event_timestamp", curTIme);
        Date date = new Date();
        // The date is written in the device's default time zone, next to the epoch milliseconds in
        // event_timestamp.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
        String DateTime = simpleDateFormat.format(date);
        eventObj.addProperty("event_time", DateTime);
        String sessionId = SessionManager.getInstance().getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            eventObj.addProperty("session_id", sessionId);

            // Events logged after session_end and before the next session start carry no
            // session_id.
            if (TextUtils.equals(eventName, "session_end")) {
                // 在调用session end之时清空session id（每次session start时又会生成新的id）
                SessionManager.getInstance().clearSessionId();
            }
        }
        // Custom args are added after the built-in fields and replace keys with the same name, so
        // an arg called id or name overwrites the values set above.
        eventObj.addProperty("name", eventName);

        if (userDefinedArgs != null && userDefinedArgs.size() > 0) {
            // Each value goes through getAsString, so numbers and booleans are stored as strings,
            // and a JsonObject value throws out of this method.
            for (Map.Entry<String, JsonElement> entry : userDefinedArgs.entrySet()) {
                eventObj.addProperty(entry.getKey(), entry.getValue().getAsString());
            }
        }

        if (adMeta != null && adMeta.size() > 0) {
            eventObj.add("ad_meta", adMeta);
        }

        // A caller's eventMeta is changed in place when ad_segment_id is added, and event_meta is
        // left out when it stays empty.
        if (eventMeta == null) {
            eventMeta = new JsonObject();
        }
        String adPlacement = PrefsStore.getAdSegmentId(context);
        if (!TextUtils.isEmpty(adPlacement)) {
            eventMeta.addProperty("ad_segment_id", adPlacement);
        }
        if (eventMeta.size() > 0) {
            eventObj.add("event_meta", eventMeta);
        }

        JsonObject jsonObj = new JsonObject();
        jsonObj.add("event", eventObj);
        AcbLogger.logWithLocation("log event json: " + jsonObj.toString());
        // the database insert runs on the handler thread
        handler.sendMessage(handler.obtainMessage(HANDLE_INSERT_EVENT, jsonObj));
    }

    /**
     * Fetches the stored rows and sends them in groups of 60, each as its own request with the
     * same reason. For example, 130 rows give requests of 60, 60 and 10.
     */
    private void uploadEvents(String message) {
        List<EventRecord> records = database.fetchRecords(0, "");
        if (records.size() == 0) {
            return;
        }

        List<EventRecord> requestRecords = new ArrayList<>();

        // 分多个请求上传
        for (EventRecord record : records) {
            requestRecords.add(record);

            if (requestRecords.size() >= 60) {
                uploadBatch(requestRecords, "", message);
                requestRecords = new ArrayList<>();
            }
        }
        if (requestRecords.size() > 0) {
            uploadBatch(requestRecords, "", message);
        }
    }

    /**
     * An empty url makes getUploadUrl pick the regional endpoint. If the payload fails to build or
     * the url is empty, the batch is not sent and its rows stay stored.
     */
    private void uploadBatch(final List<EventRecord> records, String url, final String message) {
        JsonObject json;
        try {
            json = buildUploadPayload();
        } catch (Exception e) {
            AcbLogger.logWithLocation("EventMgr.err:" + e.getMessage());
            return;
        }

        url = getUploadUrl(url);
        if (TextUtils.isEmpty(url)) {
            AcbLogger.logWithLocation("getRemoteUploadUrl is Empty:" + url);
            return;
        }

        // A row whose JSON does not parse is left out of the request but stays in records, so it
        // is deleted with the batch when the upload succeeds.
        JsonArray events = new JsonArray();
        for (EventRecord record : records) {
            try {
                JsonObject eventObj = new JsonParser().parse(record.eventJson).getAsJsonObject();
                eventObj.addProperty("count_id", Long.valueOf(record.countId));
                events.add(eventObj);
            } catch (JsonSyntaxException ex) {
                // ignore
            }
        }
        json.add("events", events);
        json.addProperty("request_reason", message);
        // Counts the parsed events, which can be fewer than the rows in the batch.
        json.addProperty("request_event_count", events.size());
        // Sends the counter's current value, then increments it before the request starts, so
        // every attempt gets a new number whatever its outcome.
        json.addProperty("request_count_id", PrefsStore.getRequestCount(context));
        json.addProperty("user_segment", PrefsStore.getUserSegment(context));

        PrefsStore.incrementRequestCount(context);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AcbLogger.debug("Trident-Upload", "Upload Json:" + JsonUtils.formatJson(json.toString()));

        HttpRequest request = new HttpRequest(url, HttpMethod.POST, jsonObject);
        // The header name and value depend on the region, in the same way as the endpoint in
        // getUploadUrl.
        if (DebugChecker.isChinaRegion(context)) {
            request.addHeader("x5UJ~fb}3_Dma>l B]YB/?'1As[\"E<I!", "1");
        } else {
            request.addHeader(",0F+K4(62qn}W;f9P,q(:BO|{DLSUjf[", "K9158960");
        }

        request.setCallback(new HttpResponse.HttpResponseCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                final int code = response.getStatusCode();
                AcbLogger.logWithLocation("connect success");
                try {
                    // Rows are deleted only when the HTTP call succeeds and meta.code is 200. A
                    // body with no meta or no code neither deletes rows nor calls onUploadFailed.
                    if (response.isSuccessful()) {
                        final String body = response.getBody();
                        JsonObject bodyJson = new JsonParser().parse(body).getAsJsonObject();
                        JsonObject meta = bodyJson.getAsJsonObject("meta");
                        if(meta!=null && meta.has("code")){
                            if (meta.get("code").getAsInt() == 200) {
                                AcbLogger.logWithLocation("ApTrident-Submit return bodyJson:" + JsonUtils.toJsonString(bodyJson));
                                AcbLogger.debug("ApTrident-METACODE return bodyJson:", "metacode 200: "+uploadSuccessCount);
                                uploadSuccessCount+=1;
                                // 删除database中对应的数据
                                database.delete(records);
                                for (EventRecord record : records) {
                                    AcbLogger.debug("ApTrident-Submit", "success - " + record.eventJson);
                                }
                            } else {
                                onUploadFailed(new ErrorDetails(code, meta.toString()), records, message);
                            }
                        }
                    } else {
                        onUploadFailed(new ErrorDetails(code, response.getErrorMessage()), records, message);
                    }
                } catch (Exception e) {
                    // Parse errors, such as a body that is not a JSON object, are reported with
                    // the HTTP status code.
                    onUploadFailed(new ErrorDetails(code, e.getMessage()), records, message);
                }
            }

            @Override
            public void onFailure(HttpResponse response, ErrorDetails e) {
                onUploadFailed(e, records, message);
            }
        });
        request.start();
    }

    /**
     * Only codes 201 to 299 delete the rows: 204 deletes them, while 500 keeps them. A 200 that
     * reaches this method, from a meta code other than 200 or from a parse error, also keeps them
     * for the next flush.
     */
    private void onUploadFailed(ErrorDetails errorDetails, List<EventRecord> records, String message) {
        if (errorDetails.getCode() > 200 && errorDetails.getCode() < 300) {
            // a 2xx status other than 200 drops the records
            database.delete(records);
        }

        AcbLogger.debug("ApTrident-Submit", "failed - " + errorDetails);
    }

    /**
     * device_id and customer_user_id are sent only when the stored consent is true. gdpr_status is
     * sent whenever a consent value is stored, whether true or false.
     */
    private JsonObject buildUploadPayload() {
        String deviceId = PrefsStore.getInstallationUuid(context);

        JsonObject json = new JsonObject();
        Boolean gdprConsent = PrefsStore.getGdprConsent(context);
        if ( gdprConsent != null && gdprConsent) {
            json.addProperty("device_id", deviceId);
            String userId = PrefsStore.getCustomerUserId(context);
            if (!TextUtils.isEmpty(userId)) {
                json.addProperty("customer_user_id", userId);
            }
        }

        NoOpReporter.report(context, json);

        if(gdprConsent != null )
            json.addProperty("gdpr_status",gdprConsent);

        json.addProperty("sdk_version", AppInfoUtil.getSdkVersion(context));

        JsonObject audience = new JsonObject();
        audience.addProperty("bundle_id", context.getPackageName());
        audience.addProperty("platform", "android");
        audience.addProperty("region", sanitizeValue(CountryDetector.getInstance().getCountryCode()));
        audience.addProperty("os_version", sanitizeValue(Build.VERSION.RELEASE));
        audience.addProperty("app_version", AppInfoUtil.getAppVersion(context));
        audience.addProperty("device_type", "Phone");
        audience.addProperty("device_brand", sanitizeValue(Build.BRAND));
        audience.addProperty("device_model", sanitizeValue(Build.MODEL));
        audience.addProperty("language", Locale.getDefault().toString());
        audience.addProperty("network_type", DebugChecker.getNetworkType(context));
        // The raw offset in seconds, without daylight saving: UTC+8 gives 28800.
        audience.addProperty("time_zone", TimeZone.getDefault().getRawOffset()/1000);
        json.add("audience", audience);
        json.addProperty("request_timestamp", System.currentTimeMillis());
        return json;
    }

    /**
     * A non-empty url is returned unchanged. An empty one is built from EndpointConfig as a
     * region-specific base plus the shared submit path.
     */
    private String getUploadUrl(String url) {
        if (!TextUtils.equals(url, "")) {
            return url;
        }

        String baseUrl = "";
        if (DebugChecker.isChinaRegion(context)) {
            baseUrl = EndpointConfig.getInstance(context).getUploadUrl();
            baseUrl += EndpointConfig.getInstance(context).getSubmitPath();
        } else {
            baseUrl = EndpointConfig.getInstance(context).getBaseUrl();
            baseUrl += EndpointConfig.getInstance(context).getSubmitPath();
        }
        return baseUrl;
    }

    /**
     * Null and empty become "". The lower-cased input is wrapped in commas and looked up in the
     * list, so "Unknown" becomes "" while "unknown-x" is kept.
     */
    private String sanitizeValue(String input) {
        if (TextUtils.isEmpty(input)) {
            input = "";
        } else {
            // placeholder values are sent as empty
            if (",null,others,unknown,none,".contains("," + input.toLowerCase() + ",")) {
                input = "";
            }
        }
        return input;
    }

    /**
     * The JVM initializes this class on the first getInstance call, and class initialization
     * builds the instance exactly once, even when threads race.
     */
    private static class InstanceHolder {
        private static final EventManager instance = new EventManager();
    }
}
