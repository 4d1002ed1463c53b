/*
 * Callback through which a fragment reports failed subscriptions, passing the error and the
 * current view.
 */
package org.dortedex.architecture.base;

import android.view.View;

/**
 * Receives the errors of a fragment's auto subscriptions together with the fragment's view, which
 * is null when the view does not exist.
 */
public interface ErrorHandler
{
    void handleError(Throwable error, View view);
}
