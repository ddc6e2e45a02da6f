package com.obrotia.android.app.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.adapters.PhotoAdapter;
import com.obrotia.android.app.adapters.generic.OnLoadMoreListener;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.RequestUtils;
import com.obrotia.android.app.view.widget.ListViewSuCollection;
import com.obrotia.api.ActivityStore;
import com.obrotia.api.objects.datamodel.UserList;

/**
 * Activity to select photo for a List cover
 */
public class ListChangePhotoActivity extends BaseActivity implements OnLoadMoreListener {
    
    private static final String TAG = ListChangePhotoActivity.class.getSimpleName();
        
    /**
     * Result extras are the chosen photo link and the thumbnail urlId, returned with RESULT_OK.
     */
    public final static String EXTRA_KEY_PHOTO_LINK =
            ListChangePhotoActivity.class.getCanonicalName() + ".EXTRA_KEY_PHOTO_LINK";
    
    public final static String EXTRA_KEY_THUMB_URLID =
            ListChangePhotoActivity.class.getCanonicalName() + ".EXTRA_KEY_THUMB_URLID";
    
    /**
     * The list is handed over through the app's object store under this key, not through intent
     * extras.
     */
    private final static String LIST_KEY = ListChangePhotoActivity.class.getCanonicalName() + ".LIST_KEY";
    
    PhotoAdapter photoAdapter;

    private UserList list;
    
    @Override
    protected int getLayoutResId() {
        return R.layout.change_photo_activity;
    }
    
    /**
     * The caller receives the result in onActivityResult with request code 22.
     */
    public static void start(Activity activity, UserList list) {
        SUApp.getInstance().putObject(LIST_KEY, list);
        Intent intent = new Intent(activity, ListChangePhotoActivity.class);
        activity.startActivityForResult(intent, 22);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the list is taken from the store and the entry is cleared, so each
        // handover is used once. If nothing was stored, the activity finishes without setting a
        // result.
        if (list == null) {
            list = ((UserList) SUApp.getInstance().getObject(LIST_KEY));
            if (list == null) {
                finish();
                return;
            }
            SUApp.getInstance().putObject(LIST_KEY, null);
        }

        // The adapter starts with the items the list already holds. Further pages arrive through
        // loadPage, starting from page 0.
        photoAdapter = new PhotoAdapter(list.items, LayoutInflater.from(this));
        photoAdapter.setOnLoadMoreListener(this);
        photoAdapter.setStartPage(0);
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
    public void loadPage(int page) {
        // The loading indicator is shown for every page request.
        showLoading(false);
        Registry.dataManager.loadList(new PhotoPageObserver(this), list.id, page);
    }
    
    private void handleResponse(final ActivityStore request, final UserList list) {
        // A failed page keeps the current items, but the adapter is notified either way.
        if (RequestUtils.isSuccess(request)) {
            photoAdapter.setCollection(list.items);
        }
        photoAdapter.notifyDataSetChanged();
    }
}
