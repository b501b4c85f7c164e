/*
 * Keeps, in one process-wide instance, what a device provider registers: a set of action types and
 * a list of resource requests for each boost type, beside the capabilities that CapabilityStore
 * holds.
 */
package perf.capability;

import app.boost.sdk.core.BoostType;
import app.util.VLog;
import perf.provider.CapabilityStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds what the provider registered: its capabilities (in CapabilityStore), the actions and
 * the resource requests each type asks for.
 */
public class CapabilityManager extends CapabilityStore {
    private static final String TAG = "CapabilityManager";
    private static final CapabilityManager INSTANCE = new CapabilityManager();

    /**
     * A set, so adding the same action twice keeps one entry.
     */
    private final Set<ActionType> actions = new HashSet<>();
    private final Map<BoostType, List<ResourceRequest>> resourceRequests = new HashMap<>();

    public static CapabilityManager getInstance() {
        return INSTANCE;
    }

    public void addAction(ActionType actionType) {
        VLog.debug(TAG, "add action " + actionType);
        actions.add(actionType);
    }

    public void addResourceRequests(BoostType boostType, List<ResourceRequest> requests) {
        VLog.debug(TAG, "add resource requests for " + boostType);
        // put replaces any earlier list for the same type rather than merging the two.
        resourceRequests.put(boostType, requests);
    }
}
