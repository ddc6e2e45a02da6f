/*
 * Lets the user pick a cover picture for a list from that list's own items. start places the list
 * in the app cache and launches this activity for a result; onCreate takes it out, clears the
 * cache entry and builds a CoverPhotoAdapter whose page requests come back through
 * onSelectionChanged, which fetches items from the API client. Tapping an entry ends the activity
 * with RESULT_OK and the entry's wide picture and urlId as extras.
 */
package com.obrotia.android.app.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.adapters.CoverPhotoAdapter;
import com.obrotia.android.app.adapters.generic.SelectionListener;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.SuListItem;

/**
 * Activity to select photo for a List cover
 */
public class ListChangePhotoActivity extends BaseActivity implements SelectionListener {
    
    private static final String TAG = ListChangePhotoActivity.class.getSimpleName();
        
    /**
     * Result keys carry the canonical class name as a prefix so they cannot clash with other
     * extras in the returned intent.
     */
    public final static String EXTRA_KEY_PHOTO_LINK =
            ListChangePhotoActivity.class.getCanonicalName() + ".EXTRA_KEY_PHOTO_LINK";
    
    public final static String EXTRA_KEY_THUMB_URLID =
            ListChangePhotoActivity.class.getCanonicalName() + ".EXTRA_KEY_THUMB_URLID";
    
    /**
     * Cache key used to hand the list from start to onCreate instead of passing it in the intent.
     */
    private final static String LIST_KEY = ListChangePhotoActivity.class.getCanonicalName() + ".LIST_KEY";
    
    CoverPhotoAdapter photoAdapter;

    private SuList list;
    
    @Override
    protected int getLayoutId() {
        return R.layout.change_photo_activity;
    }
    
    public static void start(Activity activity, SuList list) {
        SUApp.getInstance().putCacheValue(LIST_KEY, list);
        Intent intent = new Intent(activity, ListChangePhotoActivity.class);
        // The caller's onActivityResult receives request code 22 for this screen.
        activity.startActivityForResult(intent, 22);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a cached list there is nothing to choose from, so the activity finishes at once.
        if (list == null) {
            list = ((SuList) SUApp.getInstance().getCacheValue(LIST_KEY));
            if (list == null) {
                finish();
                return;
            }
            // The cache entry is cleared once read, so the list is held only by this activity.
            SUApp.getInstance().putCacheValue(LIST_KEY, null);
        }

        // The adapter starts with the items the list already holds. Further pages arrive through
        // onSelectionChanged, starting from page 0.
        photoAdapter = new CoverPhotoAdapter(list.items, LayoutInflater.from(this));
        photoAdapter.setSelectionListener(this);
        photoAdapter.requestPage(0);
        ListViewSuCollection lv = (ListViewSuCollection)findViewById(R.id.list);
        lv.setAdapter(photoAdapter);
        lv.setFastScrollEnabled(true);
        lv.setOnItemClickListener(new PhotoItemClickListener(this));
    }
    
    private void finishWithResult(String photoLink, String urlId) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_KEY_PHOTO_LINK, photoLink);
        returnIntent.putExtra(EXTRA_KEY_THUMB_URLID, urlId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    
    @Override
    public void onSelectionChanged(int page) {
        showProgress(false);
        // The observer hides the progress indicator before passing the reply on to handleResponse.
        Registry.apiClient.getListItems(new SuRequestObserverAndroid<SuList>(this) {
            @Override
            public void onResult(ApiRequest request, SuList result) {
                hideProgress();
                handleResponse(request, result);
            }
        }, list.id, page);
    }
    
    /**
     * The list parameter is the API reply and shadows the field, which keeps the list handed over
     * by start.
     */
    private void handleResponse(final ApiRequest request, final SuList list) {
        // Only a completed request passes its items to setDataSource; notifyDataSetChanged runs in
        // both cases.
        if (request.isCompleted()) {
            photoAdapter.setDataSource(list.items);
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * A tap on a page returns its wide picture and its urlId as the new cover.
     */
    private static class PhotoItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * A static class holding the activity explicitly, so the click can read its adapter and
         * finish it.
         */
        private final ListChangePhotoActivity activity;

        PhotoItemClickListener(ListChangePhotoActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Entries without details are ignored and the activity stays open.
            SuListItem item = activity.photoAdapter.getModel(position);
            if (item != null && item.details != null) {
                activity.finishWithResult(item.details.pictureWide, item.details.urlId);
            }
        }
    }
}
