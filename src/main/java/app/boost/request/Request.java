/*
 * Holds one boost request together with the queue ordering policy and timeout mode derived from
 * its type. Constructors that take a type choose both policies from it and stamp the create and
 * commit times with the current wall-clock milliseconds. A later setCommitTime call lets
 * getRealTimeout subtract the time spent before commit. compareTo orders two requests by the
 * argument's ordering policy, using level ordinal, timeout and create time, so a sorted collection
 * of requests follows that policy.
 */
package app.boost.request;

import app.boost.sdk.core.BoostType;
import app.boost.sdk.core.Cluster;
import app.boost.sdk.core.RequestHandle;
import app.boost.sdk.core.Job;
import app.boost.sdk.core.Level;
import app.boost.sdk.core.VibrateParams;
import perf.provider.Monitor;
import app.util.VLog;

public class Request implements Comparable {
    public static final String TAG = "e";
    public static final long DEFAULT_TIMEOUT = 1000;
    public static final Level DEFAULT_LEVEL = Level.LEVEL_9;
    public BoostType type;
    public long timeout;
    public Level level;
    public int tid;
    public int priority;
    public Cluster cluster;
    /**
     * Stays null for a type missing from initTimeoutStrategy, such as GPU_FREQ_MIN, and for the
     * tid/priority constructor.
     */
    public TimeoutMode timeoutStrategy;
    /**
     * Wall-clock milliseconds taken at construction; it stays 0 for the tid/priority constructor.
     */
    public long createTime;
    /**
     * Chosen from the type by initUpdateStrategy; compareTo reads the argument's value of this
     * field to choose the ordering rule.
     */
    public QueuePolicy updateStrategy;
    public RequestInfo info;
    /**
     * Starts equal to createTime, so getRealTimeout returns the full timeout until setCommitTime
     * moves it.
     */
    public long commitTime;
    public ScheduledTask task;
    public VibrateParams vibrateParams;
    public boolean pending;
    public RequestHandle handle;
    public Job job;
    public DispatchMode dispatchMode;
    public boolean active;
    public Monitor monitor;

    public Request(BoostType type, Level level, long timeout) {
        this.type = type;
        initUpdateStrategy(this.type);
        this.level = level;
        this.timeout = timeout;
        initTimeoutStrategy(this.type);
        createTime = System.currentTimeMillis();
        commitTime = createTime;
    }

    public Request(BoostType type, Level level, long timeout, RequestInfo info) {
        this.type = type;
        initUpdateStrategy(this.type);
        this.level = level;
        this.timeout = timeout;
        initTimeoutStrategy(this.type);
        this.info = info;
        createTime = System.currentTimeMillis();
        commitTime = createTime;
    }

    /**
     * Level stays null and timeout stays 0, so FIFO and LIFO comparisons skip the level step and
     * getRealTimeout returns 0 before any commit.
     */
    public Request(BoostType type) {
        this.type = type;
        initUpdateStrategy(this.type);
        initTimeoutStrategy(this.type);
        createTime = System.currentTimeMillis();
        commitTime = createTime;
    }

