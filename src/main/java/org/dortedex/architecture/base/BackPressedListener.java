/*
 * Declares a single check returning whether a back press is allowed.
 */
package org.dortedex.architecture.base;

public interface BackPressedListener
{
    boolean allowBackPress();
}
