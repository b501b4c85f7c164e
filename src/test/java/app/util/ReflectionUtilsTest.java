/*
 * Checks the ReflectionUtils compat lookups against a private nested class. Members that exist
 * come back as ordinary reflection objects. A missing method or class is reported as an
 * InvocationTargetException whose cause is the usual reflection exception, so callers must unwrap
 * getCause() to tell the failures apart.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;

@RunWith(RobolectricTestRunner.class)
public class ReflectionUtilsTest {
    /**
     * All members are private, so the lookups must reach declared, non-public members; the
     * constructor's String parameter gives getDeclaredConstructorCompat a signature to match.
     */
    static class Target {
        private int count;

        private Target(String name) {
        }

        private int twice(int value) {
            return 2 * value;
        }
    }

    @Test
    public void compatLookupsFindDeclaredMembersOnSdk35() throws Exception {
        // The test pins the Robolectric SDK level, so these results hold for API 35.
        assertEquals(35, Build.VERSION.SDK_INT);
        assertEquals("count", ReflectionUtils.getDeclaredFieldCompat(Target.class, "count").getName());
        assertEquals("twice", ReflectionUtils.getDeclaredMethodCompat(Target.class, "twice", int.class).getName());
        assertEquals(1, ReflectionUtils.getDeclaredConstructorCompat(Target.class, String.class).getParameterCount());
        assertEquals(Target.class, ReflectionUtils.forNameCompat(Target.class.getName()));
    }

    @Test
    public void missingMemberIsThrownFromInsideInvoke() throws Exception {
        try {
            ReflectionUtils.getDeclaredMethodCompat(Target.class, "absent");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NoSuchMethodException);
        }
        try {
            ReflectionUtils.forNameCompat("app.util.Absent");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }
}
