package org.dortedex.architecture.view;

import android.databinding.ViewDataBinding;

/**
 * BindingType ties both callbacks to one binding class, so implementations receive it without
 * casting.
 */
public interface DataBindingAdapter<BindingType extends ViewDataBinding> {

    /**
     * Called when a new binding is created.
     */
    void onCreate(final BindingType binding);

    /**
     * Called to display the data at the specified position.
     *
     * @param position The position of the item within the adapter's data set.
     */
    void onBind(final BindingType binding, final int position);
}
