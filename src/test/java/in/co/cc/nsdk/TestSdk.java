package in.co.cc.nsdk;

import java.lang.reflect.Field;
import java.util.HashMap;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: Robolectric keeps static fields between tests, so each test starts the SDK afresh on the
 * current test's application.
 */
public final class TestSdk {

    private TestSdk() {
    }

    /** Forgets the SDK singleton, as a new process would. */
    public static void reset() {
        setStatic(NAZARASDK.class, "sInstance", null);
    }

    /** A fresh start of the SDK with the given params. */
    public static Application start(HashMap<String, String> params) {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        NAZARASDK.init(app, params);
        return app;
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
