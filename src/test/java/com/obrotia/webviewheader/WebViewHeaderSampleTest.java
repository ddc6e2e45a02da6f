/*
 * Robolectric test that opens the web view header sample screen and expects an adapter of five
 * pages. It moves the pager to item 2 and runs the main looper so the pages around it are built.
 * For every page view the pager has built, it checks that the header title equals the address the
 * shadow WebView last loaded. At least one of those pages must be the cnn address.
 */
package com.obrotia.webviewheader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrotia.android.app.AppTestRunner;
import com.obrotia.android.app.TestSupport;
import com.obrotia.webviewheader.activity.WebViewHeaderViewPagerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The library's sample screen pages through its addresses, each loaded under its header. */
@RunWith(AppTestRunner.class)
public class WebViewHeaderSampleTest {

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void samplePagesShowTheirAddresses() {
        WebViewHeaderViewPagerActivity activity =
                Robolectric.buildActivity(WebViewHeaderViewPagerActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<String> loaded = new java.util.ArrayList<>();
        // Only the pages the pager has built near item 2 are children here, not all five.
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = pager.getChildAt(i).findViewById(R.id.webview_header_web);
            TextView title = pager.getChildAt(i).findViewById(R.id.webview_header_title);
            assertEquals(shadowOf(web).getLastLoadedUrl(), title.getText().toString());
            loaded.add(title.getText().toString());
        }
        org.junit.Assert.assertTrue(loaded.contains("http://www.cnn.com"));
    }
}
