/*
 * Actions a provider can register with CapabilityManager: cluster binding.
 */
package perf.capability;

public enum ActionType {
    BIND_CLUSTER
}
