/*
 * On every tab change, copies the measured width and height of the tab content's first child into
 * the second child's layout params, so the second child takes the first one's last measured size.
 */
package app.settings.feedback;

import android.widget.TabHost;


public final class TabHeightSyncListener implements TabHost.OnTabChangeListener {
	public final TabHost tabHost;

	public TabHeightSyncListener(TabHost tabHost) {
		this.tabHost = tabHost;
	}

	@Override
	public final void onTabChanged(String tabId) {
		TabHost tabHost = this.tabHost;
		tabHost.getTabContentView().getChildAt(1).getLayoutParams().width = tabHost.getTabContentView().getChildAt(0).getMeasuredWidth();
		tabHost.getTabContentView().getChildAt(1).getLayoutParams().height = tabHost.getTabContentView().getChildAt(0).getMeasuredHeight();
	}
}
