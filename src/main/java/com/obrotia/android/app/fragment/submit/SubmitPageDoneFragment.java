/*
 * Shows the screen that follows a page submission, with the page's title and thumbnail and buttons
 * to add the page to a list or to close. The setters feed it state. pageData is drawn only if it
 * was set before setupViews runs. url and inApp are read only when the add-to-list button is
 * tapped. Adding looks the url up through the API client, then opens AddToListDialog with a source
 * chosen by inApp, or shows an error toast.
 */
package com.obrotia.android.app.fragment.submit;

import android.view.View;
import android.widget.TextView;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.dialog.AddToListDialog;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.model.ModelSubmitPageData;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.UrlModel;

public class SubmitPageDoneFragment extends BaseFragment implements View.OnClickListener {

    private ImageViewRemote thumbnail;
    private TextView titleView;

    private ModelSubmitPageData pageData;

    private String url;

    /**
     * When true the dialog is opened with IN_APP_SUBMIT_CONTENT as its source, otherwise with
     * EXTENSION_SUBMIT_CONTENT.
     */
    private boolean inApp;

    /**
     * Must be set before the add-to-list button is tapped; it is looked up as is.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only stores the data; it is drawn in bindViews, so setting it after setupViews has run needs
     * a direct call to showPageData.
     */
    public void setPageData(ModelSubmitPageData pageData) {
        this.pageData = pageData;
    }

    public void setInApp(boolean inApp) {
        this.inApp = inApp;
    }

    @Override
    public void setupViews() {
        this.bindViews(rootView);
    }

    /**
     * The views are looked up before pageData is drawn, because showPageData writes to titleView
     * and thumbnail.
     */
    private void bindViews(View v) {
        thumbnail = (ImageViewRemote) v.findViewById(R.id.submit_page_thumbnail);
        titleView = (TextView) v.findViewById(R.id.submit_page_title);


        findView(R.id.button_add_to_list).setOnClickListener(this);
        findView(R.id.button_done).setOnClickListener(this);

        if (pageData != null) {
            showPageData(pageData);
        }
    }

    /**
     * Needs the views bound. A null title or image is skipped, so the earlier text or bitmap stays
     * on screen. A title hidden with GONE is made visible again before its text is set.
     */
    public void showPageData(ModelSubmitPageData data) {
        if (data != null) {
            if (data.title != null) {
                if (titleView.getVisibility() == View.GONE) {
                    titleView.setVisibility(View.VISIBLE);
                }
                titleView.setText(data.title);
            }
            if (data.image != null) {
                thumbnail.setImageBitmap(data.image);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_add_to_list) {
            if (this.inApp) {
                addPageToList(AddToListDialog.AddToListSource.IN_APP_SUBMIT_CONTENT);
            } else {
                addPageToList(AddToListDialog.AddToListSource.EXTENSION_SUBMIT_CONTENT);
            }
        } else if (view.getId() == R.id.button_done) {
            finishActivity();
        }
    }

    private void addPageToList(final AddToListDialog.AddToListSource source) {
        // The submitted url is looked up first; a null UrlModel shows an error toast instead of the
        // dialog.
        Registry.apiClient.getUrlWithExtras(new SuRequestObserverAndroid<UrlModel>(this) {
            @Override
            public void onResult(ApiRequest apiRequest, UrlModel urlModel) {
                if (urlModel != null) {
                    AddToListDialog.show(activity, urlModel, source);
                } else {
                    ToastUtil.showLongToastResource(R.string.add_page_add_list_error);
                }
            }
        }, this.url);
    }

    private void finishActivity() {
        // Closes the whole hosting activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_submit_page_done;
    }
}
