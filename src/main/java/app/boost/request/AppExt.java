package app.boost.request;

import app.util.VLog;
import perf.provider.ProviderRegistry;

/**
 * Hands DIRECT requests to the provider on the calling thread.
 */
public class AppExt {
    private static final String TAG = "AppExt";

    /**
     * An active request is ended at the provider and cleared from the scheduler; any other is
     * begun. Returns the provider's answer, e.g. the ThumbnailSource for THUMB_FETCH.
     */
    public static Object handle(Request request) {
        if (request.active) {
            VLog.debug(TAG, "end direct request " + request.type);
            Object result = ProviderRegistry.getInstance().cancel(request);
            RequestScheduler.getInstance().completeDirectRequest(request);
            return result;
        }
        VLog.debug(TAG, "begin direct request " + request.type);
        return ProviderRegistry.getInstance().begin(request);
    }
}
