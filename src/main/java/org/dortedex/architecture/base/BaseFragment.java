/*
 * Base for screens built as data-bound fragments: it inflates a layout found by naming convention,
 * sets the action bar title from saved fields, and carries view state across view recreation.
 * Views registered in savable are written to a Bundle when the view is destroyed or instance state
 * is saved, and read back in onViewStateRestored. RxJava subscriptions are grouped into a
 * view-scoped list and a fragment-scoped list, each unsubscribed in the matching teardown
 * callback.
 */
package org.dortedex.architecture.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import icepick.Icepick;
import icepick.State;

import java.util.HashMap;
import java.util.Map;

import org.dortedex.architecture.R;
import org.dortedex.architecture.util.Easy;
import org.dortedex.architecture.util.Toaster;

import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.internal.util.SubscriptionList;
import rx.schedulers.Schedulers;

public abstract class BaseFragment<T extends ViewDataBinding> extends Fragment
{
    /**
     * Views whose state is saved and restored, keyed by the Bundle key used for each; it is
     * emptied in onDestroyView after their states are captured.
     */
    protected Map<String, View> savable;
    /**
     * Created in onViewCreated and unsubscribed in onDestroyView, so view subscriptions can only
     * be added between those two calls.
     */
    private SubscriptionList viewSubscriptions;
    /**
     * Created in onCreate and unsubscribed in onDestroy; adding a subscription before onCreate
     * hits a null list.
     */
    private SubscriptionList fragmentSubscriptions;
    /**
     * Only the latest dialog is kept, so dismissAlert closes just that one.
     */
    private AlertDialog alert;
    private UIExecutor uiExecutor = new UIExecutor();
    /**
     * Scheduled work goes through the same executor as post, which onResume readies and onPause
     * pauses.
     */
    protected Scheduler uiScheduler = Schedulers.from(uiExecutor);
    /**
     * Filled in onDestroyView; because the instance is retained, these states outlive the view
     * and, when non-empty, are restored ahead of savedInstanceState.
     */
    private Bundle transactionSavedState;
    /**
     * Zero means onCreateView derives the layout from the class name.
     */
    protected int layoutId;
    /**
     * Saved by the generated Icepick class; onViewCreated uses title when non-null, otherwise
     * titleId when it is not zero.
     */
    @State
    protected int titleId;
    @State
    protected String title;
    /**
     * Must be assigned before any AutoSubscription error arrives, since onError calls it directly.
     */
    protected ErrorHandler errorHandler;
    protected int sidebarId;
    Toaster toaster;
    private T binding;

    protected T getBinding()
    {
        return binding;
    }

    public BaseFragment()
    {
        super();
        // The override below merges into this bundle instead of replacing it, so getArguments is
        // non-null from construction on.
        super.setArguments(new Bundle());
        savable = new HashMap<>();
        transactionSavedState = new Bundle();
        setRetainInstance(true);
    }

    @Override
    public void setArguments(Bundle args)
    {
        // Works on a copy so the caller's bundle is left as it was when
        // FragmentStack.removeSystemTags edits it; the remaining entries go on top of the existing
        // arguments, and a key present in both takes the new value.
        Bundle tempBundle = new Bundle(args);
        FragmentStack.removeSystemTags(tempBundle);

        getArguments().putAll(tempBundle);
    }

    @SuppressWarnings("unused")
    public void addFragmentSubscription(Subscription s)
    {
        fragmentSubscriptions.add(s);
    }

