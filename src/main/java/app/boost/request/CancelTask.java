/*
 * Runs on an executor to ask the provider registry to cancel one request, and always returns null
 * as its result.
 */
package app.boost.request;

import perf.provider.ProviderRegistry;

import java.util.concurrent.Callable;

public class CancelTask implements Callable<Integer> {
    private final Request request;

    public CancelTask(Request request) {
        this.request = request;
    }

    @Override
    public Integer call() throws Exception {
        ProviderRegistry.getInstance().cancel(request);
        return null;
    }
}
