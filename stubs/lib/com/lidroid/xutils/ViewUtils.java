// Stand-in for the com.lidroid.xutils library (view and click injection), written from this
// app's calls: every screen calls ViewUtils.inject(this) right after setContentView.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Fills {@link ViewInject} fields and binds {@link OnClick} methods declared by the activity's own
 * class. Superclasses are not scanned: no base screen of the app carries these annotations.
 *
 * Lookup of (id, parentId): with parentId 0 the id is looked up in the whole window. Otherwise the
 * parent is looked up first and the id inside it. A view that is not found (nor its parent) leaves
 * the field null, or is skipped for clicks.
 */
public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /**
     * Only an Activity is accepted here. The library also has inject overloads for a View and for
     * a handler object with a root View, and it fills other annotations such as resource
     * injections.
     */
    public static void inject(Activity activity) {
        if (activity == null) {
            return;
        }
        injectFields(activity, activity.getClass());
        injectClicks(activity, activity.getClass());
    }

    private static View find(Activity activity, int id, int parentId) {
        if (parentId != 0) {
            View parent = activity.findViewById(parentId);
            return parent == null ? null : parent.findViewById(id);
        }
        return activity.findViewById(id);
    }

    private static void injectFields(Activity activity, Class<?> c) {
        for (Field f : c.getDeclaredFields()) {
            ViewInject vi = f.getAnnotation(ViewInject.class);
            if (vi == null || Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            View v = find(activity, vi.value(), vi.parentId());
            if (v == null) {
                continue;
            }
            if (!f.getType().isInstance(v)) {
                Log.w(TAG, "@ViewInject " + c.getName() + "." + f.getName() + ": view is a "
                        + v.getClass().getName() + ", not a " + f.getType().getName() + "; left unset");
                continue;
            }
            try {
                f.setAccessible(true);
                f.set(activity, v);
            } catch (Exception e) {
                Log.w(TAG, "@ViewInject " + c.getName() + "." + f.getName() + ": " + e);
            }
        }
    }

    private static void injectClicks(final Activity activity, Class<?> c) {
        for (final Method m : c.getDeclaredMethods()) {
            OnClick oc = m.getAnnotation(OnClick.class);
            if (oc == null || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !params[0].isAssignableFrom(View.class)) {
                Log.w(TAG, "@OnClick " + c.getName() + "." + m.getName() + " must take one View; skipped");
                continue;
            }
            m.setAccessible(true);
            int[] ids = oc.value();
            int[] parents = oc.parentId();
            for (int i = 0; i < ids.length; i++) {
                int parentId = i < parents.length ? parents[i] : 0;
                View v = find(activity, ids[i], parentId);
                if (v == null) {
                    continue;
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        invoke(m, activity, view);
                    }
                });
            }
        }
    }

    private static void invoke(Method m, Object target, View view) {
        try {
            m.invoke(target, view);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
