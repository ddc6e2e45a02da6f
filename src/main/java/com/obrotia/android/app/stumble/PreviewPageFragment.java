/*
 * Fragment for one preview page in the stumble pager. It holds a pager position and an SuUrl,
 * wraps the url in a ModelPageStumble, and fills or resets the StumblePreview view from that
 * model. A url change posts a PreviewRefreshTask to the app's handler instead of touching the view
 * directly. refreshPreview binds the preview only when both a position and a url are set.
 */
package com.obrotia.android.app.stumble;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.fragment.BaseFragment;
import com.obrotia.android.app.interfaces.StumbleInterface;
import com.obrotia.android.app.model.ModelPageStumble;
import com.obrotia.android.app.model.StumbleUrlModel;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.api.objects.datamodel.SuUrl;

public class PreviewPageFragment
    extends BaseFragment
{
    private static final String TAG = PreviewPageFragment.class.getSimpleName();

    StumblePreview preview;
    StumbleInterface stumbleInterface;

    ModelPageStumble pageModel = new ModelPageStumble();
    private SuUrl currentUrl;
    /**
     * -1 means no pager position has been assigned, and in that case refreshPreview resets the
     * preview.
     */
    private int position = -1;

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_preview;
    }

    @Override
    public void init()
    {
        setCurrentUrl( (SuUrl)null );
    }

    public void setStumbleInterface( StumbleInterface anInterface )
    {
        stumbleInterface = anInterface;
    }

    public void setPosition( int aPosition )
    {
        position = aPosition;
    }

    public int getPosition()
    {
        return position;
    }

    public void setUrl( SuUrl aUrl )
    {
        setCurrentUrl(aUrl);
    }

    /**
     * Compares references, so setting the same SuUrl object again rebuilds nothing and posts
     * nothing.
     */
    private void setCurrentUrl( SuUrl url )
    {
        if( url != currentUrl )
        {
            currentUrl = url;
            pageModel.setUrlModel(new StumbleUrlModel( url ));

            SUApp.getInstance().getHandler().post( new PreviewRefreshTask( this ) );
        }
    }

    final void refreshPreview()
    {
        if( position != -1 && currentUrl != null )
        {
            bindPreview();
        }
        else
        {
            clearPreview();
        }
    }

    /**
     * Does nothing until the fragment's view exists (rootView is non-null). If the model has no
     * url details, the preview is reset instead of bound.
     */
    private void bindPreview() {
        if( rootView != null )
        {
            preview = (StumblePreview) findView(R.id.preview);
            preview.findViewById(R.id.preview_container).setOnClickListener(new PreviewClickListener(this));

            if (pageModel != null && pageModel.getUrlDetails() != null) {
                preview.getInterestImage().setOnImageLoadedListener(new PreviewImageLoadListener(this));

                // An exception from any setter is logged, and the fields set before it keep their
                // new values.
                try {
                    preview.setPageTitle(pageModel.getUrlString());
                    preview.setInterestTitle(pageModel.getTitle());
                    preview.setBlockColor(pageModel.getLikeCount());
                    preview.getInterestImage().setImageUrl(pageModel.getImageUrl());
                } catch (Exception e) {
                    SuLog.error(TAG, "Could not set preview data", e);
                }
            } else {
                clearPreview();
            }
        }
    }

    /**
     * Restores the preview's default titles, color and image, and again only once the view exists.
     */
    private void clearPreview() {
        if (rootView != null) {
            preview = (StumblePreview) findView(R.id.preview);
            preview.resetPreview();
        }
    }

    @Override
    public void onStumbleEnter()
    {

    }
}
