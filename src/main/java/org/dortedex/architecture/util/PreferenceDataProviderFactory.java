/*
 * Turns a plain interface into a SharedPreferences-backed object: create returns a dynamic proxy
 * whose handler maps each call to a key built from the path prefix and the method name. Methods
 * named get or is read a value, set methods write one, and edit, commit and apply gather writes
 * into one shared editor guarded by a fair lock. Types without a dedicated preference call are
 * stored as Gson JSON strings, and clear removes the keys under the path.
 */
package org.dortedex.architecture.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ConcurrentModificationException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PreferenceDataProviderFactory
{
    private final SharedPreferences preferences;
    private final Gson gson;

    public PreferenceDataProviderFactory(SharedPreferences preferences, Gson gson)
    {
        this.preferences = preferences;
        this.gson = gson;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> targetInterface, String path)
    {
        Invocation invocation = new Invocation(path, targetInterface);
        T result = (T) Proxy.newProxyInstance(targetInterface.getClassLoader(), new Class[]{targetInterface}, invocation);
        // The handler needs the proxy for fluent returns, so it is given the proxy only after
        // creation.
        invocation.realisation = result;
        return result;
    }

    /**
     * One handler per proxy; each holds its own editor, so batches on different proxies are
     * independent.
     */
    private class Invocation implements InvocationHandler
    {
        private final String path;
        private final Class targetClass;
        /**
         * The proxy itself, returned by set and edit methods whose return type is the interface.
         */
        private Object realisation;

        /**
         * Fair lock, so waiting threads take it in arrival order; it guards editor.
         */
        private Lock editorLock = new ReentrantLock(true);
        /**
         * Non-null only between edit and commit or apply; while set, setters write into it without
         * saving.
         */
        private SharedPreferences.Editor editor;

        private Invocation(String path, Class targetClass)
        {
            this.path = path;
            this.targetClass = targetClass;
        }

        /**
         * Dispatch is by name: the get or is prefix first, then the set prefix, then the exact
         * names edit, commit, apply and clear; anything else, including toString, equals and
         * hashCode called on the proxy, throws UnsupportedOperationException.
         */
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable
        {
            if (method.getName().startsWith("get") || method.getName().startsWith("is"))
            {
                // Accepted shapes are no arguments, one default value, or a String suffix followed
                // by a default value.
                if (args != null && args.length > 2)
                    throw new IllegalArgumentException("Count of parameters must be 0 or 1 (default value)");

                Class returning = method.getReturnType();
                String key;
                if (method.getName().startsWith("is"))
                {
                    if (returning.equals(Boolean.class) || returning.equals(boolean.class))
                    {
                        // The key is the path plus the rest of the name in lower case: with path
                        // user., isLoggedIn reads user.loggedin and getName reads user.name.
                        key = path + method.getName().substring(2).toLowerCase();
                    }
                    else
                        throw new IllegalArgumentException("Returning type of method " + method.getName() + " must be boolean or " + Boolean.class.getName());
                }
                else
                    key = path + method.getName().substring(3).toLowerCase();

                // Without a default, get falls back to zero, false or null depending on the type.
                Object def = null;
                if (args != null && args.length == 1)
                {
                    // The parameter type must equal the return type exactly, so an Integer default
                    // does not fit an int getter.
                    if (returning.equals(method.getParameterTypes()[0]))
                    {
                        def = args[0];
                    }
                    else throw new IllegalArgumentException("Type of default value must be equal "
                                                                    + "to returning type. Default value type is "
                                                                    + method.getParameterTypes()[0].getName()
                                                                    + " Returning type is " + returning.getName());
                }
                else if (args != null && args.length == 2)
                {
                    if (!String.class.equals(method.getParameterTypes()[0])) throw new IllegalArgumentException("Suffix must be String");
                    else if (args[0] == null) throw new IllegalArgumentException("Suffix must not be null");
                    else if (returning.equals(method.getParameterTypes()[1]))
                    {
                        def = args[1];
                        // The suffix is appended after lowercasing, so getScore("Level1", 0) with
                        // path user. reads user.scoreLevel1.
                        key = key + args[0];
                    }
                    else throw new IllegalArgumentException("Type of default value must be equal"
                                                                    + " to returning type. Default value type is "
                                                                    + method.getParameterTypes()[1].getName()
                                                                    + " Returning type is " + returning.getName());
                }
                return get(returning, key, def);
            }

            if (method.getName().startsWith("set"))
            {
                // Accepted shapes are one value, or a String suffix followed by a value; the
                // return type must be void or the interface.
                if (args == null || args.length == 0 || args.length > 2)
                    throw new IllegalArgumentException("Count of parameters must be 1 (value) or 2 (suffix and value)");

                boolean returnThis = checkTypeOrThrow(method);

                // Same key rule as the getters, so setName and getName share user.name for path
                // user.
                String key = path + method.getName().substring(3).toLowerCase();
                // The storage type comes from the last parameter's declared type, not from the
                // runtime value.
                Object value;
                if (args.length == 1)
                {
                    value = args[0];
                }
                else
                {
                    if (!String.class.equals(method.getParameterTypes()[0]))
                        throw new IllegalArgumentException("Suffix must be String");
                    else if (args[0] == null)
                        throw new IllegalArgumentException("Suffix must not be null");
                    else
                    {
                        key = key + args[0];
                        value = args[1];
                    }
                }
                set(method.getParameterTypes()[args.length - 1], key, value, method.getAnnotation(Synchronously.class) != null);

                if (returnThis) return realisation;
            }
            else if (method.getName().equals("edit"))
            {
                if (args != null && args.length != 0) throw new IllegalArgumentException("Method can't has any parameters");

                boolean returnThis = checkTypeOrThrow(method);

                try
                {
                    editorLock.lock();
                    // Only one batch per proxy may be open; a second edit before commit or apply
                    // throws.
                    if (editor != null) throw new ConcurrentModificationException();
                    editor = preferences.edit();
                }
                finally
                {
                    editorLock.unlock();
                }

                if (returnThis) return realisation;
            }
            else if (method.getName().equals("commit"))
            {
                if (args != null && args.length > 0) throw new IllegalArgumentException("Method can't has any parameters");

                // commit and apply must return void, unlike edit and setters, which may return the
                // proxy.
                if (!method.getReturnType().equals(void.class)) { throw new IllegalArgumentException("Method must returns void");}

                try
                {
                    editorLock.lock();
                    if (editor == null) throw new IllegalStateException("The object is not in editor mode");
                    // The boolean result of commit is discarded; resetting editor ends batch mode
                    // so edit can be called again.
                    editor.commit();
                    editor = null;
                }
                finally
                {
                    editorLock.unlock();
                }
            }
            else if (method.getName().equals("apply"))
            {
                if (args != null && args.length > 0) throw new IllegalArgumentException("Method can't has any parameters");

                if (!method.getReturnType().equals(void.class)) { throw new IllegalArgumentException("Method must returns void");}

                try
                {
                    editorLock.lock();
                    if (editor == null) throw new IllegalStateException("The object is not in editor mode");
                    // apply saves in the background; editor is reset as with commit.
                    editor.apply();
                    editor = null;
                }
                finally
                {
                    editorLock.unlock();
                }
            }
            else if (method.getName().equals("clear"))
            {
                // Uses its own editor and commits at once, outside any open batch; matching is a
                // plain prefix test, so keys of another path whose text starts with this path are
                // removed too.
                SharedPreferences.Editor localEditor = preferences.edit();
                for (final String key : preferences.getAll().keySet())
                {
                    if (key.startsWith(path)) localEditor.remove(key);
                }
                localEditor.commit();
            }
            else throw new UnsupportedOperationException();

            return null;
        }

        private Object get(Class type, final String key, final Object def)
        {
            // Both boxed and primitive names are matched, since the declared type may be either.
            switch (type.getName())
            {
                case "java.lang.Integer":
                case "int":
                    return preferences.getInt(key, def == null ? 0 : (Integer) def);
                case "java.lang.Float":
                case "float":
                    return preferences.getFloat(key, def == null ? 0 : (Float) def);
                case "java.lang.Long":
                case "long":
                    return preferences.getLong(key, def == null ? 0L : (Long) def);
                case "java.lang.Boolean":
                case "boolean":
                    return preferences.getBoolean(key, def != null && (Boolean) def);
                case "java.lang.String":
                    return preferences.getString(key, (String) def);
                default:
                    // Other types are read as JSON, and def is not used; a missing key gives a
                    // null string, which Gson turns into null.
                    return gson.fromJson(preferences.getString(key, null), type);
            }
        }

        @SuppressLint("CommitPrefEdits")
        private void set(final Class type, final String key, final Object value, final boolean synchronously)
        {
            // Locking before the check makes reading editor and using it one step: with a batch
            // open the lock is held through the put, so commit or apply on another thread cannot
            // swap the editor midway; without a batch it is released at once and a private editor
            // is used.
            editorLock.lock();

            final boolean editorMode = editor != null;
            if (!editorMode) editorLock.unlock();

            SharedPreferences.Editor localEditor = editorMode ? editor : preferences.edit();
            try
            {
                switch (type.getName())
                {
                    // A null value for a numeric or boolean type throws NullPointerException on
                    // unboxing.
                    case "java.lang.Integer":
                    case "int":
                        localEditor.putInt(key, (Integer) value);
                        break;
                    case "java.lang.Float":
                    case "float":
                        localEditor.putFloat(key, (Float) value);
                        break;
                    case "java.lang.Long":
                    case "long":
                        localEditor.putLong(key, (Long) value);
                        break;
                    case "java.lang.Boolean":
                    case "boolean":
                        localEditor.putBoolean(key, (Boolean) value);
                        break;
                    case "java.lang.String":
                        localEditor.putString(key, (String) value);
                        break;
                    // Any other type, such as a list or custom object, is stored as its Gson JSON
                    // string and read back by the default branch of get.
                    default:
                        localEditor.putString(key, gson.toJson(value));
                        break;
                }
            }
            finally
            {
                // Released even when a put throws, so an open batch never blocks other threads.
                if (editorMode) editorLock.unlock();
            }
            // In batch mode the value waits in the shared editor until commit or apply.
            if (editorMode) return;
            // Methods annotated with Synchronously commit on the calling thread; others use apply.
            if (synchronously) localEditor.commit();
            else localEditor.apply();
        }

        private boolean checkTypeOrThrow(final Method method)
        {
            // True means the method returns the interface type, so the caller returns the proxy
            // for chaining.
            boolean returnThis = method.getReturnType().equals(targetClass);
            if (!returnThis && !method.getReturnType().equals(void.class))
                throw new IllegalArgumentException("Method must returns void or " + targetClass.getName());
            return returnThis;
        }
    }
}
