/*
 * Connects the app's boost framework to the device's IAwareAppSdk and HwPerf features. The
 * constructor registers the package with the SDK. Only when that succeeds does it declare three
 * boost types, both in the inherited store and in the shared CapabilityManager, and report an
 * activation event. The framework then calls handleEvent and onSceneEnd with a Monitor. Scene
 * requests become notifyAppScene calls through processScene, CPU affinity requests add or cancel
 * VIP threads, and thumbnail requests get a ThumbnailSource backed by the HwPerf thumbnail
 * feature. If registration fails, capabilityManager stays null, so supports returns false for
 * every type.
 */
package perf.provider;

import app.boost.sdk.core.BoostType;
import app.boost.sdk.core.Cluster;
import perf.VipPhase;
import perf.capability.ActionType;
import perf.capability.BoostProvider;
import perf.capability.CapabilityManager;
import perf.capability.ResourceRequest;
import perf.thumbnail.ThumbnailSource;
import app.util.AppLogReporter;
import app.util.VLog;
import app.common.text.util.TextBuilder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.huawei.emui.hiexperience.hwperf.HwPerfFactory;
import com.huawei.emui.hiexperience.hwperf.threadpool.HwPerfThreadPoolSize;
import com.huawei.emui.hiexperience.hwperf.thumbnailmanager.HwPerfThumbnailManager;
import com.huawei.emui.hiexperience.iaware.sdk.appsdk.IAwareAppSdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the CHRY SDK.
 */
public class ChryProvider extends CapabilityStore implements BoostProvider, SceneListener, ProviderCallback {
    /**
     * Log tag used by every log call in this class and returned by getTag.
     */
    public static final String TAG = "c";

    /**
     * Scene codes passed as the first argument of notifyAppScene; processScene chooses which code
     * each job sends.
     */
    public static final int TYPE_ONE = 1;

    public static final int TYPE_TWO = 2;

    public static final int TYPE_THREE = 3;

    public static final int TYPE_FOUR = 4;

    public static final int TYPE_FIVE = 5;

    public static final int TYPE_SIX = 6;

    public static final int TYPE_SEVEN = 7;

    /**
     * Assigned only after a successful registration, so it stays null when registration fails.
     */
    public CapabilityManager capabilityManager;

    /**
     * Created in registerApp before registration is attempted, so it is non-null after
     * construction even when registration failed.
     */
    public IAwareAppSdk appSdk;

    /**
     * Used by HwPerfFactory.getInstance in the thumbnail and thread pool lookups.
     */
    public Context context;

    /**
     * Records the three supported types in both the inherited static store and the shared
     * CapabilityManager, then registers per-type actions with the manager.
     */
    private void initCapabilities() {
        Set<BoostType> boostTypes = new HashSet<>();
        boostTypes.add(BoostType.PRESET_SCENE);
        boostTypes.add(BoostType.CPU_AFFINITY);
        boostTypes.add(BoostType.THUMB_FETCH);
        addCapabilities(boostTypes);

        // Add to capabilities
        capabilityManager = CapabilityManager.getInstance();
        // supports and getCapabilityManager read this manager rather than the inherited store.
        capabilityManager.addCapabilities(boostTypes);

        // Add to resource request
        for (BoostType boostType : boostTypes) {
            switch (boostType) {
                case PRESET_SCENE:
                    break;
                case THUMB_FETCH:
                case TASK_PRIORITY:
                    break;
                case CPU_AFFINITY:
                    // CPU_AFFINITY registers the BIND_CLUSTER action, and handleEvent serves that
                    // type by promoting threads to VIP.
                    capabilityManager.addAction(ActionType.BIND_CLUSTER);
                    break;
                case CPU_FREQ_MIN:
                    ResourceRequest request = new ResourceRequest(false, 0, 5, true, 1000, false, 0);
                    List<ResourceRequest> requests = new ArrayList<>();
                    requests.add(request);
                    capabilityManager.addResourceRequests(boostType, requests);
                    break;
                default:
                    VLog.error(TAG, "CHRYProvider not support this capability " + boostType);
                    break;
            }
        }
    }

