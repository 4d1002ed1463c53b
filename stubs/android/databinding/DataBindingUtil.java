// Stand-in for the data-binding runtime's DataBindingUtil (com.android.databinding:library is not
// served here): inflates the layout and returns a binding over its root.
package android.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;

public final class DataBindingUtil
{
    private DataBindingUtil()
    {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent)
    {
        // Unlike the library, which returns the layout's generated binding class, this stub always
        // wraps the root in a plain ViewDataBinding.
        return (T) new ViewDataBinding(inflater.inflate(layoutId, parent, attachToParent));
    }
}
