/*
 * Wraps Toast.makeText with the short duration, for either text or a string resource id, always on
 * the context given at construction.
 */
package org.dortedex.architecture.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts on the context it was built with.
 */
public class Toaster
{
    private final Context context;

    public Toaster(Context context)
    {
        this.context = context;
    }

    public void toast(String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void toast(int resId)
    {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
