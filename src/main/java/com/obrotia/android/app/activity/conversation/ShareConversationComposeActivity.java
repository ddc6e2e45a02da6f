/*
 * Turns a conversation compose screen into a share flow for one URL taken from the launching
 * intent. onCreate finds the compose fragment among the parent's fragments, sets it to share mode,
 * takes its header views, adds a button that hands the URL to the add-page screen, and sends a
 * user who is not logged in to the splash screen; otherwise it creates the page-data fetcher.
 * onStart reads the URL and starts a large-thumbnail fetch, whose result fills the header and is
 * kept in submitPageData. Pressing send looks the URL up, submits it first when it has no id,
 * keeps the resulting model in submitResponse, builds share data from it, and lets the fragment
 * send only when its compose data is not empty. onStop cancels any fetch still running.
 */
package com.obrotia.android.app.activity.conversation;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.activity.SubmitPageActivity;
import com.obrotia.android.app.b.ShareType;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.fragment.conversation.ConversationComposeFragment;
import com.obrotia.android.app.model.ModelSubmitPageData;
import com.obrotia.android.app.util.FetchUrlData;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.conversation.ComposeData;
import com.obrotia.android.app.util.share.ShareDataBean;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.android.widget.widget.textview.CustomizableTextView;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.datamodel.SuDiscoveryInfo;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Compose share for conversation from share intent.
 */
public class ShareConversationComposeActivity extends ConversationComposeActivity {
    private static final String TAG = ShareConversationComposeActivity.class.getSimpleName();

