/*
 * Runs an Android daydream that shows previews of links fetched from the API. onAttachedToWindow
 * builds four hidden preview views and an image cache. onDreamingStarted records the start time
 * and screen size, then asks for a feed: a user feed when logged in, otherwise the public one.
 * handleDreamResponse adds a good response's URLs to dreamUrls and shows two entries; any other
 * response schedules a retry. Each entry takes a preview from previewPool, gets its thumbnail
 * through imageCache, and is queued in previewQueue, and a new feed load starts whenever dreamUrls
 * runs low.
 */
package com.obrotia.android.app.dream;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.ImageCache;
import com.obrotia.android.app.interfaces.impl.ImageCacheImpl;
import com.obrotia.android.app.interfaces.impl.ImageCacheMemImpl;
import com.obrotia.android.app.util.tracking.SuEventLog;
import com.obrotia.android.app.view.widget.RelativeLayoutDreamPreview;
import com.obrotia.api.ActivityStore;
import com.obrotia.api.objects.datamodel.BaseDataModel;
import com.obrotia.api.objects.datamodel.SuUrl;
import com.obrotia.api.objects.datamodel.UrlList;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Renders the content of the dream.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DreamService extends android.service.dreams.DreamService {

	private final DreamUrls dreamUrls;
	final PreviewQueue previewQueue;
	private final PreviewPool previewPool;
	private ImageCache imageCache;
	private Timer retryTimer;

	RelativeLayout previewContainer;

	/**
	 * Set when dreaming starts and reset to 0 when it stops; the stop event reports the difference
	 * in whole seconds.
	 */
	private long startTime;

	/**
	 * Screen size in pixels, read from the default display in onDreamingStarted; both are 0 until
	 * then.
	 */
	int screenHeight;
	int screenWidth;

	/**
	 * When true, each good feed response shows two entries at once; the constructor sets it to
	 * true.
	 */
	boolean autoAdvance;

	public DreamService() {
		startTime = 0;
		autoAdvance = true;
		dreamUrls = new DreamUrls();
		previewQueue = new PreviewQueue(this);
		previewPool = new PreviewPool(this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setContentView(R.layout.dreamservice);

		setInteractive(true);
		setFullscreen(true);
		previewContainer = (RelativeLayout) this.findViewById(R.id.previewcontainer);

		// The four views are created once, hidden, and handed to previewPool, which hands them out
		// again through nextPreview.
		for (int i = 0; i < 4; i++) {
			RelativeLayoutDreamPreview preview = new RelativeLayoutDreamPreview(getApplicationContext(), null, null);
			preview.setOnClickListener(new PreviewClickListener(this, preview));
			preview.setVisibility(View.GONE);
			previewContainer.addView(preview);
			previewPool.addPreview(preview);
		}

		// If ImageCacheImpl cannot be built, an in-memory cache is used, so imageCache is set once
		// this method has run.
		try {
			imageCache = new ImageCacheImpl();
		} catch (Exception ex) {
			imageCache = new ImageCacheMemImpl();
		}
	}

	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
		startTime = System.currentTimeMillis();
		SuEventLog.logEvent(getString(R.string.dreams_category_name),
				getString(R.string.dreams_action_name_start),
				null,
				0);
		// Get resolution
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		loadDreamFeed();
	}

	@Override
	public void onDreamingStopped() {
		// For example, 95,400 ms since the start is logged as 95, because integer division drops
		// the remainder.
		long totalTime = System.currentTimeMillis() - startTime;
		SuEventLog.logEvent(getString(R.string.dreams_category_name),
				getString(R.string.dreams_action_name_stop),
				null,
				(int)(totalTime / 1000));
		startTime = 0;
		super.onDreamingStopped();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onDestroy() {
		// Cancelling stops any retry still scheduled from running after the service is destroyed.
		if (retryTimer != null) {
			retryTimer.cancel();
			retryTimer = null;
		}
		super.onDestroy();
	}

	private void handleDreamResponse(ActivityStore webObject, BaseDataModel dataObject) {
		// Only type 5 with a data object of exactly UrlList counts as success, since getClass()
		// equality rejects subclasses; anything else schedules a retry.
		if (webObject.type == 5
				&& dataObject.getClass() == UrlList.class) {
			UrlList dreamResponse = (UrlList) dataObject;
			dreamUrls.addUrls(dreamResponse);

			if (autoAdvance) {
				showNextDream();
				showNextDream();
			}

		} else {
			// Retry loading the feed later
			if (retryTimer == null) {
				// The timer is created on the first failure and reused for every later retry.
				retryTimer = new Timer();
			}
			TimerTask task = new RetryTask(this);
			// All retries share one Timer, and RetryTask runs once after 10000 ms.
			retryTimer.schedule(task, 10000);
		}
	}

	/**
	 * Display a dream entry view
	 */
	private void showNextDream() {
		// A null URL means there is nothing to show, and the method then does nothing.
		SuUrl url = dreamUrls.nextUrl();
		if (url != null) {
			RelativeLayoutDreamPreview preview = previewPool.nextPreview();
			preview.setUrl(url);
			DreamEntry dreamEntry = new DreamEntry(this, url, preview, new ImageView(this));
			// A bitmap already in the cache is shown at once; when the result is null, the entry
			// is left to the listener passed here.
			Bitmap bitmap = imageCache.getBitmap(dreamEntry.url.thumbnailUrl, new ImageLoadListener(this, dreamEntry));
			if (bitmap != null) {
				showBitmap(dreamEntry, bitmap);
			}
			// The entry is queued whether or not its bitmap was available yet.
			previewQueue.enqueue(dreamEntry);

			if (dreamUrls.isRunningLow()) {
				loadDreamFeed();
			}
		}
	}

	/**
	 * Hands the loaded bitmap of an entry to the registry callback that shows it.
	 *
	 * @param dreamEntry
	 * @param bitmap
	 */
	private void showBitmap(DreamEntry dreamEntry, Bitmap bitmap) {

		EntryBitmapCallback callback = new EntryBitmapCallback(this, bitmap, dreamEntry);

		// The bitmap is not shown here: it goes with the entry to the callback of the getUser
		// request.
		Registry.api.getUser(null, callback);
	}

	final void loadDreamFeed() {
		if (Registry.api.isUserLoggedIn()) {
			Registry.api.loadUserDreamUrls(new DreamFeedCallback(this));
		} else {
			Registry.api.loadPublicDreamUrls(new DreamFeedFallbackCallback(this));
		}
	}
}
