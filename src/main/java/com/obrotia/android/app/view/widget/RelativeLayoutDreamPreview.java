/*
 * Inflates a card that shows a preview image, the first interest's name and color, a title and a
 * like count for a UrlModel. The constructor binds the child views, sets fonts from assets, fills
 * the text through setUrl, and routes image taps and image-load callbacks outward. setUrl can be
 * called again to rebind, or with null to show a loading state; setBitmap swaps only the picture.
 * dispatchDraw adds a two-line separator beneath the category text before the children draw.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.interfaces.BitmapResultListener;
import com.obrotia.android.app.util.ViewUtil;
import com.obrotia.api.Util;
import com.obrotia.api.objects.datamodel.UrlModel;

/**
 * A view for showing a preview image, category, title, and number of likes for a given URL.
 */
public class RelativeLayoutDreamPreview extends RelativeLayout {
    /**
     * Kept for loading asset fonts and for the dp conversions in dispatchDraw.
     */
    private final Context context;
    private final ImageViewRemote previewImage;
    private final View dnaColorView, previewImageContainer;
    private final TextView categoryView, likesView, titleView;
    /**
     * Reused on every draw instead of being allocated inside dispatchDraw.
     */
    private final Paint paint;
    private UrlModel dream;
    /**
     * Receives clicks on the preview image only, reported with this whole view as the source.
     */
    private View.OnClickListener clickListener;
    
    public RelativeLayoutDreamPreview(final Context context, final UrlModel dream, final BitmapResultListener listener) {
        super(context);
        this.context = context;
        
        paint = new Paint();

        LayoutInflater.from(context).inflate(R.layout.dream_preview, this);
        
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.dream_container);
        setLayoutParams(layoutParams);
        
        previewImageContainer = findViewById(R.id.preview_img_container);
        previewImage = (ImageViewRemote)findViewById(R.id.preview_img);
        dnaColorView = findViewById(R.id.dna_color_view);
        categoryView = (TextView) findViewById(R.id.category);
        likesView = (TextView) findViewById(R.id.num_likes);
        titleView = (TextView) findViewById(R.id.title);
        
        // Both faces are loaded from assets on every construction; a missing font file makes
        // createFromAsset throw.
        final Typeface robotoLight = Typeface.createFromAsset(this.context.getAssets(), "Roboto-Light.ttf");
        final Typeface robotoCondensedBold = Typeface.createFromAsset(this.context.getAssets(), "Roboto-BoldCondensed.ttf");
        
        likesView.setTypeface(robotoCondensedBold);
        titleView.setTypeface(robotoLight);
        categoryView.setTypeface(robotoCondensedBold);
        ((TextView)findViewById(R.id.likes_text)).setTypeface(robotoLight);
        
        setUrl(dream);
        
        previewImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(RelativeLayoutDreamPreview.this);
                }
            }
        });
        
        // Forwards each loaded bitmap to the listener given to the constructor, which is called
        // without a null check and so must not be null once an image loads.
        previewImage.setOnImageLoadedListener(new BitmapResultListener() {
            
            @Override
            public void onBitmapLoaded(String imageUri, Bitmap image) {
                listener.onBitmapLoaded(imageUri, image);
            }
        });
    }
    
    public void setUrl(final UrlModel dream) {
        this.dream = dream;
        
        // A null model shows the loading text in the category and the title, clears the likes and
        // uses the fixed fallback color.
        if (dream == null) {
            previewImage.setImageResource(android.R.color.transparent);
            categoryView.setText(this.getResources().getString(R.string.dream_loading));
            likesView.setText("");
            titleView.setText(this.getResources().getString(R.string.dream_loading));
            dnaColorView.setBackgroundColor(0xff777777);
        } else {
            // Only the first interest is used, both for the category label and for the color
            // strip; no interests gives an empty label and the fallback color.
            categoryView.setText(dream.interests != null && dream.interests.getSize() > 0 ? dream.interests.get(0).name : "");
            likesView.setText(Util.formatCount(dream.likesCount) + " ");
            titleView.setText(dream.title);
            if (dream.interests != null && dream.interests.getSize() > 0) {
                dnaColorView.setBackgroundColor(dream.interests.get(0).color);
            } else {
                dnaColorView.setBackgroundColor(0xff777777);
            }
        }
    }
    
    public UrlModel getUrl() {
        return dream;
    }
    
    public void setBitmap(Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }
    
    /**
     * Stores the listener instead of passing it to the parent, so taps on the rest of the card
     * never reach it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int left = previewImageContainer.getLeft();
        final int right = previewImageContainer.getRight();
        // The lines start 3dp under the category text: if that converts to 6 px and borderHeight
        // to 2 px, a category bottom of 100 puts them at y 106 and 108.
        final int bottom = categoryView.getBottom() + ViewUtil.dpToPxInt(context, 3);
        
        final int borderHeight = ViewUtil.dpToPxInt(context, 1);
        
        // Two lines of different colors span the image container's width, the second one
        // borderHeight lower than the first.
        paint.setColor(0x3f000000);
        paint.setStrokeWidth(borderHeight);
        canvas.drawLine(left, bottom, right, bottom, paint);
        paint.setColor(0x3f6d6e71);
        canvas.drawLine(left, bottom + borderHeight, right, bottom + borderHeight, paint);
        
        // Children draw after the lines, so any child that overlaps them covers them.
        super.dispatchDraw(canvas);
    }
}
