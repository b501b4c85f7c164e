package android.ss.com.vboost;

import org.json.JSONObject;

/**
 * Implemented by the app to receive the scheduler's events.
 */
public interface VboostListener {
    /**
     * Gets each event AppLogReporter sends, once RequestScheduler.setListener has been called.
     */
    interface a_2 {
        void a(String category, JSONObject extra, String tag, String label, String pkgName);
    }
}
