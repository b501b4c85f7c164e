package app.boost.request;

/**
 * ASYNC requests queue and reach the provider on the executor; DIRECT ones go through
 * AppExt.handle on the calling thread.
 */
public enum DispatchMode {
    ASYNC,
    DIRECT
}
