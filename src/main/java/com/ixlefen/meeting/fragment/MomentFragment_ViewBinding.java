/*
 * Binds the three filter spinners, the progress bar, the swipe layout and the list of a
 * MomentFragment, and forwards spinner selections to its onCategory, onArea and onFriend handlers.
 * It also keeps the spinner views here, so that unbind can detach their listeners after nulling
 * the target's fields.
 */
package com.ixlefen.meeting.fragment;

import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.view.SelectAgainSpinner;

public class MomentFragment_ViewBinding implements Unbinder {
  private MomentFragment target;

  private View categoryView;

  private View areaView;

  private View friendView;

  public MomentFragment_ViewBinding(final MomentFragment target, View source) {
    this.target = target;

    View view;
    // The description string appears in the exception thrown when the id is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.sp_category, "field 'mCategory' and method 'onCategory'");
    // castView throws if the view is not a SelectAgainSpinner, so a layout that uses a different
    // widget fails here.
    target.mCategory = Utils.castView(view, R.id.sp_category, "field 'mCategory'", SelectAgainSpinner.class);
    categoryView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // The parent is cast to Spinner to match the handler's first parameter, and position is
        // passed through unchanged.
        target.onCategory(Utils.castParam(parent, "onItemSelected", 0, "onCategory", 0, Spinner.class), position);
      }

      // Nothing-selected events are dropped, so the fragment keeps its last filter.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.sp_area, "field 'mArea' and method 'onArea'");
    target.mArea = Utils.castView(view, R.id.sp_area, "field 'mArea'", SelectAgainSpinner.class);
    areaView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onArea(Utils.castParam(parent, "onItemSelected", 0, "onArea", 0, Spinner.class), position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = Utils.findRequiredView(source, R.id.sp_friend, "field 'mFriend' and method 'onFriend'");
    target.mFriend = Utils.castView(view, R.id.sp_friend, "field 'mFriend'", SelectAgainSpinner.class);
    friendView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onFriend(Utils.castParam(parent, "onItemSelected", 0, "onFriend", 0, Spinner.class), position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // These views have no handlers, so only their fields are set and nothing needs detaching
    // later.
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the fragment's fields be cleared after this.target is nulled.
    MomentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCategory = null;
    target.mArea = null;
    target.mFriend = null;
    target.pbLoading = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;

    ((AdapterView<?>) categoryView).setOnItemSelectedListener(null);
    categoryView = null;
    ((AdapterView<?>) areaView).setOnItemSelectedListener(null);
    areaView = null;
    ((AdapterView<?>) friendView).setOnItemSelectedListener(null);
    friendView = null;
  }
}
