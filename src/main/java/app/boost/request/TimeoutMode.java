/*
 * Timeout strategies for a request; each constant's int argument is discarded.
 */
package app.boost.request;

public enum TimeoutMode {
    USE_PROVIDERS(0),
    USE_OURS(1),
    USER_CANCEL(2),
    ONE_TIME(3),
    ETERNAL(4);
    TimeoutMode(int value) {
    }
}
