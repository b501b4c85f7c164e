package android.ss.com.vboost;

import org.json.JSONObject;

/**
 * Implemented by the app to receive the scheduler's events.
 */
public interface VboostListener {
    /**
     * Gets each event AppLogReporter sends, once RequestScheduler.setListener has been called.
     */
    interface EventListener {
        void onEvent(String eventName, JSONObject params, String secondAppId, String secondAppName, String category);
    }
}
