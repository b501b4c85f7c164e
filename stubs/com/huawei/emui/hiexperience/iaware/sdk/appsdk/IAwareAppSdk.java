// Stand-in for the device's performance service app SDK (registration, VIP threads, scene
// notifications). It keeps what it is told so a run can be checked.
package com.huawei.emui.hiexperience.iaware.sdk.appsdk;

import android.util.Log;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class IAwareAppSdk {
    private static final String TAG = "IAwareAppSdk";

    /** Thread ids currently boosted. */
    public final Set<Long> vipThreads = ConcurrentHashMap.newKeySet();
    /** Each scene notification as {appScene, phase}, in arrival order. */
    public final List<int[]> scenes = new CopyOnWriteArrayList<>();

    public boolean registerApp(String packageName) {
        boolean registered = packageName != null && !packageName.isEmpty();
        Log.i(TAG, "registerApp " + packageName + ": " + registered);
        return registered;
    }

    public void addVipThreads(long[] tids) {
        for (long tid : tids) {
            vipThreads.add(tid);
            Log.i(TAG, "addVipThread " + tid);
        }
    }

    public void cancelVipThreads(long[] tids) {
        for (long tid : tids) {
            vipThreads.remove(tid);
            Log.i(TAG, "cancelVipThread " + tid);
        }
    }

    public void notifyAppScene(int appScene, int phase) {
        scenes.add(new int[] {appScene, phase});
        Log.i(TAG, "notifyAppScene " + appScene + " phase " + phase);
    }
}
