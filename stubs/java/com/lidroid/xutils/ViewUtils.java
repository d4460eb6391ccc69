/*
 * Stand-in for xUtils 2's ViewUtils (not served by a registry): binds @ViewInject fields and
 * @OnClick methods, private ones included, of an activity, a view holder or any object by reflection.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ViewUtils {
    private ViewUtils() {}

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View v = root.findViewById(vi.value());
                if (v == null) continue;
                try { f.setAccessible(true); f.set(handler, v); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                if (oc == null) continue;
                m.setAccessible(true);
                final Object target = handler;
                for (int id : oc.value()) {
                    View v = root.findViewById(id);
                    if (v == null) continue;
                    v.setOnClickListener(view -> {
                        try { m.invoke(target, view); } catch (Exception e) { throw new RuntimeException(e); }
                    });
                }
            }
        }
    }
}
