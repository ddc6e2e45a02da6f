/*
 * Binds a list-details row from a URL model: the upper-cased status text, the interest name, and a
 * narrow image read straight from the underlying item. This class registers no click handler for
 * the row.
 */
package com.obrotia.android.app.listitems;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.api.callback.marker.ErrorMarker;
import com.obrotia.api.callback.marker.ResponseMarker;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.Locale;

public class ListDetailsItem extends BaseListItem {
    public class ListDetailsHolder extends ListItemHolder {
        public TextView interestView;
        public TextView titleView;
        public ImageViewRemote imageView;

        public ListDetailsHolder(View view, ModelBase model) {
            super(view, model);
            titleView = (TextView) view.findViewById(R.id.list_details_item_title);
            interestView = (TextView) view.findViewById(R.id.list_details_item_interest);
            imageView = (ImageViewRemote) view.findViewById(R.id.list_details_item_image);
        }
    }

    @Override
    public ListItemHolder getItem() {
        return new ListDetailsHolder(this.view, this.model);
    }

    @Override
    public void execute() {
        final ModelUrl url = (ModelUrl) getModel();
        final ListDetailsHolder holder = (ListDetailsHolder) getHolder();

        UrlModel urlModel = url.getItem();
        // getStatusText must not return null, since toUpperCase is called on it; the default
        // locale decides the casing.
        setText(holder.titleView, url.getStatusText().toUpperCase(Locale.getDefault()));
        setText(holder.interestView, url.getInterestName());

        // A null item, or one that is an ErrorMarker or ResponseMarker, gets no image. Clearing
        // the drawable removes any picture left from the row's earlier binding.
        if (urlModel == null || urlModel instanceof ErrorMarker || urlModel instanceof ResponseMarker) {
            holder.imageView.setImageDrawable(null);
        } else {
            // Uses the item's pictureNarrow field rather than the model's getImageUrl.
            String imageUrl = urlModel.pictureNarrow;
            if (!TextUtils.isEmpty(imageUrl)) {
                holder.imageView.loadImage(imageUrl);
            } else {
                // Both null and empty URLs end up as loadImage(null); what the widget then shows
                // is decided by ImageViewRemote.
                holder.imageView.loadImage(null);
            }
        }
    }

    @Override
    public int getPosition() {
        return R.layout.list_details_item;
    }

}
