package perf.provider;

import app.boost.sdk.core.BoostType;
import app.boost.sdk.core.Cluster;

/**
 * What the provider reads of a request: type is the request's type; request is set for a scene.
 */
public class Monitor {
    public BoostType type;
    public int tid;
    public Cluster cluster;
    public SceneRequest request;
}
