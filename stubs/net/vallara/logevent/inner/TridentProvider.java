package net.vallara.logevent.inner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.vallara.logevent.util.PrefsStore;

/**
 * Stand-in for the event logger's content provider (both the logevent and the trident
 * TridentProvider), through which EventLogger and the ads' AdEventLogger reach the event engine:
 * activity starts and stops drive SessionManager, events go to EventManager's store and upload,
 * and the consent and ids go to PrefsStore. Its authority is "&lt;package&gt;.trident".
 */
public class TridentProvider extends ContentProvider {
    private boolean engineStarted;

    /** Where activity starts and stops are sent. */
    public static Uri getProviderUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".trident/lifecycle");
    }

    /** Where events, the consent and the ids are sent. */
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".trident/call");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The engine needs AppContext, which EventLogger.init sets before any call comes. */
    private synchronized void startEngine() {
        if (!engineStarted) {
            engineStarted = true;
            SessionManager.getInstance().restoreState(AppContext.getContext());
            EventManager.getInstance().initialize();
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        startEngine();
        Context context = AppContext.getContext();
        switch (method) {
            case "CALL_ON_ACTIVITY_START":
                SessionManager.getInstance().onActivityStart();
                break;
            case "CALL_ON_ACTIVITY_STOP":
                SessionManager.getInstance().onActivityStop();
                break;
            case "CALL_LOG_EVENT":
                EventManager.getInstance().enqueueEvent(extras.getString("EXTRA_KEY_EVENT_NAME"), null,
                        json(extras, "EXTRA_KEY_AD_META"), json(extras, "EXTRA_KEY_EVENT_META"), json(extras, "EXTRA_KEY_EXTRA_JSON"));
                break;
            case "CALL_SET_GDPR":
                PrefsStore.setGdprConsent(context, extras.getBoolean("EXTRA_KEY_GDPR_STATE_VALUE"));
                // EventManager uploads what is stored when it sees this event.
                EventManager.getInstance().enqueueEvent("set_gdpr", null, null, null, null);
                break;
            case "CALL_SET_CUSTOMER_USERID":
                PrefsStore.setCustomerUserId(context, extras.getString("EXTRA_KEY_CUSTOMER_USERID_VALUE"));
                break;
            case "CALL_SET_AD_SEGMENT_ID":
                PrefsStore.setAdSegmentId(context, extras.getString("EXTRA_KEY_AD_SEGMENT_ID_VALUE"));
                break;
        }
        return null;
    }

    private static JsonObject json(Bundle extras, String key) {
        String text = extras.getString(key);
        return text == null ? null : new JsonParser().parse(text).getAsJsonObject();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
