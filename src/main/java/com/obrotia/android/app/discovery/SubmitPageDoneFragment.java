/*
 * After a submission, asks whether to add the page to a list. Yes fetches URL info for the stored
 * url, using a callback that carries the dialog type; no finishes the hosting activity. Each
 * choice logs a metric that depends on submitFromApp. Page data can arrive before the views exist,
 * so setPageData stores it and bindViews applies it once the layout is inflated.
 */
package com.obrotia.android.app.discovery;

import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.view.dialog.SubmitDialogType;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.android.app.view.widget.RippleButton;
import com.obrotia.metricreport.enums.MetricEvent;
import com.obrotia.metricreport.metrics.AddToListMetric;

public class SubmitPageDoneFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set through setUrl before the fragment is shown; submitContent sends it to fetchUrlInfo.
     */
    private String url;

    private SubmitPageData pageData;

    private ImageViewRemote thumbnailView;
    private TextView titleView;


    private RippleButton yesButton;
    private RippleButton noButton;
    
    private boolean submitFromApp ;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPageData(SubmitPageData data) {
        pageData = data;
    }

    public void setSubmitFromApp(boolean submitFromApp) {
        this.submitFromApp = submitFromApp ;
    }

    @Override
    public void onLayoutInflated() {
        bindViews(rootView);
    }

    private void bindViews(View view) {
        thumbnailView = (ImageViewRemote) view.findViewById(R.id.discovery_thumbnail_image);
        titleView = (TextView) view.findViewById(R.id.title_label);
        yesButton = (RippleButton) view.findViewById(R.id.yes_button);
        noButton = (RippleButton) view.findViewById(R.id.no_button);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        // Applies data that arrived through setPageData before inflation.
        if (pageData != null) {
            showPageData(pageData);
        }
    }

    public void showPageData(SubmitPageData data) {
        // Must run after bindViews, because it uses the views directly; null data or null fields
        // leave the current content unchanged.
        if (data != null) {
            if (data.title != null) {
                // A title view hidden with GONE is shown again before it receives text.
                if (titleView.getVisibility() == View.GONE) {
                    titleView.setVisibility(View.VISIBLE);
                }
                titleView.setText(data.title);
            }

            if (data.thumbnail != null) {
                thumbnailView.setImageBitmap(data.thumbnail);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return 2130903154;
    }



    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.yes_button:
            	// In-app submissions use the in-app dialog type and metric; all others use the
            	// extension ones.
            	if(submitFromApp){
            	    submitContent(SubmitDialogType.IN_APP_SUBMIT_CONTENT);
            	    AddToListMetric.log(MetricEvent.SUBMIT_ELECT_TO_ADD_TO_LIST);
            	}
            	else{
            		submitContent(SubmitDialogType.EXTENSION_SUBMIT_CONTENT);
            		AddToListMetric.log(MetricEvent.TAP_SUBMIT_YES_ADD_TO_LIST);
            	}
                break;
            case R.id.no_button:
                // The activity is finished first, and the metric is logged afterwards.
                closeActivity();
    			if(submitFromApp){
                	AddToListMetric.log(MetricEvent.SUBMIT_DO_NOT_ADD_TO_LIST);
                }
                else{
                	AddToListMetric.log(MetricEvent.TAP_SUBMIT_CANCEL_ADD_TO_LIST);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        
    }

    private void submitContent(final SubmitDialogType dialogType) {
        Registry.api.fetchUrlInfo(new AddToListCallback(this, dialogType), url);
    }


    private void closeActivity() {
        getActivity().finish();
    }

}
