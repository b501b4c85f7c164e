package app.boost.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.ss.com.vboost.VboostListener;

import app.boost.sdk.core.BoostType;
import app.boost.sdk.core.RequestHandle;
import app.util.AppLogReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The scheduler registers once per process, and Robolectric shares one sandbox (so one set of
 * statics) among all test classes of the same Config. This Config differs, so this class gets a
 * sandbox of its own and sees the scheduler before its first registration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.common.text.util")
public class RegistrationTest {
    private final List<Object[]> events = new ArrayList<>();
    // Kept in a field: the scheduler holds the listener weakly.
    private final VboostListener.EventListener listener =
            (eventName, params, secondAppId, secondAppName, category) -> events.add(new Object[] {eventName, params});

    @Test
    public void listenerSetBeforeRegistrationGetsActivationAndCapabilitiesAppear() throws Exception {
        RequestScheduler scheduler = RequestScheduler.getInstance();
        RequestHandle minFreq = new RequestHandle();
        minFreq.type = BoostType.CPU_FREQ_MIN.getValue();
        minFreq.timeout = 1000;
        assertNull(scheduler.getSupportedTypes());
        assertFalse(scheduler.isSupported(BoostType.PRESET_SCENE));

        scheduler.setListener(listener);
        scheduler.registerContext(RuntimeEnvironment.getApplication());
        assertEquals(EnumSet.of(BoostType.PRESET_SCENE, BoostType.CPU_AFFINITY, BoostType.THUMB_FETCH),
                scheduler.getSupportedTypes());
        assertFalse(scheduler.isSupported(BoostType.CPU_FREQ_MIN));
        assertNull(scheduler.submitRequest(minFreq));

        assertEquals(1, events.size());
        assertEquals(AppLogReporter.EVENT_ACTIVE, events.get(0)[0]);
        JSONObject extra = (JSONObject) events.get(0)[1];
        assertEquals("chry", extra.getString("vendor"));
        assertTrue(extra.has("sdkVersion"));
        assertEquals(AppLogReporter.APP_ID_CN, extra.getString(AppLogReporter.KEY_SECOND_APP_ID));
        assertEquals(AppLogReporter.APP_NAME_CN, extra.getString(AppLogReporter.KEY_SECOND_APP_NAME));
        AppLogReporter.reportEvent("ev", null, AppLogReporter.PERFORMANCE_CATEGORY);
        assertEquals("ev", events.get(1)[0]);
    }
}
