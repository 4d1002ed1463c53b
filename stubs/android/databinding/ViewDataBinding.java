// Stand-in for the data-binding runtime's ViewDataBinding (com.android.databinding:library is not
// served here): a binding over an inflated layout's root. Without generated binding classes there
// are no binding expressions, so nothing is ever pending.
package android.databinding;

import android.view.View;

/**
 * Concrete here, unlike the library's abstract class, so it can be created directly.
 */
public class ViewDataBinding
{
    private final View root;

    protected ViewDataBinding(View root)
    {
        this.root = root;
    }

    public View getRoot()
    {
        return root;
    }

    public void executePendingBindings()
    {
    }
}
