// Stand-in for icepick.Icepick (frankiesardo icepick): finds the generated X$$Icepick class of the
// target (or of its nearest superclass that has one) and lets it save/restore the @State fields.
package icepick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Icepick {
    private static final Injector.Object<java.lang.Object> NONE = new Injector.Object<>();
    private static final Map<Class<?>, Injector.Object<java.lang.Object>> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        injector(target.getClass()).save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        injector(target.getClass()).restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<java.lang.Object> injector(Class<?> cls) {
        Injector.Object<java.lang.Object> injector = INJECTORS.get(cls);
        if (injector == null) {
            injector = NONE;
            for (Class<?> c = cls; c != null && c != java.lang.Object.class; c = c.getSuperclass()) {
                try {
                    injector = (Injector.Object<java.lang.Object>) Class
                            .forName(c.getName() + "$$Icepick", true, c.getClassLoader())
                            .getDeclaredConstructor().newInstance();
                    break;
                } catch (ClassNotFoundException e) {
                    // no generated class for this level, try the superclass
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Unable to create " + c.getName() + "$$Icepick", e);
                }
            }
            INJECTORS.put(cls, injector);
        }
        return injector;
    }
}
