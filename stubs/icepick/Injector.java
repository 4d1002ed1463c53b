// Stand-in for Icepick 3's injector types (not served here): the base of the generated
// "..$$Icepick" classes and the helper that reads and writes their fields in a Bundle.
package icepick;

import android.os.Bundle;

import java.util.Map;

public class Injector
{
    /** The end of an injector chain: a class without state fields saves and restores nothing. */
    public static class Object<T> extends Injector
    {
        public void save(T target, Bundle state)
        {
        }

        public void restore(T target, Bundle state)
        {
        }
    }

    /** Keeps each field under the injector's base key followed by the field's name. */
    public static class Helper
    {
        private final String baseKey;

        public Helper(String baseKey, Map<String, Bundler<?>> bundlers)
        {
            // The bundlers map is dropped here, while Icepick's Helper keeps it for fields stored
            // through a custom Bundler.
            this.baseKey = baseKey;
        }

        public int getInt(Bundle state, String key)
        {
            return state.getInt(baseKey + key);
        }

        public void putInt(Bundle state, String key, int value)
        {
            state.putInt(baseKey + key, value);
        }

        public String getString(Bundle state, String key)
        {
            return state.getString(baseKey + key);
        }

        public void putString(Bundle state, String key, String value)
        {
            state.putString(baseKey + key, value);
        }
    }
}
