/*
 * Shows a fixed list of URLs as swipeable pages, giving each page a WebViewHeaderPageFragment that
 * holds one URL. The adapter takes both its page count and each page's position from the urls
 * array, so adding or removing entries changes the pages directly.
 */
package com.obrotia.webviewheader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.obrotia.webviewheader.R;
import com.obrotia.webviewheader.fragment.WebViewHeaderPageFragment;

public class WebViewHeaderViewPagerActivity extends AppCompatActivity {
    private ViewPager pager;
    private String[] urls = new String[] {
            "http://m.wimp.com/excitedlion/",
            "http://www.youtube.com/watch?v=OrDkc3uD-Qg",
            "http://www.cnn.com",
            "http://www.obiektywni.pl/upload/real/77/383652_807282.jpg",
            "http://www.mashable.com/2014/12/02/driving-conversations-startups-video/",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.setAdapter(new UrlPagerAdapter(getSupportFragmentManager()));
        pager.setOffscreenPageLimit(0);
    }

    /**
     * FragmentStatePagerAdapter destroys fragments that leave the pager and saves their state.
     * getItem may therefore run again for the same position, so it must build a fresh fragment
     * each time.
     */
    public class UrlPagerAdapter extends FragmentStatePagerAdapter {
        public UrlPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new WebViewHeaderPageFragment();
            ((WebViewHeaderPageFragment)fragment).setUrl(urls[i]);
            return fragment;
        }

        @Override
        public int getCount() {
            return urls.length;
        }
    }
}
