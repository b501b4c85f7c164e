package perf.provider;

import app.boost.request.Request;
import app.util.VLog;

/**
 * Ends a boost at the provider when the scheduler's timer for it fires.
 */
public class TimeoutMonitor {
    private static final String TAG = "TimeoutMonitor";
    private static final TimeoutMonitor INSTANCE = new TimeoutMonitor();

    public static TimeoutMonitor getInstance() {
        return INSTANCE;
    }

    public void onTimeout(Request request) {
        VLog.debug(TAG, "timeout " + request.type);
        ProviderRegistry.getInstance().cancel(request);
    }
}
