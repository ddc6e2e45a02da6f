/*
 * Binds one list row for a ModelUrl: status, visits and uppercase label texts, a remote thumbnail
 * with its progress bar, and share and add-to-list buttons. execute fills the holder from the
 * model and enables the buttons only when the model's UrlModel is a real item. onClick turns taps
 * on those buttons into the add-to-list dialog or a native share. The dialog is shown on the
 * Activity given to the constructor.
 */
package com.obrotia.android.app.listitems;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.dialog.AddToListDialog;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.util.share.ShareUtility;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.callback.marker.ErrorMarker;
import com.obrotia.api.callback.marker.ResponseMarker;
import com.obrotia.api.objects.datamodel.UrlModel;

public class UrlItem extends BaseListItem {

    /**
     * Host for AddToListDialog. The no-argument constructor cannot supply it and throws instead.
     */
    private final Activity activity;

    public UrlItem(Activity activity){
        this.activity = activity;
    }

    @Override
    public void execute() {
        final ModelUrl url = (ModelUrl)getModel();
        final UrlViewHolder h = (UrlViewHolder) getHolder();
        final UrlModel item = url.getItem();

        h.pageName.setText(url.getStatusText());
        h.likesCount.setText(url.getVisitsText());
        h.interest.setText(url.getUpperCaseLabel());

        // A null item, or one that is an ErrorMarker or ResponseMarker, has no picture to load or
        // content to share. The thumbnail then gets a null URL and both buttons are disabled. The
        // null check in onClick covers only the null case.
        if(item == null || item instanceof ErrorMarker || item instanceof ResponseMarker){
            h.thumbnail.loadImageWithProgress(null, h.progressBar);
            h.shareButton.setEnabled(false);
            h.addToListButton.setEnabled(false);
        } else {
            h.thumbnail.loadImageWithProgress(item.pictureNarrow, h.progressBar);
            h.shareButton.setEnabled(true);
            h.addToListButton.setEnabled(true);
        }

        // Both buttons are wired in either branch. Whether a tap reaches onClick depends on the
        // enabled state set above.
        setupClick(h.shareButton);
        setupClick(h.addToListButton);
    }

    public class UrlViewHolder extends ListItemHolder {
        public TextView pageName;
        public ImageViewRemote thumbnail;
        public TextView likesCount;
        public TextView interest;
        public View shareButton;
        public View addToListButton;
        public ProgressBar progressBar;

        public UrlViewHolder(View view, ModelBase model){
            super(view, model);
            pageName = (TextView) view.findViewById(R.id.url_item_page_name);
            interest = (TextView) view.findViewById(R.id.url_item_interest);
            likesCount = (TextView) view.findViewById(R.id.url_item_page_likes_count);
            thumbnail = (ImageViewRemote) view.findViewById(R.id.url_item_thumbnail);
            shareButton = view.findViewById(R.id.button_share);
            addToListButton = view.findViewById(R.id.button_add_to_list);
            progressBar = (ProgressBar) view.findViewById(R.id.url_item_progressbar);
        }
    }

    /**
     * Returns the layout resource id for this row type, not a list position.
     */
    @Override public int getPosition() {
        return R.layout.list_item_url;
    }

    @Override public ListItemHolder getItem() {
        return new UrlViewHolder(view, model);
    }

    @Override
    public void onClick(View v) {
        // The model is read from the tapped view rather than from this item's current binding.
        final ModelUrl url = (ModelUrl) getModel(v);
        final UrlModel item = url.getItem();
        if(item == null){
            return;
        }
        switch(v.getId()){
        case R.id.button_add_to_list:
            AddToListDialog.show(activity, item);
            break;
        case R.id.button_share:
            ShareUtility.shareNatively(item, v.getContext());
            break;
        }
    }

    /**
     * Every call throws, so a UrlItem can only be created through the Activity constructor.
     */
    public UrlItem() throws IllegalAccessException {
        throw new IllegalAccessException(UrlItem.class.toString() + " cannot be called from the default constructor");
    }
}
