/*
 * Exercises AppLogReporter through its static sink: each test installs a recording sink, sends an
 * event, and inspects the captured name, parameter JSON, app id, app name and category. The sink
 * and the business flag are static, so the @After hook clears both to keep tests independent. The
 * last test depends on that reset, since it expects no sink at all.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLogReporterTest {
    /**
     * One entry per sink call, in call order: name, parameter JSON as text, app id, app name,
     * category.
     */
    private final List<Object[]> sent = new ArrayList<>();

    private void useSink() {
        // Params are turned into a string at call time, so each entry keeps the JSON exactly as
        // sent even if the same object changes later.
        AppLogReporter.setSink((name, params, appId, appName, category) ->
                sent.add(new Object[] {name, params.toString(), appId, appName, category}));
    }

    @After
    public void reset() {
        AppLogReporter.setSink(null);
        AppLogReporter.setReportToBusiness(false);
    }

    @Test
    public void reportEventAddsVersionAndSecondAppKeys() throws Exception {
        useSink();
        JSONObject data = new JSONObject().put("k", 1);
        AppLogReporter.reportEvent("ev", data, AppLogReporter.BEHAVIOR_CATEGORY);
        assertEquals(1, sent.size());
        assertEquals("ev", sent.get(0)[0]);
        assertEquals(AppLogReporter.APP_ID_CN, sent.get(0)[2]);
        assertEquals(AppLogReporter.APP_NAME_CN, sent.get(0)[3]);
        assertEquals(AppLogReporter.BEHAVIOR_CATEGORY, sent.get(0)[4]);
        JSONObject params = new JSONObject((String) sent.get(0)[1]);
        assertEquals(1, params.getInt("k"));
        assertEquals("2.0.0.8.d-rc.30-d", params.getString("sdkVersion"));
        assertEquals(AppLogReporter.APP_ID_CN, params.getString(AppLogReporter.KEY_SECOND_APP_ID));
        // This checks the caller's data object, not the captured text, which shows reportEvent
        // writes the added keys into the JSONObject it was given.
        assertEquals(AppLogReporter.APP_NAME_CN, data.getString(AppLogReporter.KEY_SECOND_APP_NAME));
    }

    @Test
    public void businessCopyIsSentFirstWithoutSecondAppKeys() throws Exception {
        useSink();
        AppLogReporter.setReportToBusiness(true);
        AppLogReporter.reportEvent("ev", null, AppLogReporter.PERFORMANCE_CATEGORY);
        assertEquals(2, sent.size());
        assertNull(sent.get(0)[2]);
        assertNull(sent.get(0)[3]);
        JSONObject business = new JSONObject((String) sent.get(0)[1]);
        // Null data still produces an object, here holding sdkVersion alone, so its length is 1.
        assertEquals(1, business.length());
        assertTrue(business.has("sdkVersion"));
        assertEquals(AppLogReporter.APP_ID_CN, sent.get(1)[2]);
    }

    @Test
    public void malformedJsonIsSentAsEmptyObject() throws Exception {
        useSink();
        AppLogReporter.reportEventJson("ev", "{not json", AppLogReporter.BEHAVIOR_CATEGORY);
        JSONObject params = new JSONObject((String) sent.get(0)[1]);
        // Unparseable text falls back to an empty object, which then gains the three keys the
        // first test saw added: sdkVersion and the two second-app keys.
        assertEquals(3, params.length());
        AppLogReporter.reportEventJson("ev", "{\"a\":\"b\"}", AppLogReporter.BEHAVIOR_CATEGORY);
        assertEquals("b", new JSONObject((String) sent.get(1)[1]).getString("a"));
        AppLogReporter.reportEventJson("ev", null, AppLogReporter.BEHAVIOR_CATEGORY);
        assertEquals(3, new JSONObject((String) sent.get(2)[1]).length());
    }

    @Test
    public void nothingIsSentOrAddedWithoutSink() {
        JSONObject data = new JSONObject();
        AppLogReporter.reportEvent("ev", data, AppLogReporter.BEHAVIOR_CATEGORY);
        // With no sink installed the caller's object is left untouched, unlike the first test,
        // where it gained the second app name.
        assertEquals(0, data.length());
    }
}
