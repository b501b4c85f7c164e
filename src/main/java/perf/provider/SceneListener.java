package perf.provider;

public interface SceneListener {
    /**
     * Tells the device a scene begins or ends, by the Monitor's scene phase. Returns 1 on success.
     */
    int processScene(Monitor monitor);
}
