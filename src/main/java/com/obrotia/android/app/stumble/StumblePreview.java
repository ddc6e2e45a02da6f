/*
 * Preview card view that inflates the preview_page layout into itself and exposes setters for the
 * page title, the upper-cased interest title, the block color, the interest image and a liker
 * line. resetPreview returns a card to default texts, gray color and a cleared image. Those
 * defaults are static fields shared by all instances.
 */
package com.obrotia.android.app.stumble;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.view.widget.ImageViewRemote;
import com.obrotia.android.app.view.widget.ViewStumbleTriangle;

import java.util.Locale;

public class StumblePreview
    extends RelativeLayout
{
    /**
     * Shared by every instance and loaded from resources in init.
     */
    private static String defaultPageTitle;
    private static String defaultInterestTitle;
    private static int defaultBlockColor;
    /**
     * The locale the defaults were loaded for, so a change of locale reloads them.
     */
    private static Locale defaultLocale;

    private TextView interestTitleView;

    private RelativeLayout blockBackground;

    private ViewStumbleTriangle triangle;
    private ImageViewRemote interestImage;
    private TextView pageTitleView;
    private TextView likerView;
    private View likedContainer;
    private ImageViewRemote likedImage;

    private String urlId;

    public StumblePreview(Context context)
    {
        super(context);
        init();
    }

    public StumblePreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.preview_page, this);
        interestImage = (ImageViewRemote) findViewById(R.id.preview_image);
        likedImage = (ImageViewRemote) findViewById(R.id.like_image);
        likerView = (TextView) findViewById(R.id.like_title);
        likedContainer = findViewById(R.id.like_container);
        interestTitleView = (TextView) findViewById(R.id.preview_title_interest);
        pageTitleView = (TextView) findViewById(R.id.preview_title_page);
        blockBackground = (RelativeLayout) findViewById(R.id.preview_block);
        triangle = (ViewStumbleTriangle) findViewById(R.id.preview_triangle);

        // The default texts and color are cached statically and reloaded when the locale changes.
        // resetPreview in every instance reuses them.
        Locale currentLocale = getResources().getConfiguration().locale;
        if( defaultPageTitle == null || !currentLocale.equals(defaultLocale) )
        {
            defaultLocale = currentLocale;
            defaultPageTitle = getContext().getString(R.string.preview_default_page_title);
            defaultInterestTitle = getContext().getString(R.string.preview_default_interest_title);
            defaultBlockColor = getResources().getColor(android.R.color.darker_gray);
        }

        // New cards start with the gray placeholder image and the gray block color, which matches
        // the default block color.
        interestImage.setDefaultImage(R.drawable.preview_gray);
        setBlockColor(getResources().getColor(android.R.color.darker_gray));
    }

    public ImageViewRemote getInterestImage()
    {
        return interestImage;
    }

    public void setPageTitle( String title )
    {
        pageTitleView.setText(title);
    }

    public void setInterestTitle( String title )
    {
        // Upper-cases the title using the device's default locale.
        interestTitleView.setText(title.toUpperCase(Locale.getDefault()));
    }

    /**
     * The triangle and the block background always share one color; invalidate redraws the card.
     */
    public void setBlockColor( int color )
    {
        triangle.setTriangleColor(color);

        blockBackground.setBackgroundColor(color);

        invalidate();
    }

    /**
     * Shows the liked-by row with the given bitmap and the name followed by " liked this",
     * upper-cased; resetPreview hides the row again.
     */
    public void setLiker(Bitmap truncatedBitmap, String name)
    {
        likedImage.setImageBitmap(truncatedBitmap);
        likerView.setText((name+" liked this").toUpperCase(Locale.getDefault()));
        likedContainer.setVisibility(VISIBLE);
    }

    /**
     * PreviewPageFragment calls this when a page has no position, no url or no url details.
     */
    public void resetPreview() {
        setPageTitle( defaultPageTitle );
        setInterestTitle( defaultInterestTitle );
        setBlockColor(defaultBlockColor);
        interestImage.clearImage();
        likedContainer.setVisibility(GONE);
    }

    public String getUrlId() {
        return urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }
}
