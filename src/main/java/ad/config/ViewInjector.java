/*
 * Fills fields tagged with ViewId by calling findViewById(int), found by reflection on a source
 * object that defaults to the target. Only fields declared directly in the target's class are
 * scanned, and fields that already hold a value are skipped.
 */
package ad.config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewInjector {

    public static void inject(Object object) {
        injectViews(object, object);
    }

    public static void inject(Object object, Object source) {
        injectViews(object, source);
    }

    private static void injectViews(Object object, Object source) {
        try {
            Method findViewByIdMethod = source.getClass().getMethod("findViewById", int.class);
            Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(ViewId.class)) {
                    if (field.get(object) == null) {
                        int viewId = field.getAnnotation(ViewId.class).value();
                        field.set(object, findViewByIdMethod.invoke(source, viewId));
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as a source without a public findViewById(int), is
            // rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
