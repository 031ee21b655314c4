/*
 * Feeds a fragment pager with one PageFragment per PageData entry, creating each fragment on
 * demand with the page's url and JSON display data in a bundle. Each created fragment is cached in
 * an array by position so getFragment can return it, and its slot is cleared when the item is
 * destroyed. The preload flag, or preloadFragments, applies the same call to current and later
 * fragments.
 */
package sdk.meizu.traffic.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.meizu.hybrid.data.PageData;

import java.util.List;

public class PageDataPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;
	private List<PageData> pages;
	private PageFragment fragments[];
	private boolean preload;

	public PageDataPagerAdapter(FragmentManager fm, List<PageData> pages) {
		super(fm);
		fragmentManager = fm;
		this.pages = pages;
		// The array is sized once, so the list must keep this size for the adapter to show pages.
		fragments = new PageFragment[pages == null ? 0 : pages.size()];
		preload = false;
	}
	
	public void setPreload(boolean p) {
		preload = p;
	}

	public Fragment getFragment(int position) {
		if (fragments == null || position >= fragments.length)
			return null;
		return fragments[position];
	}
	
	@Override
	public Fragment getItem(final int i) {
		PageData data = pages.get(i);

		PageFragment fragment = new PageFragment();
		fragment.k(false);
		
		Bundle bundle = new Bundle();
		bundle.putString("url", data.url);
		bundle.putString("display", data.toJson());
		fragment.g(bundle);
		
		fragments[i] = fragment;
		if (preload) {
			fragments[i].a(true);
		}
		return fragments[i];
	}

	@Override
	public int getCount() {
		// A list grown from 3 to 4 entries after construction makes the count 0.
		if (pages == null || fragments == null || pages.size() != fragments.length)
			return 0;
		return pages.size();
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentManager.beginTransaction().remove((Fragment) object).commit();
        // A cleared slot makes getFragment return null and preloadFragments skip this position.
        fragments[position] = null;
    }
	
    public void preloadFragments() {
		preload = true;
		if (fragments == null) return;
    	for (PageFragment f : fragments) {
    		// Null slots are positions not yet created or already destroyed.
    		if (f == null) continue;
			f.a(true);
			f.ao();
    	}
    }
	
}
