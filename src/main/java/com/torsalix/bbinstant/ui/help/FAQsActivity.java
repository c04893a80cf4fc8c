/*
 * Shows the FAQ pages in two swipeable tabs. Each tab is a FaqFragment loading a web page whose
 * URL is the shared base URL plus a string resource. The pager adapter takes its tab count and
 * labels from tabTitles and picks the page URL by tab position. The toolbar's up arrow behaves
 * like the back button.
 */
package com.torsalix.bbinstant.ui.help;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.kwik1.R;
import com.torsalix.bbinstant.common.UrlConstants;
import com.google.android.material.tabs.TabLayout;

public class FAQsActivity extends AppCompatActivity {

  /**
   * The tab count comes from this array, so adding a title also needs a matching case in
   * FaqPagerAdapter.getItem.
   */
  private static final String[] tabTitles = new String[]{"bbinstant APP", "FOOD"};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_faqs);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Works on the action bar installed from the toolbar just above.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    TabLayout tabLayout = findViewById(R.id.tabs);
    ViewPager viewPager = findViewById(R.id.viewpager);

    viewPager.setAdapter(new FaqPagerAdapter(getSupportFragmentManager()));
    // Tab labels come from the adapter's getPageTitle.
    tabLayout.setupWithViewPager(viewPager);
    setTitle(getString(R.string.title_activity_faqs));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    //respond to menu item selection
    if(id == android.R.id.home){
      // Going back returns to whichever screen opened the FAQs rather than to a declared parent.
      onBackPressed();
      return true;
    }else{
      return super.onOptionsItemSelected(item);
    }
  }

  private class FaqPagerAdapter extends FragmentPagerAdapter {
    public FaqPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    /**
     * The pager asks only for positions 0 to getCount() minus one, so the default branch is
     * reached only if tabTitles grows past two entries.
     */
    @Override
    public Fragment getItem(int position) {
      String url;
      switch (position) {
        case 0:
          url = UrlConstants.baseUrl + getString(R.string.help_faq_app_html);
          break;
        case 1:
          url = UrlConstants.baseUrl + getString(R.string.help_faq_food_html);
          break;
        default:
          throw new IllegalStateException("unsupported tab");
      }
      return FaqFragment.newInstance(url);
    }

    @Override
    public int getCount() {
      return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }
  }
}
