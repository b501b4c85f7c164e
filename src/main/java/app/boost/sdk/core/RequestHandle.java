package app.boost.sdk.core;

import android.os.Bundle;

/**
 * The caller's request handle. type is a BoostType code, level a Level code, cluster a Cluster
 * code; job is read for PRESET_SCENE and extras for VIBRATE_ENHANCE.
 */
public class RequestHandle {
    public int type;
    public int level;
    public long timeout;
    public int tid;
    public int priority;
    public int cluster;
    public boolean active;
    public Job job;
    public Bundle extras;
}
