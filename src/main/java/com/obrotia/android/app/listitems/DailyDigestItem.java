/*
 * Binds a daily digest row: an image with a no_image fallback, an upper-cased title, a share
 * count, an add button that opens the add-to-list dialog for the row's item, and a container click
 * sent to the list observer. After binding, the container is tagged with the row's own holder, so
 * onClick reports that holder, including any position stored in it.
 */
package com.obrotia.android.app.listitems;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.dialog.AddToListDialog;
import com.obrotia.android.app.model.ModelBase;
import com.obrotia.android.app.model.ModelUrl;
import com.obrotia.android.app.view.widget.ImageViewRemote;

import java.util.Locale;

public class DailyDigestItem extends BaseListItem {
    public class DailyDigestHolder extends ListItemHolder {

        /**
         * The constructor never sets this, so it is 0 until something writes it into the holder.
         */
        public int position;

        public TextView titleView;
        public TextView likeView;
        public ImageView numberView;
        public ImageViewRemote imageView;
        public View addButton;
        public View divider;
        public View container;

        public DailyDigestHolder(final View view, final ModelBase model) {
            super(view, model);
            titleView = (TextView) view.findViewById(R.id.list_item_daily_digest_title);
            likeView = (TextView) view.findViewById(R.id.list_item_daily_digest_like);
            numberView = (ImageView) view.findViewById(R.id.list_item_daily_digest_number);
            imageView = (ImageViewRemote) view.findViewById(R.id.list_item_daily_digest_image);
            addButton = view.findViewById(R.id.list_item_daily_digest_add);
            divider = view.findViewById(R.id.list_item_daily_digest_divider);
            container = view.findViewById(R.id.list_item_daily_digest_container);
        }
    }

    @Override
    public ListItemHolder getItem() {
        return new DailyDigestHolder(this.view, this.model);
    }

    @Override
    public void execute() {
        final ModelUrl url = (ModelUrl) getModel();
        final DailyDigestHolder h = (DailyDigestHolder) getHolder();

        // An empty value falls back to no_image.
        String imageUrl = url.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            h.imageView.loadImage(imageUrl);
        } else {
            h.imageView.setImageResource(R.drawable.no_image);
        }

        // getDisplayTitle must not return null here, since toUpperCase is called on it directly;
        // the default locale decides the casing.
        setText(h.titleView, url.getDisplayTitle().toUpperCase(Locale.getDefault()));
        setText(h.likeView, url.getShareCountText());

        // Each bind sets a new listener, which replaces the one from the row's earlier binding and
        // captures this bind's model.
        h.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddToListDialog.show(DailyDigestItem.this.context, url.getItem(),
                        AddToListDialog.AddToListSource.DAILY_DIGEST_CARD);
            }
        });

        // Row clicks go through setupClick, which retags the container with a fresh holder; the
        // row's own holder goes back on it, since the adapter sets the position there. The add
        // button keeps its own listener.
        setupClick(h.container);
        h.container.setTag(h);
    }

    @Override
    public void onClick(View v) {
        // v is the container, so this reads the row holder put back on it after setupClick.
        listener.dispatchItemClick(getHolder(v));
    }

    @Override
    public int getPosition() {
        return R.layout.list_item_daily_digest;
    }

}
