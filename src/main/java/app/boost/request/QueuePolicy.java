/*
 * Four queue ordering choices; the constructor discards each constant's int.
 */
package app.boost.request;

public enum QueuePolicy {
    FIFO(0),
    LIFO(1),
    SMALL(2),
    LAGER(3);

    QueuePolicy(int value) {
    }
}
