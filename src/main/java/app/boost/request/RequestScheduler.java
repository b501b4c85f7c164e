/*
 * Turns client RequestHandles into validated Requests and routes them to the provider registry,
 * with at most one request per boost type recorded as executing. submitRequest builds a Request
 * through createRequest, which clamps levels, clusters and timeouts. commitRequest then either
 * runs it at once through AppExt.handle (DIRECT) or queues it in a per-type ordered set, from
 * which doRequest may hand it to a NotifyTask on a two-thread executor (ASYNC). The complete and
 * cancel methods clear the executing slot, and completeTimeoutRequest also promotes the next
 * queued request. The pending and executing maps are guarded by one ReentrantLock, while the two
 * handle/request maps are concurrent and are also touched outside it.
 */
package app.boost.request;

import app.boost.sdk.core.BoostType;
import app.boost.sdk.core.Cluster;
import app.boost.sdk.core.RequestHandle;
import app.boost.sdk.core.Job;
import app.boost.sdk.core.Level;
import app.boost.sdk.core.VibrateParams;
import app.common.text.util.TextBuilder;
import app.util.AppLogReporter;
import app.util.VLog;
import perf.provider.ProviderRegistry;

import android.content.Context;
import android.ss.com.vboost.VboostListener;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class RequestScheduler {
    /**
     * Static, so registration happens once per process: registerContext sets it and nothing clears
     * it. Until it is true, submitRequest and the cancel methods only log, getSupportedTypes
     * returns null and isSupported returns false.
     */
    private static boolean registered = false;
    /**
     * Volatile, so a change from setEnabled is seen by the next call on any thread. When false,
     * registerContext, submitRequest and the cancel methods return at once; requests already
     * queued or executing are left as they are.
     */
    private static volatile  boolean enabled = true;
    public static void setEnabled(boolean enabled) {
        RequestScheduler.enabled = enabled;
    }

    public static RequestScheduler getInstance() {
        return RequestScheduler.SingletonHolder.getInstance();
    }

    private RequestScheduler() {
        this.pendingRequests = new HashMap<>();
        this.executingRequests = new HashMap<>();
        // Two core threads run the NotifyTask and CancelTask jobs as well as the timeout timers
        // armed by scheduleTimeout.
        this.executor = new ScheduledThreadPoolExecutor(2);
        this.rawByRequest = new ConcurrentHashMap<>();
        this.requestByRaw  = new ConcurrentHashMap<>();
        this.presetScenes = new SparseBooleanArray();
        this.notEmpty = this.lock.newCondition();
    }

    /**
     * Validates a handle and maps it to a Request, or returns null when the type is out of range,
     * unsupported or has bad arguments. A pending Request stored earlier for this same handle is
     * taken out of requestByRaw and reused, so its fields are overwritten here rather than
     * starting fresh.
     */
    private Request createRequest(RequestHandle raw) {
        if(raw.type < BoostType.TYPE_MIN.getValue() || raw.type > BoostType.TYPE_MAX.getValue()) {
            VLog.error(TAG, TextBuilder.start("capability out of range, must give a boost type for a request!!! request:")
                    .append(raw.type).toString());
            return null;
        }
        if(!this.isSupported(BoostType.fromValue(raw.type))) {
            VLog.warn(TAG, "not support this capability!");
            return null;
        }
        Request request = requestByRaw.remove(raw);
        if(null == request) {
            request = new Request(BoostType.fromValue(raw.type));
            request.handle = raw;
        }
        // ASYNC is the default; the cases below switch to DIRECT for thread priority, affinity,
        // scene restore and thumb fetch.
        request.dispatchMode = DispatchMode.ASYNC;

        switch(BoostType.fromValue(raw.type)) {
            case CPU_FREQ_MIN:
            case CPU_FREQ_MAX:
            case GPU_FREQ_MIN:
            case GPU_FREQ_MAX:
            case BUS_FREQ_MIN:
            case BUS_FREQ_MAX:
            case UFS_FREQ_MIN:
            case UFS_FREQ_MAX:
                // Out-of-range levels are clamped, not rejected: a raw level of 12 becomes LEVEL_9
                // and -3 becomes LEVEL_0.
                if(raw.level > Level.LEVEL_9.ordinal() ||
                        raw.level < Level.LEVEL_0.ordinal()) {
                    VLog.warn(TAG, TextBuilder.start("your request level is out of range:[")
                            .append(Level.LEVEL_0.ordinal())
                            .append(",").append(Level.LEVEL_9.ordinal()).append("]").toString());
                    if (raw.level > Level.LEVEL_9.ordinal()) request.level = Level.LEVEL_9;
                    if (raw.level < Level.LEVEL_0.ordinal()) request.level = Level.LEVEL_0;
                } else
                    request.level = Level.fromValue(raw.level);

                // Timeouts below MIN_TIMEOUT_MS are raised to it, so a raw timeout of 20 becomes
                // 50.
                if(raw.timeout < MIN_TIMEOUT_MS) {
                    VLog.warn(TAG, "timeout must more than " + MIN_TIMEOUT_MS);
                    request.timeout = MIN_TIMEOUT_MS;
                } else {
                    request.timeout = raw.timeout;
                }
                break;
            case TASK_PRIORITY:
                // A tid of 0 or 1 is rejected. The priority is clamped into level the same way as
                // a frequency level, while the raw priority is still stored unclamped.
                if(raw.tid > 1) {
                    if(raw.priority > Level.LEVEL_9.ordinal() ||
                            raw.priority < Level.LEVEL_0.ordinal()) {
                        VLog.warn(TAG, TextBuilder.start("your request level is out of range:[")
                                .append(Level.LEVEL_0.ordinal())
                                .append(",").append(Level.LEVEL_9.ordinal()).append("]").toString());
                        if (raw.priority > Level.LEVEL_9.ordinal()) request.level = Level.LEVEL_9;
                        if (raw.priority < Level.LEVEL_0.ordinal()) request.level = Level.LEVEL_0;
                    } else
                        request.level = Level.fromValue(raw.priority);
                    request.tid = raw.tid;
                    request.priority = raw.priority;
                    request.active = raw.active;
                    request.pending = true;
                    request.dispatchMode = DispatchMode.DIRECT;
                } else {
                    VLog.warn(TAG, "your request tid is error");
                    return null;
                }
                break;
            case CPU_AFFINITY:
                // Same tid rule as TASK_PRIORITY; the cluster is clamped into the SILVER to SUPER
                // value range.
                if(raw.tid > 1) {
                    request.tid = raw.tid;
                    request.active = raw.active;
                    request.pending = true;
                    if(raw.cluster > Cluster.SUPER.getValue() ||
                            raw.cluster < Cluster.SILVER.getValue()) {
                        VLog.warn(TAG, TextBuilder.start("your request cluster is out of range:[")
                                .append(Cluster.SILVER.getValue())
                                .append(",").append(Cluster.SUPER.getValue()).append("]").toString());
                        if (raw.cluster > Cluster.SUPER.getValue()) request.cluster = Cluster.SUPER;
                        if (raw.cluster < Cluster.SILVER.getValue()) request.cluster = Cluster.SILVER;
                    } else 
                        request.cluster = Cluster.fromValue(raw.cluster);
                    
                    request.dispatchMode = DispatchMode.DIRECT;
                } else {
                    VLog.warn(TAG, "your request tid is error");
                    return null;
                }
                break;
            case VIBRATE_ENHANCE:
                // The vibration settings come only from extras; without extras there is no request.
                if (null == raw.extras) return null;
                request.vibrateParams = new VibrateParams();
                request.vibrateParams.sceneType = raw.extras.getInt("scene_type");
                request.vibrateParams.intensity = raw.extras.getFloat("intensity");
                request.vibrateParams.sharpness = raw.extras.getFloat("sharpness");
                request.vibrateParams.duration =  raw.extras.getFloat("duration");
                request.vibrateParams.jsonFilePath = raw.extras.getString("jsonFilePath");
                break;

            case PRESET_SCENE:

                // Checked under the presetScenes monitor, which setPresetScenes also takes; a
                // scene must be both enabled through setPresetScenes and valid for Job.
                synchronized (this.presetScenes) {
                    if(!this.presetScenes.get(raw.job.getId()) || !Job.isValidScene(raw.job.getId())) {
                        VLog.warn(TAG, "scene " + raw.job.getName() + " is forbidden or invalid!!!");
                        return null;
                    }
                }
                VLog.debug(TAG, TextBuilder.start("request preset_scene ")
                        .append(raw.job.getName()).toString());
                request.job = raw.job;
                request.dispatchMode = DispatchMode.ASYNC;

                // An active handle restores the scene: it is sent directly and marked ONE_TIME,
                // and any timer left on a reused Request is cancelled so the old timeout is
                // dropped.
                if(raw.active) {
                    VLog.debug(TAG, TextBuilder.start("restore scene ")
                            .append(request.job.getName()).toString());
                    request.active = true;
                    request.pending = false;
                    request.dispatchMode = DispatchMode.DIRECT;
                    request.setTimeoutStrategy(TimeoutMode.ONE_TIME);
                    ScheduledTask scheduledTask = request.getTask();
                    if(scheduledTask != null) {
                        scheduledTask.getFuture().cancel(true);
                    }
                } else {
                    // A positive timeout is used as is under our own timer. Without one the scene
                    // waits 30000 ms and stays pending, which makes submitRequest keep it in
                    // requestByRaw for reuse by the same handle.
                    if(raw.timeout > 0) {
                        request.active = false;
                        request.timeout = raw.timeout;
                        request.pending = false;
                        request.setTimeoutStrategy(TimeoutMode.USE_OURS);
                    } else {
                        request.active = false;
                        request.pending = true;
                        request.timeout = DEFAULT_TIMEOUT_MS;
                        request.setTimeoutStrategy(TimeoutMode.USE_OURS);
                    }
                }
                break;
            case THUMB_FETCH:
                request.dispatchMode = DispatchMode.DIRECT;
        }
        // Extras are attached for any type, not only VIBRATE_ENHANCE.
        if (null != raw.extras) {
            request.info = new RequestInfo();
            request.info.extras = raw.extras;
        }
        return request;
    }

    /**
     * Arms a one-shot timer on the executor for the request's real timeout and stores the task on
     * the request, so the cancel paths can cancel its future.
     */
    private void scheduleTimeout(Request request) {
        VLog.debug(TAG, "set timeout task");
        ScheduledTask task = new ScheduledTask(request);
        task.setFuture(this.executor.schedule(task, request.getRealTimeout(), TimeUnit.MILLISECONDS));
        request.setTask(task);
    }

    /**
     * ASYNC requests are queued in the per-type TreeSet, whose order and duplicate test come from
     * Request's own comparison. A duplicate that add rejects is neither started nor queued, but
     * the Request is still returned. DIRECT requests overwrite whatever was recorded as executing
     * for the type and return AppExt.handle's result.
     */
    private Object commitRequest(Request request) {
        VLog.debug(TAG, "commit request lock");
        this.lock.lock();
        try{
            if(request.dispatchMode == DispatchMode.ASYNC) {
                TreeSet<Request> treeSet = this.pendingRequests.get(request.type);
                if(treeSet == null) {
                    treeSet = new TreeSet<>();
                    pendingRequests.put(request.type, treeSet);
                }
                boolean success = treeSet.add(request);
                VLog.debug(TAG, treeSet.toString());
                if(success) {
                    // Only a newly queued request can trigger dispatch, and only when
                    // shouldNotifyProvider allows it given what is executing.
                    if (shouldNotifyProvider(request))
                        doRequest(request.type);
                }
                return request;
            }else{
                this.executingRequests.put(request.type, request);
                return AppExt.handle(request);
            }
        } finally {
            this.lock.unlock();
        }

    }

    /**
     * The caller must hold lock; commitRequest and completeTimeoutRequest both do. Takes the first
     * queued request of the type, stamps its commit time and arms its timer when shouldSetTimeout
     * allows. If the provider is to be notified, it submits a NotifyTask and records the request
     * as executing.
     */
    private void doRequest(BoostType type) {
        VLog.debug(TAG, "do request");
        TreeSet<Request> treeSet = this.pendingRequests.get(type);
        VLog.debug(TAG, TextBuilder.start("doRequest:")
                .append(treeSet == null ? "null" : treeSet.toString()).toString());
        if(treeSet == null || treeSet.isEmpty()) { return; }
        Request request = treeSet.pollFirst();
        request.setCommitTime(System.currentTimeMillis());
        if(this.shouldSetTimeout(request)) {
            this.scheduleTimeout(request);
            request.timeout = request.getRealTimeout();
        }
        if(shouldNotifyProvider(request)) {
            // A USE_OURS request with a real timeout of at most 50 ms got no timer above, so it is
            // skipped and the next queued one is tried. The recursion ends because each call
            // removes one request.
            if(request.getTimeoutStrategy() == TimeoutMode.USE_OURS && request.getRealTimeout() <= MIN_TIMEOUT_MS) {
                doRequest(request.type);
                return;
            }
            VLog.debug(TAG, "Async notify provider");
            this.executor.submit(new NotifyTask(request));
            // Until a complete or cancel call clears this slot, later requests of this type are
            // judged against this one in shouldNotifyProvider.
            this.executingRequests.put(request.type, request);
        }
    }

    /**
     * Removes one request from its pending set and cancels its timer. It then cancels whatever is
     * executing for the same type, even a different request: that request's timer is cancelled, a
     * CancelTask for the given request goes to the executor, and the executing slot and its
     * rawByRequest entry are cleared.
     */
    private void cancelRequest(Request request) {
        this.lock.lock();
        try{
            TreeSet<Request> treeSet = this.pendingRequests.get(request.type);
            if(treeSet != null && treeSet.contains(request)) {
                treeSet.remove(request);
                ScheduledTask task = request.getTask();
                if (task != null) {
                    task.getFuture().cancel(true);
                }
            }
            if(null != executingRequests.get(request.type)) {
                VLog.debug(TAG, "cancel current executing request!");
                ScheduledTask task = executingRequests.get(request.type).getTask();
                if(task != null)
                    task.getFuture().cancel(true);
                executor.submit(new CancelTask(request));
                this.rawByRequest.remove(this.executingRequests.get(request.type));
                this.executingRequests.remove(request.type);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * A timer is armed only for USE_OURS requests whose real timeout exceeds 50 ms; 51 gets one,
     * 50 does not.
     */
    private boolean shouldSetTimeout(Request request) {
        boolean shouldSetTimeout = request.getTimeoutStrategy() == TimeoutMode.USE_OURS && request.getRealTimeout() > MIN_TIMEOUT_MS;
        VLog.debug(TAG, "Should set timeout task:" + shouldSetTimeout);
        return shouldSetTimeout;
    }

    /**
     * True whenever nothing is executing for the type. Otherwise the update strategy decides:
     * LIFO always, SMALL only for a lower level ordinal, LAGER only for a higher one, and FIFO
     * never.
     */
    private boolean shouldNotifyProvider(Request request) {
        Request executingRequest = this.executingRequests.get(request.type);
        if(this.executingRequests == null || executingRequest == null) {
            return true;
        } else {
            boolean shouldNotifyProvider = false;
            switch(request.getUpdateStrategy()) {
                case LIFO:
                    shouldNotifyProvider = true;
                    break;
                case SMALL:
                    if(request.level.ordinal() < executingRequest.level.ordinal()) {
                        shouldNotifyProvider = true;
                    }
                    break;
                case FIFO:
                    shouldNotifyProvider = false;
                    break;
                case LAGER:
                    if(request.level != null && executingRequest.level != null && request.level.ordinal() > executingRequest.level.ordinal()) {
                        shouldNotifyProvider = true;
                    }
            }

            // With a request already executing, a USE_OURS or USE_PROVIDERS request whose real
            // timeout is 50 ms or less is never sent, whatever the strategy chose; for example a
            // LIFO request with a real timeout of 40 returns false.
            if((request.getTimeoutStrategy() == TimeoutMode.USE_OURS || request.getTimeoutStrategy() == TimeoutMode.USE_PROVIDERS) && request.getRealTimeout() <= MIN_TIMEOUT_MS) {
                return false;
            }
            VLog.debug(TAG, "Should notify provider:" + shouldNotifyProvider);
            return shouldNotifyProvider;
        }
    }

    /**
     * Scenes are only ever added here and never set false, so an enabled scene stays allowed for
     * the life of the singleton.
     */
    public void setPresetScenes(@NonNull HashSet<Integer> presetScenes) {
        for (Integer presetScene : presetScenes) {
            synchronized (this.presetScenes) {
                this.presetScenes.append(presetScene, true);
            }
        }
    }

    /**
     * The static flag makes provider registration happen once; later calls, even with another
     * Context, do nothing.
     */
    public void registerContext(@NonNull  Context context) {
        if (!enabled) return;
        if(!registered) {
            VLog.info(TAG, "register context.");
            ProviderRegistry.register(context);
            registered = true;
        }

    }

    /**
     * The listener is held weakly, so once the caller drops it, events are ignored. Installing
     * providerCallback as the AppLogReporter sink routes reporter events to that listener.
     */
    public void setListener(@NonNull VboostListener.EventListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        AppLogReporter.sink = this.providerCallback;
    }

    public Set<BoostType> getSupportedTypes() {
        if(registered) {
            return ProviderRegistry.getInstance().getSupportedTypes();
        } else {
            VLog.debug(TAG, "registerApplication must be called before!!!");
            return null;
        }
    }

    /**
     * Returns false before registration, which makes createRequest reject every type.
     */
    public boolean isSupported(@NonNull BoostType boostType) {
        if(registered) {
            return ProviderRegistry.getInstance().isSupported(boostType);
        } else {
            VLog.debug(TAG, "registerApplication must be called before!!!");
            return false;
        }
    }

    // 提交策略
    public Object submitRequest(@NonNull  RequestHandle raw) {
        // Returns null when disabled, unregistered or rejected by createRequest. Otherwise it
        // returns the result of commitRequest: the queued Request for ASYNC, or AppExt.handle's
        // value for DIRECT.
        if (!enabled) {
            VLog.debug(TAG, "vboost not enable!");
            return null;
        }
        if (!registered) {
            VLog.debug(TAG, "registerApplication must be called before!!!");
            return null;
        }
        Request request;
        if ((request = this.createRequest(raw)) != null) {
            // The mappings are recorded before commit, so that a completion on the executor finds
            // them to remove. Only pending requests are kept by handle, so that a later submission
            // of the same handle reuses them.
            rawByRequest.put(request,raw);
            if (request.pending)
                requestByRaw.put(raw, request);
            return this.commitRequest(request);
        }
        return null;
    }

    /**
     * INSTANCE is created when getInstance first touches this class, and the JVM runs that class
     * initialization once even under concurrent calls.
     */
    private static class SingletonHolder {

        private static final RequestScheduler INSTANCE = new RequestScheduler();
        public SingletonHolder() {
        }

        public static RequestScheduler getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Background loop that hands out queued requests. Each pass starts the first request of every
     * type that has nothing executing. It waits on notEmpty when the pending map is empty, or
     * after a pass that found some type still busy.
     */
    private class PersisterThread extends Thread {
        private boolean running = false;

        public PersisterThread(String name) {
            super(name);
        }

        public boolean isRunning() { return this.running; }

        /**
         * Clears running before interrupting, so the interrupted wait in run leaves the loop
         * instead of logging.
         */
        public void stopRunning() {
            this.running = false;
            this.interrupt();
        }

        @Override
        public void start() {
            this.running = true;
            super.start();
        }

        @Override
        public void run() {
            while(running) {
                lock.lock();
                try{
                    if(pendingRequests.isEmpty()) {
                        notEmpty.await();
                    }

                    boolean shouldStandby = false;
                    Iterator<TreeSet<Request>> iterator = pendingRequests.values().iterator();
                    while(true) {
                        while(iterator.hasNext()) {
                            TreeSet<Request> treeSet = iterator.next();
                            if(!treeSet.isEmpty()) {
                                // A busy type stays queued and marks the pass for a wait, since
                                // only one request per type is recorded as executing.
                                if(executingRequests.get(treeSet.first().type) != null) {
                                    shouldStandby = true;
                                } else {
                                    Request request = treeSet.pollFirst();
                                    if(treeSet.isEmpty()) {
                                        pendingRequests.remove(request.type);
                                    }
                                    if(shouldSetTimeout(request)) {
                                        scheduleTimeout(request);
                                    }
                                    VLog.debug(TAG, "Async notify provider");
                                    executor.submit(new NotifyTask(request));
                                    executingRequests.put(request.type, request);
                                }
                            }
                        }

                        if(shouldStandby) {
                            notEmpty.await();
                        }
                        break;
                    }
                } catch (InterruptedException e) {
                    // The interrupt status is restored before leaving, so it is not lost to code
                    // running after run.
                    if (!running) {
                        interrupt();
                        break;
                    } else
                        VLog.warn(TAG, "Persister thread is exiting. Should never happen");
                } finally {
                    lock.unlock();
                }
            }

        }
    }
    /**
     * Runs under lock and promotes the next queued request of the type through doRequest. On a
     * timeout, the handle's requestByRaw entry is dropped, so a later submit of that handle builds
     * a new Request. Without a timeout, the executing slot is cleared only for a request that has
     * no timer; one with a timer stays executing until a call with isTimeOut true.
     */
    public void completeTimeoutRequest(Request request, boolean isTimeOut) {
        VLog.debug(TAG, "completeTimeoutRequest to schedule next request.");
        lock.lock();
        try {
            if (isTimeOut)
                this.requestByRaw.remove(request.handle);
            if (request.getTask() == null || isTimeOut) {
                this.rawByRequest.remove(request);
                this.executingRequests.remove(request.type);
                TreeSet<Request> treeSet = this.pendingRequests.get(request.type);
                if (treeSet != null && !treeSet.isEmpty()) {
                    doRequest(request.type);
                }
            }
        }finally {
            lock.unlock();
        }
    }

    /**
     * Clears the bookkeeping for a finished DIRECT request; unlike completeTimeoutRequest, it does
     * not start the next queued request.
     */
    public void completeDirectRequest( Request request) {
        VLog.debug(TAG, "completeDirectRequest to schedule next request.");
        lock.lock();
        try {
            rawByRequest.remove(request);
            executingRequests.remove(request.type);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Under lock, every queued request of the type has its timer cancelled and is dropped from the
     * set and from rawByRequest; the empty set stays in pendingRequests. The executing request, if
     * any, has its timer cancelled and a CancelTask submitted, and its slot is cleared.
     */
    public void cancelByType(BoostType type) {
        if (!enabled) return;
        if(!registered) {
            VLog.debug(TAG, "registerApplication must be called before!!!");
        } else {
            VLog.debug(TAG, "cancel request by type");
            lock.lock();
            try {
                TreeSet<Request> treeSet = pendingRequests.get(type);
                if(treeSet != null) {
                    Iterator<Request> iterator = treeSet.iterator();
                    while(iterator.hasNext()) {
                        Request request = iterator.next();
                        ScheduledTask task = request.getTask();
                        if (task != null) {
                            task.getFuture().cancel(true);
                        }
                        iterator.remove();
                        this.rawByRequest.remove(request);
                    }
                }
                Request request = executingRequests.get(type);
                if (null != request) {
                    ScheduledTask task = request.getTask();
                    if (task != null)
                        task.getFuture().cancel(true);
                    executor.submit(new CancelTask(executingRequests.get(type)));
                    this.rawByRequest.remove(request);
                    this.executingRequests.remove(type);
                }

            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Finds the request by identity of its handle, not by equals, by walking rawByRequest;
     * ConcurrentHashMap iteration tolerates the removal below. Only the first match is cancelled.
     */
    public void cancelCustomRequest(RequestHandle raw) {
        if (!enabled) return;
        if(!registered) {
            VLog.debug(TAG, "registerApplication must be called before!!!");
        } else {
            VLog.debug(TAG, TextBuilder.start("cancel custom request ").append(rawByRequest.size()).toString());
            for (Map.Entry<Request,RequestHandle> entry : rawByRequest.entrySet()) {
                if (entry.getValue() == raw) {
                    Request request = entry.getKey();
                    // active is set true before the cancel, so the Request handed to CancelTask or
                    // AppExt.handle carries that state.
                    request.active = true;
                    cancelRequest(request);
                    TimeoutMode timeoutMode = request.getTimeoutStrategy();
                    // USE_PROVIDERS and USER_CANCEL requests also get an explicit cancel: DIRECT
                    // ones back through AppExt.handle, ASYNC ones through another CancelTask.
                    if (timeoutMode == TimeoutMode.USE_PROVIDERS || timeoutMode == TimeoutMode.USER_CANCEL) {
                        if (request.dispatchMode == DispatchMode.DIRECT)
                            AppExt.handle(request);
                        else
                            this.executor.submit(new CancelTask(request));
                    }
                    this.rawByRequest.remove(entry.getKey());
                    break;
                }
            }
        }
    }

    private static final String TAG = "i";
    private static final boolean DEBUG = false;
    /**
     * Floor for frequency timeouts, and the threshold both for arming timers and for notifying
     * over an executing request.
     */
    private static final long MIN_TIMEOUT_MS = 50L;
    /**
     * Used for a non-active PRESET_SCENE submitted without a positive timeout.
     */
    private static final long DEFAULT_TIMEOUT_MS = 30000L;

    /**
     * Per-type queues of ASYNC requests; a plain HashMap, so every access goes through lock.
     */
    private Map<BoostType, TreeSet<Request>> pendingRequests;

    private final transient ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty;
    /**
     * At most one request per type counts as executing; guarded by lock like pendingRequests.
     */
    private Map<BoostType, Request> executingRequests;
    private RequestScheduler.PersisterThread persister;
    private ScheduledExecutorService executor;
    /**
     * Concurrent maps, because submitRequest and cancelCustomRequest touch them without lock.
     * rawByRequest holds every submitted request until it is completed or cancelled; requestByRaw
     * holds only pending ones, keyed by handle.
     */
    private ConcurrentHashMap<Request, RequestHandle> rawByRequest;
    private ConcurrentHashMap<RequestHandle,Request> requestByRaw;
    /**
     * Scene ids allowed for PRESET_SCENE, guarded by its own monitor rather than lock.
     */
    private SparseBooleanArray presetScenes;
    private WeakReference<VboostListener.EventListener> listenerRef;
    /**
     * Forwards each reporter event to the listener only while the weak reference still resolves.
     */
    private AppLogReporter.EventSender providerCallback = new AppLogReporter.EventSender() {
        @Override
        public void report(@NonNull String eventName, @Nullable JSONObject params, @Nullable String secondAppId, @Nullable String secondAppName, @NonNull String category) {
            if(listenerRef != null && listenerRef.get() != null)
                listenerRef.get().onEvent(eventName, params, secondAppId, secondAppName, category);
        }
    };
}
