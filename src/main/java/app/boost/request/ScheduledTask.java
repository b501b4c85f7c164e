/*
 * Runs one Request when its scheduled delay fires. Unless the request's timeout mode is
 * USER_CANCEL or USE_PROVIDERS, it marks the request active and notifies the timeout monitor
 * first. In every case it then reports a timeout completion to the request scheduler.
 */
package app.boost.request;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;

import perf.provider.TimeoutMonitor;

public class ScheduledTask implements Callable<Integer> {
    public final Request task;
    public ScheduledFuture<Integer> future;

    public ScheduledTask(Request request) {
        this.task = request;
    }

    @Override
    public Integer call() throws Exception {
        if (task.getTimeoutStrategy() != TimeoutMode.USER_CANCEL && task.getTimeoutStrategy() != TimeoutMode.USE_PROVIDERS) {
            task.active = true;
            TimeoutMonitor.getInstance().onTimeout(task);
        }
        RequestScheduler.getInstance().completeTimeoutRequest(task, true);
        // The Integer result carries nothing; the work is all side effects.
        return null;
    }

    /**
     * Holds the handle returned when this task was scheduled; the class reads it only through
     * getFuture.
     */
    public void setFuture(ScheduledFuture<Integer> future) {
        this.future = future;
    }

    public ScheduledFuture<Integer> getFuture() {
        return this.future;
    }
}
