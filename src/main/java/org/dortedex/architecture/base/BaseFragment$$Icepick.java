/*
 * Saves and restores BaseFragment's titleId and title in a Bundle through Icepick's helper, which
 * is built with this class's name as its key prefix.
 */
package org.dortedex.architecture.base;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class BaseFragment$$Icepick<T extends org.dortedex.architecture.base.BaseFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("org.dortedex.architecture.base.BaseFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With null state the fields keep their current values.
    if (state == null) {
      return;
    }
    target.titleId = H.getInt(state, "titleId");
    target.title = H.getString(state, "title");
    // Own fields are read before the superclass restore, while save calls the superclass first.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "titleId", target.titleId);
    H.putString(state, "title", target.title);
  }
}
