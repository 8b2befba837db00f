package in.co.cc.nsdk;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: Robolectric keeps static fields between tests, so each test starts the SDK afresh on the
 * current test's application, as a new process would.
 */
public final class TestSdk {

    private static List<Class<?>> singletons;

    private TestSdk() {
    }

    /** Forgets every singleton of the SDK (static fields holding an instance of their own class). */
    public static void reset() {
        for (Class<?> type : singletonClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == type) {
                    try {
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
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

    private static synchronized List<Class<?>> singletonClasses() {
        if (singletons == null) {
            singletons = new ArrayList<>();
            try {
                File self = new File(TestSdk.class.getClassLoader().getResource("in/co/cc/nsdk/NAZARASDK.class").toURI());
                File root = self.getParentFile().getParentFile().getParentFile().getParentFile().getParentFile();
                collect(root, root, singletons);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return singletons;
    }

    private static void collect(File root, File dir, List<Class<?>> out) throws ClassNotFoundException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(root, file, out);
            } else if (file.getName().endsWith(".class") && !file.getName().contains("$")) {
                String path = root.toURI().relativize(file.toURI()).getPath();
                String name = path.substring(0, path.length() - ".class".length()).replace('/', '.');
                if (name.startsWith("in.co.cc.nsdk.") && !name.startsWith("in.co.cc.nsdk.R")) {
                    out.add(Class.forName(name, false, TestSdk.class.getClassLoader()));
                }
            }
        }
    }
}
