package perf.capability;

import app.boost.sdk.core.BoostType;
import perf.provider.Monitor;

/**
 * A device provider: says what it supports and applies the boost a Monitor describes.
 */
public interface BoostProvider {
    boolean supports(BoostType boostType);

    Object handleEvent(Monitor monitor);

    boolean isEnabled();

    CapabilityManager getCapabilityManager();
}
