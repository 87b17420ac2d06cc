/*
 * Creates view delegates by reflection. A delegate comes either from a class name loaded through
 * the context's class loader, or from matching a view against a static table of built-in delegate
 * classes filled once when the class loads. Both paths go through newInstance, which calls the
 * public no-argument constructor. On any failure it logs a warning and returns null, so callers
 * must handle null.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.AbsListViewDelegate;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ScrollYDelegate;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.WebViewDelegate;

class InstanceCreationUtils {
    /**
     * An empty signature array makes getConstructor select the public no-argument constructor.
     */
    private static final Class<?>[] VIEW_DELEGATE_CONSTRUCTOR_SIGNATURE = new Class[0];
    private static final Class<?>[] TRANSFORMER_CONSTRUCTOR_SIGNATURE = new Class[0];
    // Maps view types to the delegate class that handles them
    private static final HashMap<Class, Class> BUILT_IN_DELEGATES = new HashMap<>();

    static {
        // If a view class appears in more than one SUPPORTED_VIEW_CLASSES list, the later
        // registration replaces the earlier one.
        addBuiltinDelegates(AbsListViewDelegate.SUPPORTED_VIEW_CLASSES, AbsListViewDelegate.class);
        addBuiltinDelegates(ScrollYDelegate.SUPPORTED_VIEW_CLASSES, ScrollYDelegate.class);
        addBuiltinDelegates(WebViewDelegate.SUPPORTED_VIEW_CLASSES, WebViewDelegate.class);
    }

    /**
     * getConstructor finds only public constructors. The unchecked cast means a class of the wrong
     * type fails with ClassCastException where the caller assigns the result.
     */
    private static <T> T newInstance(Context context, Class clazz, Class[] paramTypes, Object... initArgs) {
        Object result = null;
        try {
            result = clazz.getConstructor(paramTypes).newInstance(initArgs);
        } catch (Exception e) {
            Log.w("InstanceCreationUtils", "Cannot instantiate class: " + clazz.getName(), e);
        }
        return (T) result;
    }

    static <T> T instantiateViewDelegate(Context context, String className) {
        Object obj = null;
        try {
            // A failed loadClass is caught below and logged with the class name.
            obj = newInstance(context, context.getClassLoader().loadClass(className), VIEW_DELEGATE_CONSTRUCTOR_SIGNATURE);
        } catch (Exception e) {
            Log.w("InstanceCreationUtils", "Cannot instantiate class: " + className, e);
        }
        return (T) obj;
    }

    static ViewDelegate getBuiltInViewDelegate(View view) {
        // HashMap iteration order is unspecified, so if the view is an instance of several
        // registered classes, which delegate is chosen is not defined.
        for (Map.Entry<Class, Class> entry : BUILT_IN_DELEGATES.entrySet()) {
            if (entry.getKey().isInstance(view)) {
                return newInstance(view.getContext(), entry.getValue(), VIEW_DELEGATE_CONSTRUCTOR_SIGNATURE);
            }
        }
        // No registered class matches this view, so there is no built-in delegate.
        return null;
    }

    private static void addBuiltinDelegates(Class[] classes, Class<?> handlerClass) {
        for (Class clazz : classes) {
            // put replaces any earlier handler for the same view class.
            BUILT_IN_DELEGATES.put(clazz, handlerClass);
        }
    }
}
