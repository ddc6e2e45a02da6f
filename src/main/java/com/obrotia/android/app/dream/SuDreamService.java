/*
 * Runs a screensaver that shows feed URLs as preview cards sliding in from the left over a
 * blurred, tinted background image. Feed responses fill a DreamUrls queue; showNextPreview pairs
 * each URL with one of four pooled preview views, loads its picture and queues it, and
 * prepareBackground blurs the picture before finishing the holder on the main looper. Once two
 * holders are queued, an endlessly repeating animator drives PreviewFader, which swaps in the next
 * holder on each sweep and cross-fades the backgrounds. The feed is requested again whenever fewer
 * than two URLs are pending, and ten seconds after a failure.
 */
package com.obrotia.android.app.dream;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.dreams.DreamService;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.SplashActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.BitmapLoader;
import com.obrotia.android.app.interfaces.BitmapResultListener;
import com.obrotia.android.app.interfaces.impl.ImageCacheImpl;
import com.obrotia.android.app.interfaces.impl.ImageCacheMemImpl;
import com.obrotia.android.app.util.ImageUtility;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.android.app.util.tracking.SuEventLog;
import com.obrotia.android.app.view.widget.RelativeLayoutDreamPreview;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.FeedModel;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class SuDreamService extends DreamService {

    private static final String TAG = SuDreamService.class.getSimpleName();


    /**
     * Filled in onDreamingStarted; the animator sweeps from 0 to screenWidth and cards wait at
     * -screenWidth.
     */
    int screenWidth;
    int screenHeight;
    private RelativeLayout dreamContainer;

    private BitmapLoader bitmapLoader;
    /**
     * Stays true until the fader first starts. While it is true, feed responses queue previews
     * until two are waiting.
     */
    private boolean animationPending = true;

    /**
     * Created once, when the first two holders are queued; cancelled in onDetachedFromWindow.
     */
    private ObjectAnimator animator;
    /**
     * Only set after a failed feed request, for one retry ten seconds later.
     */
    private Timer refreshTimer;

    private final DreamUrls urlQueue = new DreamUrls();
    private final PreviewQueue previewQueue = new PreviewQueue();
    private final PreviewCache previewCache = new PreviewCache();

    /**
     * Zero when no dream is running; onDreamingStopped measures the session from it.
     */
    private long dreamStartTime = 0;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        setContentView(R.layout.dream);
        setInteractive(true);
        setFullscreen(true);

        dreamContainer = (RelativeLayout)findViewById(R.id.dream_container);

        // Builds a fixed pool of four hidden preview views, all added to the container up front;
        // showNextPreview borrows them from previewCache and PreviewFader returns them, and
        // acquiring when all four are out throws.
        for (int q = 0; q < 4; q++) {
            final RelativeLayoutDreamPreview preview = new RelativeLayoutDreamPreview(getApplicationContext(), null, null);
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Previews not yet given a URL ignore taps.
                    if (preview.getUrl() == null) {
                        return;
                    }
                    // A tap opens the app on the tapped URL in a fresh task, logs the launch and
                    // ends the dream.
                    Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                    intent.setAction("com.obrotia.android.app.ACTION_WIDGET_URL");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("KEY_URL_ID", preview.getUrl().urlId);
                    startActivity(intent);
                    SuEventLog.logEvent(getString(R.string.ga_cat_dream), getString(R.string.ga_dream_app_launch), null, 0);
                    finish();
                }
            });
            preview.setVisibility(View.GONE);
            dreamContainer.addView(preview);
            previewCache.release(preview);
        }
        // Falls back to the in-memory cache when building ImageCacheImpl throws.
        try {
            bitmapLoader = new ImageCacheImpl();
        } catch (Exception e) {
            bitmapLoader = new ImageCacheMemImpl();
        }
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        
        dreamStartTime = System.currentTimeMillis();
        SuEventLog.logEvent(getString(R.string.ga_cat_dream), getString(R.string.ga_dream_launch), null, 0);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Screen size is read before the first feed request, because the animator range and card
        // offsets are built from it.
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        toggleObserver();
    }

    @Override
    public void onDreamingStopped() {
        long dreamDuration = System.currentTimeMillis() - dreamStartTime;
        // Logged in whole seconds: 125400 ms becomes 125.
        SuEventLog.logEvent(getString(R.string.ga_cat_dream), getString(R.string.ga_dream_time_spent_seconds), null, (int) (dreamDuration / 1000));
        dreamStartTime = 0;
        super.onDreamingStopped();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the endless animator and any pending retry so neither fires after the window is
        // gone.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDetachedFromWindow();
    }

    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, not the main thread.
            toggleObserver();
        }
    }

    private SuRequestObserverResultAndroid<FeedModel> resultObserver = new SuRequestObserverResultAndroid<FeedModel>() {
        @Override
        public void onSuccess(ApiRequest request, FeedModel model) {
            handleSuccess(request, model);
        }

        @Override
        public void onFailure(ApiRequest request, FeedModel model) {
            handleFailure(request, model);
        }

        public void handleSuccess(ApiRequest request, FeedModel model) {
            handleResponse(model);
        }

        public void handleFailure(ApiRequest request, FeedModel model) {
            // Replaces any earlier retry so only one is pending, then requests the feed again once
            // after 10000 ms.
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(), 10000);
        }
    };

    private void handleResponse(FeedModel model) {

        urlQueue.collectUrls(model);

        // Before the animator starts, two previews are queued so it has a first card and a next
        // one; the animator itself starts in prepareBackground once both are ready. Afterwards a
        // preview is added only when the queue is empty, since each sweep in setXpos already
        // requests its successor.
        if (animationPending) {
            if (previewQueue.count < 2) {
                showNextPreview();
            }
            if (previewQueue.count < 2) {
                showNextPreview();
            }
        } else if (previewQueue.count == 0) {
            showNextPreview();
        }
    }

    private class PreviewCache {

        HashSet<RelativeLayoutDreamPreview> previews = new HashSet<RelativeLayoutDreamPreview>();

        public void release(RelativeLayoutDreamPreview preview) {
            previews.add(preview);
        }

        /**
         * Returns the last element the HashSet iterator yields, an arbitrary pooled view, and
         * removes it; an empty pool throws NullPointerException.
         */
        public RelativeLayoutDreamPreview acquire() {
            Iterator<RelativeLayoutDreamPreview> iterator = previews.iterator();
            RelativeLayoutDreamPreview preview = null;

            while (iterator.hasNext()) {
                preview = iterator.next();
            }

            if (preview == null) {
                throw new NullPointerException("Trying to get a preview from an empty cache :(");
            }

            previews.remove(preview);
            return preview;
        }
    }

    private class PreviewQueue {
        /**
         * count tracks items.size() and is read directly by the service to decide when to queue
         * more or start animating.
         */
        public int count = 0;
        ArrayList<PreviewHolder> items = new ArrayList<PreviewHolder>();

        public void push(PreviewHolder view) {
            items.add(view);
            count++;
        }

        public PreviewHolder pop() {
            count--;
            return items.remove(0);
        }
    }

    private class PreviewHolder {
        public UrlModel url;
        public RelativeLayoutDreamPreview preview;
        public ImageView imageView;

        public PreviewHolder(UrlModel url, RelativeLayoutDreamPreview preview, ImageView imageView) {
            this.url = url;
            this.preview = preview;
            this.imageView = imageView;
        }
    }

    private void showNextPreview() {
        // A null URL means nothing to show, so no view is taken from the pool.
        UrlModel url = urlQueue.next();
        if (url == null) {
            return;
        }
        final RelativeLayoutDreamPreview preview = previewCache.acquire();
        preview.setUrl(url);

        final PreviewHolder holder = new PreviewHolder(url, preview, new ImageView(this));

        // The picture may come back at once or later through the listener; either path ends in
        // prepareBackground, and the holder is queued right away without waiting for it.
        Bitmap bitmap = bitmapLoader.loadBitmap(holder.url.pictureMed, new BitmapResultListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                prepareBackground(holder, bitmap);
            }
        });
        if (bitmap != null) {
            prepareBackground(holder, bitmap);
        }

        previewQueue.push(holder);

        // Each preview taken can trigger a feed request when fewer than two URLs remain pending.
        if (urlQueue.needsMore()) {
            toggleObserver();
        }
    }

    private void prepareBackground(final PreviewHolder holder, final Bitmap source) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Bitmap temp = null;
                if (source != null) {
                    try {
                        // An OutOfMemoryError leaves the result null, which gives a plain gray
                        // background below.
                        temp = ImageUtility.blurBitmap(ImageUtility.scaleBitmap(source, 1));
                    } catch (OutOfMemoryError e) {
                        SuLog.info(TAG, "OutOfMemoryError when get blurred bitmap.");
                        System.gc();
                    }
                }
                final Bitmap result = temp;

                // All view changes are posted to the main looper, whatever thread executeRunnable
                // runs this on.
                final Handler backgroundHandler = new Handler(Looper.getMainLooper());
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT);
                        // The negative right margin lets the image extend 100dp past the
                        // container's right edge.
                        params.setMargins(0, 0, -ViewUtil.dpToPxInt(getApplicationContext(), 100), 0);

                        holder.imageView.setLayoutParams(params);
                        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        if (result != null) {
                            holder.imageView.setImageBitmap(result);
                        } else {
                            holder.imageView.setBackgroundColor(0xFF777777);
                        }
                        // Kept invisible until startCycle shows it for its own cycle.
                        holder.imageView.setVisibility(View.INVISIBLE);

                        if (holder.url.interests != null && holder.url.interests.getSize() > 0) {
                            // Swaps the interest color's alpha for 0x55: an opaque 0xFF3366CC
                            // becomes 0x553366CC, a translucent tint of the same RGB.
                            holder.imageView.setColorFilter(holder.url.interests.get(0).color - 0xFF000000 + 0x55000000);
                        } else {
                            holder.imageView.setColorFilter(0xFF777777);
                        }
                        if (source != null) {
                            holder.preview.setBitmap(source);
                        }

                        // Only the holder whose background completes while two are queued starts
                        // the animator: an endless 12 s sweep of xpos from 0 to screenWidth under
                        // the Bezier easing. startCycle pops the first holder to show, leaving one
                        // waiting.
                        if (animationPending && previewQueue.count == 2) {
                            animationPending = false;
                            PreviewFader previewFader = new PreviewFader();
                            animator = ObjectAnimator.ofFloat(previewFader, "xpos", 0, screenWidth);
                            animator.setRepeatCount(ValueAnimator.INFINITE);
                            animator.setDuration(12000);
                            animator.setInterpolator(new BezierInterpolator(0.7, 0.2, 0.3, 0.8));
                            animator.setEvaluator(new FloatEvaluator());
                            previewFader.startCycle();
                            SuLog.verbose(TAG, "Starting animator..");
                            animator.start();
                        }
                    }
                });
            }
        };
        Registry.apiClient.executeRunnable(null, r);
    }

    private class PreviewFader {

        PreviewHolder current;
        PreviewHolder previous;

        float xPos = 0;

        /**
         * Driven by the animator: the shown preview slides in from the left over each sweep, and
         * when xpos wraps back for the next sweep the next queued preview takes its place.
         */
        public void setXpos(float xpos) {
            // A value below the last one means the animator has repeated and restarted near 0. The
            // old card is hidden and pooled, its holder kept as previous for the cross-fade, the
            // next card shown and a replacement queued; with nothing queued, the same card slides
            // in again.
            if (xpos < xPos && previewQueue.count > 0) {
                current.preview.setVisibility(View.GONE);
                previewCache.release(current.preview);
                previous = current;
                startCycle();
                showNextPreview();
            }
            xPos = xpos;
            // Maps 0..screenWidth to -screenWidth..0: on a 1080 px screen, xpos 540 leaves the
            // card half on screen.
            current.preview.setTranslationX(xpos - screenWidth);
        }

        public void startCycle() {
            PreviewHolder holder = previewQueue.pop();

            holder.imageView.setVisibility(View.VISIBLE);
            holder.preview.setVisibility(View.VISIBLE);

            // Starts fully off the left edge until setXpos moves it.
            holder.preview.setTranslationX(-screenWidth);

            current = holder;

            // Three seconds in, the backgrounds cross-fade; current and previous are read when the
            // runnable fires, not when it is posted.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    crossFade(current.imageView, previous == null ? null : previous.imageView);
                }
            }, 3000);
        }

        private void crossFade(final View incoming, final View outgoing) {
            Animation outAnim = new AlphaAnimation(1, 0);
            outAnim.setDuration(750);

            // On the first cycle there is no old background, so the new one just fades in.
            // Backgrounds are inserted at index 0 so they sit behind the preview cards.
            if (outgoing == null) {
                Animation inAnim = new AlphaAnimation(0, 1);
                inAnim.setDuration(750);

                dreamContainer.addView(incoming, 0);
                incoming.startAnimation(inAnim);
            } else {

                // Otherwise the old image fades out for 750 ms first; only after that ends is the
                // new one added and faded in and the old one removed, posted to run outside the
                // animation callback.
                outAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        android.os.Handler handler = new android.os.Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Animation inAnim = new AlphaAnimation(0, 1);
                                inAnim.setDuration(750);

                                dreamContainer.addView(incoming, 0);
                                incoming.startAnimation(inAnim);

                                dreamContainer.removeView(outgoing);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                outgoing.startAnimation(outAnim);
            }
        }
    }

    private void toggleObserver() {
        // Logged-in users get their suggested URLs, others visitor suggestions; both report to
        // resultObserver.
        if (Registry.apiClient.hasLoggedInUser()) {
            Registry.apiClient.getSuggestedUrls(resultObserver);
        } else {
            Registry.apiClient.getVisitorSuggestedUrls(resultObserver);
        }
    }
}
