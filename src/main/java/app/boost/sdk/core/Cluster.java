package app.boost.sdk.core;

/**
 * CPU clusters, SILVER < GOLD < SUPER by getValue().
 */
public enum Cluster {
    SILVER,
    GOLD,
    SUPER;

    public int getValue() {
        return ordinal();
    }

    public static Cluster fromValue(int value) {
        return values()[value];
    }
}
