/*
 * Pairs a scene's job with whether it begins or ends.
 */
package perf.provider;

import app.boost.sdk.core.Job;
import perf.VipPhase;

public class SceneRequest {
    public Job job;
    public VipPhase phase;
}
