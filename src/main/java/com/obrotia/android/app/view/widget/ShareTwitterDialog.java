/*
 * Shows a dialog for editing a message and posting a shared link as a tweet through twitter4j with
 * the user's access token and secret. The constructor inflates the layout and fills the fields
 * from ShareDataBean. Send starts the post on a background thread, then dismisses the dialog and
 * finishes the host Activity without waiting. Cancel, back and focus change also finish the
 * Activity, so the context passed in has to be an Activity for those casts to hold. On a
 * successful post, a toast and a share metric run on the main thread.
 */
package com.obrotia.android.app.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.api.SuMetrics;
import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.util.share.ShareDataBean;
import com.obrotia.metricreport.enums.ShareTarget;
import com.obrotia.metricreport.metrics.SuMetricShareComplete;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class ShareTwitterDialog extends Dialog implements View.OnFocusChangeListener {
    private ImageViewRemote logoImageView;

    private TextView        shareTypeText;
    private ImageView       shareTypeImage;
    private TextView        descriptionText;
    private TextView        urlText;
    private EditText        messageText;
    private Button          cancelButton;
    private Button          sendButton;

    private ShareDataBean   shareData;
    /**
     * The user's token pair comes from the caller, while the consumer key and secret are read from
     * app resources when posting.
     */
    private String          accessToken;
    private String          accessTokenSecret;
    private Context         context;

    public ShareTwitterDialog(Context context, ShareDataBean shareData, String accessToken,
            String accessTokenSecret) {
        super(context);
        this.setContentView(R.layout.share_twitter_dialog);
        this.accessToken = accessToken;
        this.accessTokenSecret = accessTokenSecret;
        this.context = context;
        this.shareData = shareData;
        initViews();
    }

    private void initViews() {
        shareTypeImage = (ImageView) findViewById(R.id.share_type_image);
        shareTypeText = (TextView) findViewById(R.id.share_type_text);
        logoImageView = (ImageViewRemote) findViewById(R.id.logo_image_view);
        descriptionText = (TextView) findViewById(R.id.description_text);
        urlText = (TextView) findViewById(R.id.url_text);
        messageText = (EditText) findViewById(R.id.message_textview);
        cancelButton = (Button) findViewById(R.id.buttonCancel);
        sendButton = (Button) findViewById(R.id.buttonSend);

        if (logoImageView != null) {
            logoImageView.showDefaultImage();
        }
        shareTypeImage.setImageResource(R.drawable.share_twitter);
        shareTypeText.setText(R.string.share_to_twitter);
        logoImageView.loadImage(shareData.preloadImageUrl);
        descriptionText.setText(shareData.title);
        urlText.setText(shareData.url);
        // The pre-filled message starts with a space; buildTweetText puts it after the link line.
        messageText.setText(" #PageRoller");
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SuMetricShareComplete.send(ShareTarget.NATIVE_TWITTER);
                ((Dialog)ShareTwitterDialog.this).dismiss();
                ((Activity)context).finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postTweet returns as soon as the thread starts, so the dialog closes before the
                // post finishes; the thread still reads messageText when it builds the text.
                postTweet();

                // close activity
                dismiss();
                ((Activity)context).finish();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((Activity)context).finish();
    }

    private void postTweet() {

        // The keys are read on the calling thread and captured as finals for the worker.
        Resources res = SUApp.getInstance().getResources();
        final String consumerKey = res.getString(R.string.twitter_consumer_key);
        final String consumerSecret = res.getString(R.string.twitter_consumer_secret);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccessToken accessToken1 =
                            new AccessToken(accessToken, accessTokenSecret);

                    twitter4j.TwitterFactory tf = new TwitterFactory();
                    Twitter tw = tf.getInstance();
                    tw.setOAuthConsumer(consumerKey, consumerSecret);
                    tw.setOAuthAccessToken(accessToken1);
                    tw.updateStatus(buildTweetText(shareData.url));
                    // The toast and metric are posted to the main looper because this code runs on
                    // the worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToastResource(R.string.share_successfully);
                            SuMetrics.shareTo(ShareTarget.NATIVE_TWITTER, shareData);
                        }
                    });
                } catch (TwitterException e) {
                    // A failed post is only printed: no toast and no share metric follow.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
        // This runs as soon as the thread starts. It does not depend on the post's outcome.
        SuMetricShareComplete.send(ShareTarget.NATIVE_TWITTER);
    }

    @Override
    public void onBackPressed() {
    	// Sends the metric and finishes the Activity before the default handling dismisses the
    	// dialog.
    	SuMetricShareComplete.send(ShareTarget.NATIVE_TWITTER);
        ((Activity)context).finish();
        super.onBackPressed();
    }

    private String buildTweetText(String url) {
        String messageStr = messageText.getText().toString();
        StringBuilder tweetText = new StringBuilder();

        tweetText.append("#PageRoller");
        tweetText.append("\n");
        tweetText.append("\n");
        tweetText.append("http://www.pageroller.example/pr/");
        tweetText.append(shareData.urlId);
        tweetText.append("/");
        // drops the leading "http://" or "https://" of the shared url
        tweetText.append(url.replaceFirst("^https?://", ""));
        tweetText.append("?ref_src=tw");
        tweetText.append("\n");
        if (messageStr != null) {
            tweetText.append(messageStr);
        }
        return tweetText.toString();
    }
}