    @SuppressWarnings("unused")
    public void addViewSubscription(Subscription s)
    {
        viewSubscriptions.add(s);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (layoutId == 0) {
            // For example, ProfileFragment becomes screen_profile and UserListFragment becomes
            // screen_userlist; every occurrence of Fragment in the simple name is dropped.
            String resName = "screen_" + getClass().getSimpleName().replace("Fragment", "").toLowerCase();

            Easy.logD("Creating fragment view. Name", resName);

            layoutId = getResources().getIdentifier(resName, "layout", getActivity().getPackageName());

            // getIdentifier returns 0 when no such layout exists, so a class that breaks the
            // convention fails here unless it sets layoutId itself.
            if (layoutId <= 0) throw new IllegalStateException("screen name not follow Name Convention or resource " + resName + " not exists");
        }

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false);
        return binding.getRoot();
    }

    protected void showAlert(int message)
    {
        alert = new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    protected void showAlert(String message)
    {
        alert = new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
        alert.show();
    }

    protected void showLargeAlert(CharSequence message)
    {
        // The dialog_message layout must have a TextView as its first child, as the cast below
        // relies on it.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null, false);
        TextView messageView = (TextView) view.getChildAt(0);
        alert = new AlertDialog.Builder(getActivity()).setView(view).setPositiveButton(android.R.string.ok, null).create();
        messageView.setText(message);
        alert.show();
    }

    private void dismissAlert()
    {
        if (alert != null)
        {
            alert.dismiss();
            alert = null;
        }
    }

    protected void showToast(String message)
    {
        // Created on first use, from the application context.
        if (toaster == null) toaster = new Toaster(getActivity().getApplicationContext());
        toaster.toast(message);
    }

    protected void showToast(int resId)
    {
        if (toaster == null) toaster = new Toaster(getActivity().getApplicationContext());
        toaster.toast(resId);
    }

    public FragmentStack getFragmentStack()
    {
        // Requires the host activity to be a BaseActivity; any other host fails this cast.
        return ((BaseActivity) getActivity()).getFragmentStack();
    }

    /**
     * Override this method for change behavior after finish transaction with results
     */
    @SuppressWarnings("EmptyMethod")
    public void onFragmentResult()
    {

    }

    /**
     * Run {@code command} in ui thread in the next frame
     * @param command {@link Runnable} to run
     */
    public void post(Runnable command)
    {
        uiExecutor.executeNextFrame(command);
    }

    public int getSidebarId()
    {
        return sidebarId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        fragmentSubscriptions = new SubscriptionList();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        uiExecutor.ready();
        // A true flag in the arguments marks a pending result; removing it first makes
        // onFragmentResult fire once each time the flag is set.
        if (getArguments().getBoolean("_SAVE_TAG_FOR_ARGUMENTS"))
        {
            getArguments().remove("_SAVE_TAG_FOR_ARGUMENTS");
            onFragmentResult();
        }
    }

    private ActionBar getActionBar()
    {
        return ((BaseActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onPause()
    {
        uiExecutor.pause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Icepick writes the @State fields first, then the view states go into the same bundle.
        Icepick.saveInstanceState(this, outState);
        saveViewsStates(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Title fields are restored here so the action bar title below sees them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        // A fresh list per view, because onDestroyView unsubscribed the previous one.
        viewSubscriptions = new SubscriptionList();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (title != null)
            actionBar.setTitle(title);
        else if (titleId != 0)
            actionBar.setTitle(titleId);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // States captured when this retained fragment's previous view was destroyed take priority;
        // savedInstanceState is used only when there are none.
        if (!transactionSavedState.isEmpty())
            restoreViewsStates(transactionSavedState);
        else if (savedInstanceState != null)
            restoreViewsStates(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // Views must be saved before savable is cleared, or nothing would be captured.
        saveViewsStates(transactionSavedState);
        savable.clear();
        dismissAlert();
        super.onDestroyView();
        viewSubscriptions.unsubscribe();
        viewSubscriptions.clear();
        // getBinding returns null from here until the next onCreateView.
        binding = null;
    }

    @Override
    public void onDestroy()
    {
        fragmentSubscriptions.unsubscribe();
        fragmentSubscriptions.clear();
        super.onDestroy();
    }

    protected void saveViewsStates(Bundle bundle)
    {
        for (Map.Entry<String, View> entry : savable.entrySet())
        {
            // Branch order matters: EditText and CheckBox are TextView subclasses, so they are
            // tested before the plain TextView branch. Views of any other type are not saved.
            if (entry.getValue() instanceof ListView)
                bundle.putInt(entry.getKey(), ((ListView) entry.getValue()).getFirstVisiblePosition());
            else if (entry.getValue() instanceof RecyclerView)
                bundle.putParcelable(entry.getKey(), ((RecyclerView) entry.getValue()).getLayoutManager().onSaveInstanceState());
            else if (entry.getValue() instanceof EditText)
            {
                EditText et = (EditText) entry.getValue();
                bundle.putString(entry.getKey(), et.getText().toString());
                // The error goes under the key plus _error, and only when non-empty; for key email
                // it is stored as email_error.
                if (et.getError() != null)
                {
                    String error = et.getError().toString();
                    if (!error.isEmpty()) bundle.putString(entry.getKey() + "_error", error);
                }
            }
            else if (entry.getValue() instanceof CheckBox)
                bundle.putBoolean(entry.getKey(), ((CheckBox) entry.getValue()).isChecked());
            else if (entry.getValue() instanceof TextView)
                bundle.putString(entry.getKey(), ((TextView) entry.getValue()).getText().toString());
            else if (entry.getValue() instanceof ViewPager)
                bundle.putInt(entry.getKey(), ((ViewPager) entry.getValue()).getCurrentItem());
            else if (entry.getValue() instanceof GridView)
                bundle.putInt(entry.getKey(), ((GridView) entry.getValue()).getFirstVisiblePosition());
        }
    }

    protected void restoreViewsStates(Bundle bundle)
    {
        // Pending bindings run first so they cannot later overwrite the restored values.
        if (getBinding() != null) getBinding().executePendingBindings();

        for (Map.Entry<String, View> entry : savable.entrySet())
        {
            // Keys missing from the bundle are skipped, so a partly filled bundle restores only
            // what it holds.
            if (!bundle.containsKey(entry.getKey())) continue;

            // Each branch mirrors saveViewsStates; ListView and GridView scroll back to the saved
            // first visible position. A registered view of another type throws when its key is
            // present.
            if (entry.getValue() instanceof ListView)
                ((ListView) entry.getValue()).setSelection(bundle.getInt(entry.getKey(), 0));
            else if (entry.getValue() instanceof RecyclerView)
                ((RecyclerView) entry.getValue()).getLayoutManager().onRestoreInstanceState(bundle.getParcelable(entry.getKey()));
            else if (entry.getValue() instanceof EditText)
            {
                EditText et = (EditText) entry.getValue();
                et.setText(bundle.getString(entry.getKey()));
                // A missing error key gives null, which leaves any current error on the field.
                String error = bundle.getString(entry.getKey() + "_error", null);
                if (error != null) et.setError(error);
            }
            else if (entry.getValue() instanceof CheckBox)
                ((CheckBox) entry.getValue()).setChecked(bundle.getBoolean(entry.getKey(), false));
            else if (entry.getValue() instanceof TextView)
                ((TextView) entry.getValue()).setText(bundle.getString(entry.getKey(), ""));
            else if (entry.getValue() instanceof ViewPager)
                ((ViewPager) entry.getValue()).setCurrentItem(bundle.getInt(entry.getKey()));
            else if (entry.getValue() instanceof GridView)
                ((GridView) entry.getValue()).setSelection(bundle.getInt(entry.getKey()));
            else
                throw new RuntimeException("Restoring state for " + entry.getValue().getClass().getCanonicalName() + " not implemented");
        }
    }

    public Scheduler getUiScheduler()
    {
        return uiScheduler;
    }

    /**
     * Completion is ignored, and errors go to errorHandler with the current view, which is null
     * once the view is destroyed.
     */
    private abstract class AutoSubscription<T> extends Subscriber<T>
    {
        @Override
        public void onCompleted()
        {
        }

        @Override
        public void onError(Throwable error)
        {
            errorHandler.handleError(error, getView());
        }
    }

    protected abstract class FragmentSubscription<T> extends AutoSubscription<T>
    {
        protected FragmentSubscription()
        {
            super();
            // Registers itself, so it must be constructed after onCreate; it is unsubscribed in
            // onDestroy.
            fragmentSubscriptions.add(this);
        }
    }

    protected abstract class ViewSubscription<T> extends AutoSubscription<T>
    {
        protected ViewSubscription()
        {
            super();
            // Registers itself, so it must be constructed between onViewCreated and onDestroyView.
            viewSubscriptions.add(this);
        }
    }
}
