/*
 * Keeps a set of supported boost types that subclasses fill and query; the set is static, so every
 * instance and subclass shares one set.
 */
package perf.provider;

import app.boost.sdk.core.BoostType;

import java.util.HashSet;
import java.util.Set;

public class CapabilityStore {
    public static final Set<BoostType> capabilities = new HashSet<>();

    public void addCapabilities(Set<BoostType> set) {
        capabilities.addAll(set);
    }

    public Set<BoostType> getCapabilities() {
        return capabilities;
    }

    public boolean hasCapability(BoostType boostType) {
        return capabilities.contains(boostType);
    }
}