    /**
     * The first ConversationComposeFragment among the parent's fragments; when none is found
     * onCreate stops early, so no header view, button or fetcher is set up.
     */
    private ConversationComposeFragment composeFragment = null;
    private CustomizableTextView headerTitle = null;
    private CustomizableTextView headerUrl = null;
    private ImageViewRemote headerImage = null;
    private ImageButton sendButton = null;
    private Intent shareIntent = null;
    /**
     * Model of the page being shared: set from the lookup result and replaced by the parsed submit
     * result when the URL had no id; prepareShare builds the share intent from it.
     */
    private UrlModel submitResponse = null;
    /**
     * Created in startFetch and used by loadThumbnail; onStop cancels it when present.
     */
    private FetchUrlData fetchUrlData;
    /**
     * Page data delivered by the thumbnail fetch, also shown in the header.
     */
    private ModelSubmitPageData submitPageData;
    /**
     * Extra key prefixed with the canonical class name, so it differs from keys built by other
     * classes.
     */
    public static final String SUBMIT_URL_EXTRA = ShareConversationComposeActivity.class.getCanonicalName() + ".KEY_SUBMIT_URL";
    /**
     * Read from the launching intent in onStart; both the send flow and the add-page button use
     * it.
     */
    private String submitUrl;
    /**
     * Callback for the thumbnail fetch; an exception while storing or showing the data is printed
     * and dropped.
     */
    private FetchUrlData.Listener fetchListener = new FetchUrlData.Listener() {
        @Override
        public void onDataFetched(ModelSubmitPageData data) {
            try {
                applyPageData(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stores the data before showing it, so submitPageData is set even if a header update
        // throws.
        private void applyPageData(ModelSubmitPageData data) {
            submitPageData = data;
            showPageInfo(data);
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            for (Fragment fragment : super.getFragments()) {
                if (fragment instanceof ConversationComposeFragment) {
                    composeFragment = (ConversationComposeFragment) fragment;
                    break;
                }
            }
            if (composeFragment == null) {
                return;
            }
            // Set before the views are wired, right after the fragment is found.
            composeFragment.shareMode = true;

            headerImage = (ImageViewRemote) composeFragment.findView(R.id.header_image);
            headerTitle = (CustomizableTextView) composeFragment.findView(R.id.header_title);
            headerUrl = (CustomizableTextView) composeFragment.findView(R.id.header_url);

            // The message field's parent row gets the extra button at index 0, before its other
            // children; a layout with different view types makes a cast throw, which the outer
            // catch prints.
            LinearLayout parent = (LinearLayout) ((EditText) composeFragment.findView(R.id.contacts_message_text)).getParent();
            LinearLayout layout = (LinearLayout) composeFragment.findView(R.id.contacts_message_layout);
            sendButton = (ImageButton) composeFragment.findView(R.id.contacts_button_send);

            Button newButton = new Button(this);
            newButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            newButton.setGravity(Gravity.FILL);
            // Padding is in raw pixels, while setTextSize(float) takes scaled pixels.
            newButton.setPadding(20, 0, 20, 0);
            newButton.setTextSize(12);
            newButton.setText(R.string.in_app_add_page_title);
            newButton.setBackgroundColor(getResources().getColor(R.color.material_button_bg_dark));
            newButton.setTextColor(getResources().getColor(android.R.color.white));
            newButton.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            parent.addView(newButton, 0);
            // Opens the add-page screen for the same URL without resolving or sending anything,
            // then closes this screen.
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubmitPageActivity.start(ShareConversationComposeActivity.this, submitUrl, false);
                    finish();
                }
            });
            // Replaces any listener already on the send button, so a tap goes through the URL
            // lookup first; the fragment's own handling is reached later through
            // sendComposedShare.
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doSend();
                }
            });

            // The check runs after the view setup, so a logged-out user still gets the button and
            // listener before being redirected.
            if (Registry.apiClient.loggedInUser == null) {
                SuLog.infoIf(false, TAG, "*** User is not logged in. Re-directing to SplashActivity.");
                Intent intent = new Intent(this, SplashActivity.class);
                // submitUrl is only read in onStart, so take it from the launching intent here
                intent.putExtra(SubmitPageActivity.submitUrlKey, SubmitPageActivity.getSubmitUrl(getIntent()));
                startActivity(intent);
                finish();
                return;
            }

            // Only creates the fetcher and registers the listener; the fetch itself starts in
            // onStart.
            startFetch();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        try {
            // Runs before super.onStart, so submitUrl is set by the time the screen is shown.
            shareIntent = getIntent();
            submitUrl = SubmitPageActivity.getSubmitUrl(shareIntent);
            // Needs the fetcher from onCreate; if it is null the exception is caught and printed
            // here.
            loadThumbnail(submitUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try, so the superclass start runs even when reading the URL fails.
        super.onStart();
    }

    @Override
    public void onStop() {
        // The fetcher is null when onCreate returned before startFetch.
        if (fetchUrlData != null) {
            fetchUrlData.cancel();
        }
        super.onStop();
    }

    /**
     * Sending always goes through fetchPageData on the current submitUrl; any exception while
     * starting the request is printed.
     */
    protected void doSend() {
        Log.i(TAG, "doSend() :: from ShareConv : ");
        try {
            fetchPageData(submitUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null lookup result or an exception in the callback shows an error toast and hides
     * the progress.
     */
    private void fetchPageData(final String url) {
        // The observer has three outcomes: a known URL is shared at once, a URL without an id is
        // submitted and then shared, and a null result ends with an error toast.
        Registry.apiClient.getUrlWithExtras(new SuRequestObserverAndroid<UrlModel>(this) {
            @Override
            public void onResult(ApiRequest apiRequest, UrlModel urlModel) {
                if (urlModel != null) {
                    try {
                        // Stored before branching, so prepareShare has a model on the known-URL
                        // path.
                        submitResponse = urlModel;
                        if (urlModel.urlId == null){
                            // the URL is not known yet, submit it first
                            Registry.apiClient.submitUrl(new SuRequestObserverAndroid<SuDiscoveryInfo>(this) {
                                @Override
                                public void onResult(ApiRequest apiRequest, SuDiscoveryInfo info) {
                                    if (apiRequest.isCompleted()) {
                                        // info.url is parsed as a JSON object. A parse failure
                                        // shows the same error toast as a request that did not
                                        // complete.
                                        // A factory is needed for the page's nested users (its discoverer).
                                        UrlModel newModel = new UrlModel(new SuDataModelFactory());
                                        try {
                                            JSONObject re = new JSONObject(info.url);
                                            newModel.parseUrlFields(re);
                                            // Replaces the lookup model before sendComposedShare,
                                            // so the share intent is built from the submitted
                                            // page.
                                            submitResponse = newModel;
                                            sendComposedShare(newModel);
                                        } catch (Exception e) {
                                            ToastUtil.showLongToastResource(R.string.add_page_submit_error);
                                        }
                                    } else {
                                        ToastUtil.showLongToastResource(R.string.add_page_submit_error);
                                    }
                                    // Runs after every outcome of the submit callback, success or
                                    // failure.
                                    hideProgress();
                                }
                            }, url, false, null, "", Locale.getDefault().getLanguage());
                        } else {
                            // The URL already has an id, so no submit request is made.
                            sendComposedShare(urlModel);
                        }
                    } catch (Exception e){
                        // An exception in either branch shows the same error toast as a null
                        // result and hides the progress.
                        e.printStackTrace();
                        ToastUtil.showLongToastResource(R.string.add_page_submit_error);
                        hideProgress();
                    }
                } else {
                    ToastUtil.showLongToastResource(R.string.add_page_submit_error);
                    hideProgress();
                }
            }
        }, url);
    }

    /**
     * Builds the share data first, then checks the compose data; when it holds something, the send
     * button is passed to the fragment's own click handler, otherwise an invalid-contact toast is
     * shown and nothing is sent.
     */
    private void sendComposedShare(UrlModel urlModel) {
        // The share intent is built from submitResponse, so both callers set that field before
        // calling here.
        prepareShare(this.submitPageData);
        ComposeData composeData = composeFragment.getComposeData();
        if ((null != composeData) && (!composeData.isEmpty())) {
            composeFragment.onClick(sendButton);
        } else {
            SuLog.infoIf(false, TAG, "*** composeData is NULL or empty! Ignored.");
            ToastUtil.showLongToastResource(R.string.conversation_invalid_contact_error);
        }
    }

    /**
     * Cancels any running fetch before starting a new one, so at most one is in flight; throws if
     * startFetch has not run.
     */
    private void loadThumbnail(String url) {
        fetchUrlData.cancel();
        fetchUrlData.fetch(url, "large_thumbnail");
    }

    /**
     * The listener is registered before any fetch starts, so the first result reaches the header.
     */
    private void startFetch() {
        fetchUrlData = null;
        fetchUrlData = FetchUrlData.create();
        fetchUrlData.setListener(fetchListener);
    }

    /**
     * Overwrites shareIntent, which onStart had set to the launching intent, with a conversation
     * share intent aimed at this class, wraps it in a ShareDataBean and hands that to the
     * fragment.
     */
    private void prepareShare(ModelSubmitPageData model) {
        shareIntent = null;
        shareIntent = ShareDataBean.createShareIntent(this, ShareConversationComposeActivity.class, submitResponse, ShareType.SHARE_TYPE_CONVERSATION);
        final ShareDataBean shareData = new ShareDataBean(shareIntent);
        composeFragment.setShareData(shareData);
    }

    /**
     * Called from the fetch callback; needs the header views found in onCreate.
     */
    private void showPageInfo(ModelSubmitPageData model){
        headerImage.setImageBitmap(model.image);
        headerTitle.setText(model.title);
        headerUrl.setText(model.url);
    }
}
