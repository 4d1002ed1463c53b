/*
 * Robolectric checks that a fragment's alert and toast helpers put the given text, or the resolved
 * string resource, on screen. They also check that a shown alert is dismissed once its fragment's
 * view goes away.
 */
package org.dortedex.architecture.base;

import static org.dortedex.architecture.base.Screens.open;
import static org.dortedex.architecture.base.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.dortedex.architecture.base.Screens.LoginFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Alerts and toasts. */
@RunWith(RobolectricTestRunner.class)
public class AlertsAndToastsTest
{
    @Test
    public void alertsShowTheirMessageAndCloseWithTheView()
    {
        ActivityController<BaseActivity> activity = start();
        LoginFragment login = open(activity, new LoginFragment());

        // android.R.string.cancel resolves to Cancel in Robolectric's default locale, which the
        // next assert relies on.
        login.showAlert(android.R.string.cancel);
        assertEquals("Cancel", message(ShadowDialog.getLatestDialog()));

        login.showAlert("Saved");
        assertEquals("Saved", message(ShadowDialog.getLatestDialog()));

        // 500 lines, 2500 characters, go through the large alert, which shows its text inside the
        // dialog's custom panel instead of the message view.
        String text = "line\n".repeat(500);
        login.showLargeAlert(text);
        Dialog large = ShadowDialog.getLatestDialog();
        ViewGroup custom = large.findViewById(android.support.v7.appcompat.R.id.custom);
        // The chain custom, then its first child group, then that group's first child, is the
        // layout the large alert is expected to build; a change there breaks these casts.
        TextView message = (TextView) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        assertEquals(text, message.getText().toString());
        assertTrue(large.isShowing());

        // Opening another screen replaces login and destroys its view, which should close the
        // dialog.
        open(activity, new LoginFragment());
        assertFalse(large.isShowing());
    }

    @Test
    public void toastsShowTheirText()
    {
        LoginFragment login = open(start(), new LoginFragment());

        login.showToast("Hi");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());

        login.showToast(android.R.string.cancel);
        assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
    }

    private static String message(Dialog dialog)
    {
        // Standard alert dialogs show their message in android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
