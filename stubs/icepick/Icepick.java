// Stand-in for Icepick 3 (frankiesardo:icepick), which no registry here serves: only the calls this
// library makes. It runs the generated "..$$Icepick" injector of the target's class, or of the
// nearest superclass that has one.
package icepick;

import android.os.Bundle;

public final class Icepick
{
    private Icepick()
    {
    }

    public static <T> void saveInstanceState(T target, Bundle state)
    {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null) injector.save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state)
    {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null) injector.restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injectorFor(T target)
    {
        // Unlike Icepick, which caches injectors per class, this stub looks up and creates the
        // injector anew on every call.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass())
        {
            try
            {
                return (Injector.Object<T>) Class.forName(type.getName() + "$$Icepick", true, type.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            }
            catch (ClassNotFoundException e)
            {
                // No injector for this class: try its superclass.
            }
            catch (ReflectiveOperationException e)
            {
                throw new RuntimeException("Unable to create the injector of " + type.getName(), e);
            }
        }
        return null;
    }
}
