/*
 * Forwards analytics events to one pluggable EventSender sink, stamping each payload with an SDK
 * version string and a second app id and name. reportEventJson parses a JSON string and hands the
 * result to reportEvent. With no sink set, every event is dropped without logging. When
 * reportToBusiness is true, each event goes to the sink twice: first before the second app fields
 * are added, then again after they are added.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogReporter {
    public static final String APP_ID_CN = "APP_ID_PLACEHOLDER";
    public static final String APP_ID_OVERSEA = "OVERSEA_APP_ID_PLACEHOLDER";
    public static final String APP_NAME_CN = "vboost";
    public static final String APP_NAME_OVERSEA = "vboost_oversea";
    public static final String BEHAVIOR_CATEGORY = "behavior";
    public static final String EVENT_ACTIVE = "vboost_event_active";
    public static final String EVENT_LAUNCH = "vboost_event_launch";
    public static final String KEY_RESULT_CODE = "resultCode";
    public static final String KEY_RESULT_INFO = "resultInfo";
    public static final String KEY_SECOND_APP_ID = "second_appid";
    public static final String KEY_SECOND_APP_NAME = "second_appname";
    public static final String PERFORMANCE_CATEGORY = "performance";
    public static final String TAG = "ApplogUtils";
    /**
     * Static, so one setting applies to every caller in the process; changed through
     * setReportToBusiness.
     */
    public static boolean reportToBusiness = false;
    /**
     * Null until setSink is called; reportEvent does nothing while it is null.
     */
    public static EventSender sink;

    public interface EventSender {
        void report(@NonNull String eventName, @Nullable JSONObject params, @Nullable String secondAppId, @Nullable String secondAppName, @NonNull String category);
    }

    public static void setSink(EventSender eventSender) {
        sink = eventSender;
    }

    public static boolean isSinkSet() {
        return sink != null;
    }

    /**
     * Null or malformed input is passed on as null (malformed input is logged), which reportEvent
     * replaces with an empty object.
     */
    public static void reportEventJson(@NonNull String eventName, @Nullable String eventData, @NonNull String category) {
        JSONObject jsonObject = null;
        try {
            jsonObject = eventData == null ? null : new JSONObject(eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportEvent(eventName, jsonObject, category);
    }

    public static void reportEvent(@NonNull String eventName, @Nullable JSONObject eventData, @NonNull String category) {
        if (sink != null) {
            String sdkVer = "2.0.0.8.d-rc.30-d";
            // A null here comes either from the caller or from reportEventJson after a parse
            // failure, so the event still goes out with at least the SDK version.
            if (eventData == null) {
                eventData = new JSONObject();
            }
            try {
                // put replaces any sdkVersion value the caller already set.
                eventData.put("sdkVersion", sdkVer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This report goes out before the second app keys are put below.
            if (reportToBusiness) {
                sink.report(eventName, eventData, null, null, category);
            }
            // These two keys overwrite any same-named keys the caller supplied.
            try {
                eventData.put(KEY_SECOND_APP_ID, APP_ID_CN);
                eventData.put(KEY_SECOND_APP_NAME, APP_NAME_CN);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VLog.debug(TAG, "onInternalEventV3 " + eventName + ": " + eventData);
            sink.report(eventName, eventData, APP_ID_CN, APP_NAME_CN, category);
        }
    }

    public static void setReportToBusiness(boolean report) {
        VLog.info(TAG, "setReportToBusiness " + report);
        reportToBusiness = report;
    }
}