    public ChryProvider(Context context) {
        // Registration gates the rest of setup: on failure no capabilities are declared and
        // nothing is reported.
        if (registerApp(context, context.getPackageName())) {
            initCapabilities();
            // Reporter active info.
            if (AppLogReporter.isSinkSet()) {
                try {
                    JSONObject content = new JSONObject();
                    content.put("vendor", "chry");
                    AppLogReporter.reportEvent("vboost_event_active",
                            content, "behavior");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean registerApp(Context context, String packageName) {
        appSdk = new IAwareAppSdk();
        this.context = context;
        boolean result = appSdk.registerApp(packageName);
        VLog.info(TAG, "register : " + result);
        return result;
    }

    /**
     * Adds the calling thread (Process.myTid) as a VIP thread for the BEGIN phase and cancels it
     * for any other phase; returns false only when appSdk is null.
     */
    private boolean updateVipThreads(VipPhase vipPhase) {
        if (appSdk == null) {
            return false;
        }
        if (vipPhase == VipPhase.BEGIN) {
            appSdk.addVipThreads(new long[] {Process.myTid()});
        } else {
            appSdk.cancelVipThreads(new long[] {Process.myTid()});
        }
        return true;
    }

    private boolean notifyScene(int appScene, VipPhase vipPhase) {
        if (appSdk == null) {
            return false;
        }
        try {
            // Any exception from the SDK is caught and reported as false, which processScene turns
            // into a result of 0.
            appSdk.notifyAppScene(appScene, vipPhase.getValue());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Acts on a thread id taken from a Monitor rather than on the calling thread, and relies on
     * the constructor having created appSdk.
     */
    private void addVipThread(long tid) {
        VLog.debug(TAG, "set vip thread " + tid);
        appSdk.addVipThreads(new long[] {tid});
    }

    private void removeVipThread(long tid) {
        VLog.debug(TAG, "unset vip thread " + tid);
        appSdk.cancelVipThreads(new long[] {tid});
    }

    /**
     * Adapts the HwPerf thumbnail manager to ThumbnailSource, forwarding every argument unchanged
     * and returning the manager's bitmap as is.
     */
    public static class ThumbnailProvider implements ThumbnailSource {
        public final HwPerfThumbnailManager thumbnailManager;

        public ThumbnailProvider(HwPerfThumbnailManager manager) {
            thumbnailManager = manager;
        }

        @Override
        public Bitmap getThumbnail(int type, long id, int resolution, int imageType, BitmapFactory.Options options) {
            // For debug.
            VLog.debug(TAG, "CHRY provider process get thumbnail.");
            return thumbnailManager.getThumbnail(type, id, resolution, imageType, options);
        }
    }

    /**
     * Returns null when appSdk, the factory or its thumbnail feature is missing, and handleEvent
     * passes that null to the THUMB_FETCH caller.
     */
    private ThumbnailSource createThumbnailProvider() {
        if (appSdk == null) {
            return null;
        }
        HwPerfFactory factory = HwPerfFactory.getInstance(context);
        if (factory != null) {
            // A null feature yields a null source rather than a wrapper around null.
            HwPerfThumbnailManager thumbnailManager = (HwPerfThumbnailManager) factory.createFeature(3);
            return thumbnailManager == null ? null : new ChryProvider.ThumbnailProvider(thumbnailManager);
        }
        return null;
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public boolean supports(BoostType boostType) {
        // Returns false for every type until initCapabilities has run, because capabilityManager
        // is still null before then.
        return capabilityManager != null && capabilityManager.getCapabilities().contains(boostType);
    }

    @Override
    public Object handleEvent(Monitor monitor) {
        // Every type except THUMB_FETCH returns 1; the PRESET_SCENE result from processScene is
        // discarded.
        switch (monitor.type) {
            case THUMB_FETCH:
                return createThumbnailProvider();
            case CPU_AFFINITY:
                // Only threads targeted at the GOLD or SUPER clusters become VIP; requests for
                // other clusters change nothing here.
                if (monitor.cluster == Cluster.GOLD || monitor.cluster == Cluster.SUPER) {
                    addVipThread(monitor.tid);
                }
                break;
            case PRESET_SCENE:
                processScene(monitor);
                break;
            default:
                break;
        }
        return 1;
    }

    @Override
    public Object onSceneEnd(Monitor monitor) {
        // Ending a CPU_AFFINITY scene cancels the thread's VIP status whatever its cluster was;
        // other types need no teardown, and the method always returns 1.
        if (monitor.type == BoostType.CPU_AFFINITY) {
            removeVipThread(monitor.tid);
        }
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public CapabilityManager getCapabilityManager() {
        return capabilityManager;
    }

    @Override
    public int processScene(Monitor monitor) {
        SceneRequest request = monitor.request;
        VLog.info(TAG, TextBuilder.start("CHRY provider process scene ").append(request.job.getName()).toString());
        boolean result;
        switch (request.job) {
            case COMMON_APP_START:
                result = notifyScene(TYPE_ONE, request.phase);
                break;
            case COMMON_WINDOW_SWITCH:
                result = notifyScene(TYPE_SEVEN, request.phase);
                break;
            case COMMON_TAB_SWITCH:
            case COMMON_CAMERA_START:
                result = notifyScene(TYPE_TWO, request.phase);
                break;
            case DY_GO_DUET:
            case DY_GO_REACTION:
            case DY_TAB_LIVING_LOAD:
            case DY_TAB_NEARBY_LOAD:
            case DY_TAB_FOLLOW_LOAD:
            case DY_TAB_SEARCH_LOAD:
            case DY_TAB_HOME_LOAD:
            case DY_TAB_FAMILIAR_LOAD:
            case DY_TAB_PUBLISH_LOAD:
            case DY_TAB_NOTIFICATION_LOAD:
            case DY_TAB_USER_LOAD:
            case DY_FEED_SCROLL:
            case DY_COMMENT_LOAD:
            case DY_TAB_MUSIC:
            case DY_15S_CAPTURE_START:
            case DY_LIVING_SCROLL:
            case DY_LIVING_ENTER_GIFT_PANEL:
            case DY_LIVING_ENTER_GOODS_LIST:
            case TO_FIRST_FRAME_DRAW:
            case TO_TAB_SWITCH:
            case TO_CLICK_NEWS:
            case TO_SCROLL_NEWS:
            case TO_VIDEO_FIRST_FRAME:
            case TL_FIRST_FRAME_DRAW:
            case TL_TAB_SWITCH:
            case TL_CLICK_NEWS:
            case TL_SCROLL_NEWS:
            case DC_SCROLL_HOME:
            case DC_TAB_SWITCH:
            case DC_SCROLL_MOMENTS:
            case DC_VIDEO_FIRST_DRAW:
            case TT_GO_DUET:
            case TT_GO_REACTION:
            case TT_TAB_LIVING_LOAD:
            case TT_TAB_NEARBY_LOAD:
            case TT_TAB_FOLLOW_LOAD:
            case TT_TAB_SEARCH_LOAD:
            case TT_TAB_HOME_LOAD:
            case TT_TAB_FAMILIAR_LOAD:
            case TT_TAB_PUBLISH_LOAD:
            case TT_TAB_NOTIFICATION_LOAD:
            case TT_TAB_USER_LOAD:
            case TT_CONCURRENT_UPLOAD_COMPILE:
            case TT_FEED_SCROLL:
            case TT_COMMENT_LOAD:
            case TT_TAB_MUSIC:
            case TT_15S_CAPTURE_START:
            case TT_LIVING_SCROLL:
            case TT_LIVING_ENTER_GIFT_PANEL:
            case TT_LIVING_ENTER_GOODS_LIST:
                // Every listed feed, tab, live, scroll and capture job shares this one scene code.
                result = notifyScene(TYPE_FOUR, request.phase);
                break;
            case DY_CONCURRENT_UPLOAD_COMPILE:
                // Example: if this call succeeds and the next returns false, result becomes true &
                // false = false, and the method returns 0.
                result = notifyScene(TYPE_THREE, request.phase);
                // Both scenes are always notified.
                result &= notifyScene(TYPE_FIVE, request.phase);
                break;
            default:
                VLog.warn(TAG, "this scene is not support!!!");
                return 0;
        }
        return result ? 1 : 0;
    }

    /**
     * Get size of hardware thread pool.
     *
     * @return the pool size of the hardware thread pool if the feature exists, otherwise -1.
     */
    public int getThreadPoolSize() {
        // Returns -1 both when the factory is unavailable and when the feature is absent, so a
        // caller cannot tell the two cases apart.
        HwPerfFactory factory = HwPerfFactory.getInstance(context);
        if (factory == null) {
            return -1;
        }
        // The cast throws ClassCastException if the factory returns a feature of another type.
        HwPerfThreadPoolSize threadPoolSize = (HwPerfThreadPoolSize) factory.createFeature(4);
        return threadPoolSize == null ? -1 : threadPoolSize.HwPerfGetPoolSize();
    }
}
