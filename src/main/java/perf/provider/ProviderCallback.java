package perf.provider;

public interface ProviderCallback {
    /**
     * Undoes the boost handleEvent applied for a non-scene Monitor.
     */
    Object onSceneEnd(Monitor monitor);
}
