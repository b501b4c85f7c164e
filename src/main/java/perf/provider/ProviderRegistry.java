package perf.provider;

import app.boost.request.Request;
import app.boost.sdk.core.BoostType;
import app.util.VLog;
import perf.VipPhase;

import android.content.Context;

import java.util.Set;

/**
 * Holds the device provider, created once by register, and turns requests into the Monitor it
 * reads.
 */
public class ProviderRegistry {
    private static final String TAG = "ProviderRegistry";
    private static ProviderRegistry instance;

    public final ChryProvider provider;

    private ProviderRegistry(Context context) {
        provider = new ChryProvider(context);
    }

    public static synchronized void register(Context context) {
        if (instance == null) {
            VLog.info(TAG, "create provider");
            instance = new ProviderRegistry(context);
        }
    }

    /**
     * Null until register has been called.
     */
    public static ProviderRegistry getInstance() {
        return instance;
    }

    public Set<BoostType> getSupportedTypes() {
        return provider.getCapabilities();
    }

    public boolean isSupported(BoostType boostType) {
        return provider.supports(boostType);
    }

    /**
     * Applies the request's boost; a scene is told to BEGIN. Returns the provider's answer.
     */
    public Object begin(Request request) {
        return provider.handleEvent(monitor(request, VipPhase.BEGIN));
    }

    /**
     * Ends the request's boost; a scene is told to END.
     */
    public Object cancel(Request request) {
        Monitor monitor = monitor(request, VipPhase.END);
        if (request.type == BoostType.PRESET_SCENE) {
            return provider.processScene(monitor);
        }
        return provider.onSceneEnd(monitor);
    }

    private Monitor monitor(Request request, VipPhase phase) {
        Monitor monitor = new Monitor();
        monitor.type = request.type;
        monitor.tid = request.tid;
        monitor.cluster = request.cluster;
        if (request.job != null) {
            monitor.request = new SceneRequest();
            monitor.request.job = request.job;
            monitor.request.phase = phase;
        }
        request.monitor = monitor;
        return monitor;
    }
}
