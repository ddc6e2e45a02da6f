/*
 * Callback contract that delivers an activity snapshot tagged with its source key.
 */
package com.obrotia.android.app.fragment.drawer;

import com.obrotia.api.objects.datamodel.SuActivitySnapshot;

interface DrawerBadgeListener {
	void onBadgeUpdated(String sourceKey, SuActivitySnapshot snapshot);
}
