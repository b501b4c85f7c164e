package app.boost.request;

import perf.provider.ProviderRegistry;

import java.util.concurrent.Callable;

/**
 * Runs the provider begin on the executor thread. The result is always null.
 */
public class NotifyTask implements Callable<Integer> {
    private final Request request;

    public NotifyTask(Request request) {
        this.request = request;
    }

    @Override
    public Integer call() throws Exception {
        ProviderRegistry.getInstance().begin(request);
        return null;
    }
}
