/*
 * Ten levels whose int code is the ordinal; fromValue indexes values(), so a code outside 0 to 9
 * throws.
 */
package app.boost.sdk.core;

public enum Level {
    LEVEL_0,
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4,
    LEVEL_5,
    LEVEL_6,
    LEVEL_7,
    LEVEL_8,
    LEVEL_9;

    public static Level fromValue(int value) {
        return values()[value];
    }
}
