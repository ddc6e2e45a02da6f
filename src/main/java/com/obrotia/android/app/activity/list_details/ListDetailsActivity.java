package com.obrotia.android.app.activity.list_details;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.activity.EditListActivity;
import com.obrotia.android.app.fragment.list_details.ListDetailsFragment;
import com.obrotia.android.app.fragment.list_details.ListDetailsHeaderFragment;

/**
 * One list's details: the header (cover, author, follow or edit) over the list's pages. The cover
 * image of the tapped card is shared with the header's cover for the enter transition.
 */
public class ListDetailsActivity extends BaseActivity {

    private static final String KEY_LIST_ID = ListDetailsActivity.class.getCanonicalName() + ".KEY_LIST_ID";
    private static final String KEY_DELETABLE = ListDetailsActivity.class.getCanonicalName() + ".KEY_DELETABLE";
    private static final String KEY_COVER_URL = ListDetailsActivity.class.getCanonicalName() + ".KEY_COVER_URL";

    private ListDetailsFragment listFragment;

    /**
     * deletable is true for the owner's own lists: their pages can be removed by a long press and
     * the header offers editing instead of following.
     */
    public static void start(Activity activity, ImageView sharedCover, String listId, boolean deletable, String coverUrl) {
        Intent intent = new Intent(activity, ListDetailsActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_DELETABLE, deletable);
        intent.putExtra(KEY_COVER_URL, coverUrl);

        if (sharedCover != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && sharedCover.getTransitionName() != null) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity,
                    sharedCover, sharedCover.getTransitionName()).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String listId = intent.getStringExtra(KEY_LIST_ID);
        boolean deletable = intent.getBooleanExtra(KEY_DELETABLE, false);

        listFragment = (ListDetailsFragment) getFragmentManager().findFragmentById(R.id.list_details_fragment);
        ListDetailsHeaderFragment headerFragment = (ListDetailsHeaderFragment) listFragment.getChildFragmentManager()
                .findFragmentById(R.id.list_details_headerview);
        headerFragment.setCoverImage(intent.getStringExtra(KEY_COVER_URL));

        listFragment.setListId(listId);
        listFragment.setLongClickEnabled(deletable);
        listFragment.setHeaderView(toolbar);
        listFragment.onSelectionChanged(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != EditListActivity.REQUEST_EDIT_LIST) {
            return;
        }
        // A deleted list closes this screen; any other return shows the list as it is now.
        if (resultCode == EditListActivity.RESULT_LIST_DELETED) {
            finish();
        } else {
            listFragment.onSelectionChanged(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_details;
    }
}
