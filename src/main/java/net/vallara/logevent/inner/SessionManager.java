package net.vallara.logevent.inner;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.vallara.logevent.util.AcbLogger;
import net.vallara.logevent.util.PrefsStore;

//The type Session manager.
public class SessionManager {

    private static final String TAG = "AutopolitSessionMgr";

    //The interface Session start listener.
    public interface SessionStartListener {
        //Called when a new session has started.
        void onSessionStarted();
    }

    //The interface Session end listener.
    public interface SessionEndListener {
        //Called when a session has ended.
        void onSessionEnded();
    }

    private List<SessionStartListener> sessionStartListeners = Collections.synchronizedList(new ArrayList<SessionStartListener>());
    private List<SessionEndListener> sessionEndListeners = Collections.synchronizedList(new ArrayList<SessionEndListener>());


    private String sessionId;
    private long sessionStartTime;
    private long sessionEndTime;
    private long firstSessionTime;

    private float totalUsageSeconds;

    private boolean sessionActive = false;
    private boolean storageInitialized;
    private int activityCounter;
    private Context context;

    //Gets instance.
    public static synchronized SessionManager getInstance() {
        return SessionManager.InstanceHolder.instance;
    }

    private SessionManager() {
    }

    /**
     * This must run before the first activity starts, because initSessionState and
     * saveSessionInfo use context and the restored times.
     */
    void restoreState(Context context) {
        this.context = context;
        firstSessionTime = PrefsStore.getFirstSessionStartTime(context);
        sessionEndTime = PrefsStore.getLastSessionEndTime(context);
        totalUsageSeconds = PrefsStore.getTotalUsageSeconds(context);
    }
    /**
     * A session starts when the activity count goes from 0 to 1. Listeners run while the lock on
     * this object is held.
     */
    synchronized void onActivityStart() {
        AcbLogger.debug(TAG, String.format("onActivityStart()-start thread id = %s", Thread.currentThread().getId()));

        if (activityCounter == 0) {
            // this is the first activity (counter zero) and now in start
            startSession(); // update session stage to start once the first activity in start
        }
        activityCounter++; // update activity count by 1 for every activity in start

        AcbLogger.debug(TAG, String.format("onActivityStart()-end, activityCounter = %d, thread id = %s", activityCounter, Thread.currentThread().getId()));
    }

    synchronized void onActivityStop() {
        AcbLogger.debug(TAG, String.format("onActivityStop()-start, activity counter = %d, thread id = %s", activityCounter, Thread.currentThread().getId()));

        activityCounter--;

        // A stop without a matching start is clamped to zero and ends no session.
        if (activityCounter < 0) {
            activityCounter = 0;
            AcbLogger.error(TAG, "ERROR: activity count < 0 !!!");
        }

        if (activityCounter == 0 && sessionActive) {
            endSession(); // this is the last activity (count zero) and now in stop, update session stage to stop
        }
        AcbLogger.debug(TAG, String.format("onActivityStop()-end, activityCounter = %d, thread id = %s", activityCounter, Thread.currentThread().getId()));

    }

    private void startSession() {
        // A second start while a session is active is ignored, so listeners are not notified
        // twice.
        if (sessionActive) {
            AcbLogger.warn(TAG, String.format("startSession(), duplicated session START!, thread id = %s", Thread.currentThread().getId()));
            return;
        }

        AcbLogger.debug(TAG, String.format("startSession(), start, thread id = %s", Thread.currentThread().getId()));

        sessionActive = true;
        initSessionState();

        AcbLogger.debug(TAG, "startSession(), notify session start");
        // Iterating over a copy lets listeners add listeners during notification without a
        // ConcurrentModificationException.
        List<SessionStartListener> copy = new ArrayList<>(sessionStartListeners);
        for (SessionStartListener listener : copy) {
            listener.onSessionStarted();
        }
        AcbLogger.debug(TAG, String.format("startSession(), stop, thread id = %s", Thread.currentThread().getId()));
    }

    private void endSession() {
        AcbLogger.debug(TAG, String.format("endSession(), start, thread id = %s", Thread.currentThread().getId()));

        activityCounter = 0; // it's the last activity, reset activity count to zero

        saveSessionInfo(); // save session state

        sessionActive = false;

        AcbLogger.debug(TAG, "endSession(), notify session end");
        List<SessionEndListener> copy = new ArrayList<>(sessionEndListeners);
        for (SessionEndListener listener : copy) {
            listener.onSessionEnded();
        }
        AcbLogger.debug(TAG, String.format("endSession(), stop, thread id = %s", Thread.currentThread().getId()));
    }

    String getSessionId() {
        return sessionId;
    }

    void clearSessionId() {
        sessionId = null;
    }

    /**
     * 初始化会话相关状态：会话开始时间、唯一id、会话第一次启动时间
     */
    private void initSessionState() {
        sessionStartTime = System.currentTimeMillis();
        sessionId = UUID.randomUUID().toString();

        // A value of zero or less means no first session has been recorded yet.
        if (firstSessionTime <= 0) {
            // 保留第一次应用启动时间
            firstSessionTime = sessionStartTime;
            PrefsStore.setFirstSessionStartTime(context, sessionStartTime);
        }
    }

    private void saveSessionInfo() {
        // Version info is saved once per process, on the first session end.
        if (!storageInitialized) {
            PrefsStore.saveVersionInfo(context);
            storageInitialized = true;
        }
        sessionEndTime = System.currentTimeMillis();

        // 保持应用最新结束时间
        PrefsStore.setLastSessionEndTime(context, sessionEndTime);

        // 保持总的使用时间
        long timeDiff = sessionEndTime - sessionStartTime;
        // The division is on longs before the float conversion. 2999 ms counts as 2 seconds, and
        // the sub-second remainder of each session is lost.
        float sessionDuration = timeDiff / 1000;
        totalUsageSeconds += sessionDuration;
        PrefsStore.setTotalUsageSeconds(context, totalUsageSeconds);

        AcbLogger.debug(TAG, "saveSessionInfo(), totalUsageMillis: " + totalUsageSeconds + ", sessionDuration:" + sessionDuration);
    }

    void addSessionStartListener(SessionStartListener sessionStartListener) {
        this.sessionStartListeners.add(sessionStartListener);
    }

    void addSessionEndListener(SessionEndListener sessionEndListener) {
        this.sessionEndListeners.add(sessionEndListener);
    }

    private static class InstanceHolder {
        /**
         * The singleton holds the Context given to restoreState for the life of the process.
         */
        @SuppressLint("StaticFieldLeak")
        private static final SessionManager instance = new SessionManager();
    }
}
