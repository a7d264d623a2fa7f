// Stand-in for icepick.Injector (frankiesardo icepick): base of the generated X$$Icepick classes
// (Injector.Object) and the Bundle helper they call (Injector.Helper, keys = prefix + field name).
package icepick;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class Injector {

    /** Base of a generated injector; the chain ends here with nothing to do. */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    public static class Helper {
        private final String prefix;

        /** The generated classes pass no custom bundlers (their maps stay empty). */
        public Helper(String prefix, Map<String, Bundler<?>> bundlers) {
            // The bundlers map is dropped here, while icepick keeps it to save and restore fields
            // through their custom Bundler.
            this.prefix = prefix;
        }

        public Serializable getSerializable(Bundle state, String key) {
            return state.getSerializable(prefix + key);
        }

        public void putSerializable(Bundle state, String key, Serializable value) {
            state.putSerializable(prefix + key, value);
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(prefix + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(prefix + key, value);
        }

        public Boolean getBoxedBoolean(Bundle state, String key) {
            return state.containsKey(prefix + key) ? (Boolean) state.get(prefix + key) : null;
        }

        public void putBoxedBoolean(Bundle state, String key, Boolean value) {
            if (value != null) {
                state.putBoolean(prefix + key, value);
            }
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(prefix + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(prefix + key, value);
        }

        public long getLong(Bundle state, String key) {
            return state.getLong(prefix + key);
        }

        public void putLong(Bundle state, String key, long value) {
            state.putLong(prefix + key, value);
        }

        public Long getBoxedLong(Bundle state, String key) {
            return state.containsKey(prefix + key) ? (Long) state.get(prefix + key) : null;
        }

        public void putBoxedLong(Bundle state, String key, Long value) {
            if (value != null) {
                state.putLong(prefix + key, value);
            }
        }

        public ArrayList<String> getStringArrayList(Bundle state, String key) {
            return state.getStringArrayList(prefix + key);
        }

        public void putStringArrayList(Bundle state, String key, ArrayList<String> value) {
            state.putStringArrayList(prefix + key, value);
        }
    }
}