    /**
     * Sets neither strategy nor any time: both strategies and the level stay null and createTime
     * is 0, so comparing against this request takes the null-strategy branch.
     */
    public Request(BoostType type, int tid, int priority) {
        this.type = type;
        this.tid = tid;
        this.priority = priority;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * The int argument widens to long, and there is no range check, so zero or negative values
     * reach getRealTimeout unchanged.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * A type absent from every case leaves timeoutStrategy unchanged, which is null when called
     * from a constructor.
     */
    private void initTimeoutStrategy(BoostType type) {
        switch (type) {
            case IO_PRELOAD:
            case THUMB_FETCH:
            case PRESET_SCENE:
            case CPU_AFFINITY:
            case TASK_PRIORITY:
            case VIBRATE_ENHANCE:
            case IDLE_STATE:
            case CPU_FREQ_MAX:
            case CPU_CORE_MAX:
            case GPU_FREQ_MAX:
                this.timeoutStrategy = TimeoutMode.USE_OURS;
                break;
            case BUS_FREQ_MAX:
            case UFS_FREQ_MAX:
            case CPU_FREQ_MIN:
            case BUS_FREQ_MIN:
            case NETWORK_ENHANCE:
                this.timeoutStrategy = TimeoutMode.USER_CANCEL;
                break;
            case CPU_CORE_MIN:
            case UFS_FREQ_MIN:
                this.timeoutStrategy = TimeoutMode.ONE_TIME;
                break;
        }
    }

    /**
     * No type maps to LIFO here; that ordering is reached only through setUpdateStrategy.
     */
    private void initUpdateStrategy(BoostType type) {
        switch (type) {
            case IO_PRELOAD:
            case PRESET_SCENE:
            case TASK_PRIORITY:
            case IDLE_STATE:
            case CPU_CORE_MAX:
                this.updateStrategy = QueuePolicy.LAGER;
                break;
            case THUMB_FETCH:
            case CPU_AFFINITY:
            case VIBRATE_ENHANCE:
            case CPU_FREQ_MAX:
            case GPU_FREQ_MAX:
                this.updateStrategy = QueuePolicy.SMALL;
                break;
            case BUS_FREQ_MAX:
            case UFS_FREQ_MAX:
            case CPU_FREQ_MIN:
            case CPU_CORE_MIN:
            case GPU_FREQ_MIN:
            case BUS_FREQ_MIN:
            case UFS_FREQ_MIN:
            case NETWORK_ENHANCE:
                this.updateStrategy = QueuePolicy.FIFO;
                break;
        }
    }

    // Configured timeout minus the time spent between creation and commit.
    public long getRealTimeout() {
        // Example: timeout 1000, created at 5000 and committed at 5300 gives 700; a commit later
        // than 6000 makes the result negative.
        long timeout = this.timeout - (commitTime - createTime);
        VLog.debug(TAG, "real timeout:" + timeout);
        return timeout;
    }

    public QueuePolicy getUpdateStrategy() {
        return updateStrategy;
    }

    public void setCommitTime(long commitTime) {
        this.commitTime = commitTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCommitTime() {
        return commitTime;
    }

    public void setTask(ScheduledTask task) {
        this.task = task;
    }

    public ScheduledTask getTask() {
        return task;
    }

    public TimeoutMode getTimeoutStrategy() {
        return timeoutStrategy;
    }

    public void setTimeoutStrategy(TimeoutMode timeoutStrategy) {
        this.timeoutStrategy = timeoutStrategy;
    }

    public void setUpdateStrategy(QueuePolicy updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    // Ordering is chosen by the update strategy of the other request.
    @Override
    public int compareTo(Object o) {
        // An argument that is not a Request throws ClassCastException here.
        Request request = (Request) o;
        int ret;
        if (request.getUpdateStrategy() == null) {
            // A request from the tid/priority constructor has none and takes the default branch.
            VLog.warn(TAG, "request not implement any update strategy!!!");
            ret = this.createTime > request.createTime ? 1 : (this.createTime == request.createTime ? 0 : -1);
        } else switch (request.getUpdateStrategy()) {
            case SMALL:
                // Reversed comparison, so the newer request sorts first; for example, create times
                // 200 against 100 give -1.
                ret = this.createTime < request.createTime ? 1 : (this.createTime == request.createTime ? 0 : -1);
                break;
            case LAGER:
                ret = this.createTime > request.createTime ? 1 : (this.createTime == request.createTime ? 0 : -1);
                // Equal create times yield -1 instead of 0, so a tie never reports equality.
                if (ret == 0) ret = -1;
                break;
            case FIFO:
                // Lower level ordinal sorts first, then the older create time. Without both levels
                // only the create time counts.
                ret = 0;
                if (this.level != null && request.level != null)
                    ret = this.level.ordinal() > request.level.ordinal() ? 1 : (this.level.ordinal() == request.level.ordinal() ? 0 : -1);
                if (ret == 0)
                    ret = this.createTime > request.createTime ? 1 : (this.createTime == request.createTime ? 0 : -1);
                break;
            case LIFO:
                // Without both levels the result stays 1.
                ret = 1;
                if (this.level != null && request.level != null)
                    ret = this.level.ordinal() < request.level.ordinal() ? 1 : (this.level.ordinal() == request.level.ordinal() ? 0 : -1);
                if (ret == 0)
                    ret = this.timeout < request.timeout ? 1 : (this.timeout == request.timeout ? 0 : -1);
                if (ret == 0)
                    ret = this.createTime > request.createTime ? 1 : (this.createTime == request.createTime ? 0 : -1);
                break;
            default:
                VLog.warn(TAG, "request not implement any update strategy!!!");
                ret = this.createTime > request.createTime ? 1 : (this.createTime == request.createTime ? 0 : -1);
        }

        VLog.debug(TAG, "compare result " + ret);
        return ret;
    }

    @Override
    public String toString() {
        // vibrateParams, pending, handle, job, dispatchMode, active and monitor are left out of
        // the text.
        return "Request{" +
                "type=" + type +
                ", level=" + level +
                ", timeout=" + timeout +
                ", tid=" + tid +
                ", priority=" + priority +
                ", cluster=" + cluster +
                ", timeoutStrategy=" + timeoutStrategy +
                ", createTime=" + createTime +
                ", updateStrategy=" + updateStrategy +
                ", info=" + info +
                ", commitTime=" + commitTime +
                ", task=" + task +
                '}';
    }
}
