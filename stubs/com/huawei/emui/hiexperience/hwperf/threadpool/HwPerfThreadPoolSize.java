// Stand-in for the device's performance service thread pool feature: the pool size is the
// machine's processor count.
package com.huawei.emui.hiexperience.hwperf.threadpool;

public class HwPerfThreadPoolSize {
    public int HwPerfGetPoolSize() {
        return Runtime.getRuntime().availableProcessors();
    }
}
