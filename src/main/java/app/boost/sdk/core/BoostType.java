package app.boost.sdk.core;

/**
 * What a request boosts. A handle carries the int code, which is the ordinal.
 */
public enum BoostType {
    CPU_FREQ_MIN,
    CPU_FREQ_MAX,
    CPU_CORE_MIN,
    CPU_CORE_MAX,
    GPU_FREQ_MIN,
    GPU_FREQ_MAX,
    BUS_FREQ_MIN,
    BUS_FREQ_MAX,
    UFS_FREQ_MIN,
    UFS_FREQ_MAX,
    TASK_PRIORITY,
    CPU_AFFINITY,
    IO_PRELOAD,
    IDLE_STATE,
    NETWORK_ENHANCE,
    PRESET_SCENE,
    THUMB_FETCH,
    VIBRATE_ENHANCE;

    public static final BoostType TYPE_MIN = CPU_FREQ_MIN;
    public static final BoostType TYPE_MAX = VIBRATE_ENHANCE;

    public int getValue() {
        return ordinal();
    }

    public static BoostType fromValue(int value) {
        return values()[value];
    }
}
