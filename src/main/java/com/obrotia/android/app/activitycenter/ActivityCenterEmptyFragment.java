/*
 * A fragment that wires a click and a long-click listener onto each of two title views, handing
 * each listener this fragment; it stores a URL given from outside and does nothing on refresh.
 */
package com.obrotia.android.app.activitycenter;

import com.obrotia.android.app.R;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.api.objects.datamodel.SuUrl;

public class ActivityCenterEmptyFragment extends BaseFragment {

  SuUrl url;

  @Override
  public int getLayoutId() {
    return 2130903142;
  }

  @Override public void initViews() {
    bindClickListeners();
  }

  @Override public void refreshState() {
  }

  /**
   * Each of the two title views is looked up twice, once per listener kind, so both listener kinds
   * end up on the same view.
   */
  private void bindClickListeners() {
    findView(R.id.tvTitle1).setOnClickListener(new TitleOneClickListener(this));
    findView(R.id.tvTitle2).setOnClickListener(new TitleTwoClickListener(this));
    findView(R.id.tvTitle1).setOnLongClickListener(new TitleOneLongClickListener(this));
    findView(R.id.tvTitle2).setOnLongClickListener(new TitleTwoLongClickListener(this));
  }

  public void setUrl(SuUrl url) {
    this.url = url;
  }
}
