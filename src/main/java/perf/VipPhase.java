package perf;

/**
 * Whether a scene begins or ends; getValue() is the code the performance service takes.
 */
public enum VipPhase {
    BEGIN,
    END;

    public int getValue() {
        return ordinal();
    }
}
