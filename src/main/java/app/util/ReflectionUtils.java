/*
 * Looks up fields, methods, constructors and classes by name. On API 29 and above it first calls
 * Class's own lookup methods reflectively, and falls back to the direct calls when that path
 * yields null. The static initializer captures those Method objects once; if one lookup throws, it
 * and the ones after it stay null, and the direct path is used for them. A lookup that fails
 * inside the reflective path surfaces as an InvocationTargetException to the caller rather than
 * falling back.
 */
package app.util;

import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionUtils {
    public static final String TAG = "DoubleReflector";
    public static Method forNameMethod;
    public static Method getDeclaredConstructorMethod;
    public static Method getDeclaredFieldMethod;
    public static Method getDeclaredMethodMethod;

    // Class's own lookup methods, invoked reflectively on API 29 and above
    static {
        try {
            // Varargs parameters are matched by their array type, so Class[].class stands for
            // Class<?>... here.
            getDeclaredFieldMethod = Class.class.getDeclaredMethod("getDeclaredField", new Class[]{String.class});
            getDeclaredMethodMethod = Class.class.getDeclaredMethod("getDeclaredMethod", new Class[]{String.class, Class[].class});
            getDeclaredConstructorMethod = Class.class.getDeclaredMethod("getDeclaredConstructor", new Class[]{Class[].class});
            forNameMethod = Class.class.getDeclaredMethod("forName", new Class[]{String.class});
        } catch (Throwable th) {
        }
    }

    public static Field getDeclaredFieldCompat(Class<?> clazz, String fieldName) throws Exception {
        Field target = null;
        if (Build.VERSION.SDK_INT >= 29 && getDeclaredFieldMethod != null) {
            // The field name is the single element of invoke's argument array; the receiver is the
            // Class being searched.
            target = (Field) getDeclaredFieldMethod.invoke(clazz, new Object[]{fieldName});
        }
        if (target == null) {
            target = clazz.getDeclaredField(fieldName);
        }
        return target;
    }

    public static Method getDeclaredMethodCompat(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws Exception {
        Method target = null;
        if (Build.VERSION.SDK_INT >= 29 && getDeclaredMethodMethod != null) {
            // parameterTypes is wrapped as one element so it binds to getDeclaredMethod's Class[]
            // parameter instead of being spread into separate invoke arguments.
            target = (Method) getDeclaredMethodMethod.invoke(clazz, new Object[]{methodName, parameterTypes});
        }
        if (target == null) {
            target = clazz.getDeclaredMethod(methodName, parameterTypes);
        }
        return target;
    }

    public static Constructor getDeclaredConstructorCompat(Class<?> clazz, Class<?>... parameterTypes) throws Exception {
        Constructor target = null;
        if (Build.VERSION.SDK_INT >= 29 && getDeclaredConstructorMethod != null) {
            // The same wrapping keeps the Class[] from being taken as invoke's own argument array.
            target = (Constructor) getDeclaredConstructorMethod.invoke(clazz, new Object[]{parameterTypes});
        }
        if (target == null) {
            target = clazz.getDeclaredConstructor(parameterTypes);
        }
        return target;
    }

    public static Class<?> forNameCompat(String className) throws Exception {
        Class target = null;
        if (Build.VERSION.SDK_INT >= 29 && forNameMethod != null) {
            // forName is static, so invoke gets a null receiver.
            target = (Class) forNameMethod.invoke(null, new Object[]{className});
        }
        if (target == null) {
            target = Class.forName(className);
        }
        return target;
    }
}
