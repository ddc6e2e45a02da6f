/*
 * Turns a counter's loaded snapshot into a DrawerBadgeListener call, adding the key given at
 * construction so that one listener can tell several counters apart.
 */
package com.obrotia.android.app.fragment.drawer;

import com.obrotia.android.app.interfaces.AdListener;
import com.obrotia.api.objects.datamodel.SuActivitySnapshot;

class DrawerBadgeObserver implements AdListener {
	
	private String sourceKey;
	private DrawerBadgeListener observer;
	
	public DrawerBadgeObserver(String key, DrawerBadgeListener listener) {
		sourceKey = key;
		observer = listener;
	}

	/**
	 * Status changes are ignored; only loaded snapshots are forwarded.
	 */
	@Override
	public void onAdStatus(int state) {
	}

	@Override
	public void onAdLoaded(SuActivitySnapshot snapshot) {
		observer.onBadgeUpdated(sourceKey, snapshot);
	}
}
