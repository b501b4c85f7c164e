package perf.capability;

/**
 * One resource setting a capability asks of the device (ChryProvider's CPU_FREQ_MIN case builds
 * one: level 5 for 1000 ms). Nothing reads the settings yet, so none are kept.
 */
public class ResourceRequest {
    public ResourceRequest(boolean max, int cluster, int level, boolean timed, int timeout, boolean exclusive, int priority) {
    }
}
