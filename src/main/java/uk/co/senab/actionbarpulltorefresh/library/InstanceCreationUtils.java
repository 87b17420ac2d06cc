package uk.co.senab.actionbarpulltorefresh.a;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.a.c.a;

/**
 * Creates instances by reflection; failures are logged and give null rather than throwing.
 */
class h {
    /**
     * An empty parameter list, so getConstructor picks the public no-argument constructor.
     */
    private static final Class<?>[] a_3 = new Class[0];
    private static final Class<?>[] b = new Class[0];
    // Maps view types to the delegate class that handles them
    private static final HashMap<Class, Class> c = new HashMap<>();

    static {
        a(a.a, a.class);
        a(uk.co.senab.actionbarpulltorefresh.a.c.d.a, uk.co.senab.actionbarpulltorefresh.a.c.d.class);
        a(uk.co.senab.actionbarpulltorefresh.a.c.f.a, uk.co.senab.actionbarpulltorefresh.a.c.f.class);
    }

    private static <T> T a(Context context, Class clazz, Class[] paramTypes, Object... initArgs) {
        Object result = null;
        try {
            result = clazz.getConstructor(paramTypes).newInstance(initArgs);
        } catch (Exception e) {
            Log.w("InstanceCreationUtils", "Cannot instantiate class: " + clazz.getName(), e);
        }
        return (T) result;
    }

    static <T> T a(Context context, String className) {
        Object obj = null;
        try {
            obj = a(context, context.getClassLoader().loadClass(className), a_3);
        } catch (Exception e) {
            Log.w("InstanceCreationUtils", "Cannot instantiate class: " + className, e);
        }
        return (T) obj;
    }

    /**
     * Returns a new instance for the first registered type the view is an instance of. HashMap
     * order is unspecified, so if a view matches several keys, which one wins is not fixed.
     * Returns null when nothing matches.
     */
    static uk.co.senab.actionbarpulltorefresh.a.c.e a(View view) {
        for (Map.Entry<Class, Class> entry : c.entrySet()) {
            if (entry.getKey().isInstance(view)) {
                return (uk.co.senab.actionbarpulltorefresh.a.c.e) a(view.getContext(), entry.getValue(), a_3);
            }
        }
        return null;
    }

    /**
     * Registering a type again replaces its earlier handler.
     */
    private static void a(Class[] classes, Class<?> handlerClass) {
        int i = 0;
        int length = classes.length;
        while (i < length) {
            h.c.put(classes[i], handlerClass);
            i++;
        }
    }
}
