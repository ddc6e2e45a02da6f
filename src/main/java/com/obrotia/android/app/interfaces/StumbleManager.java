/*
 * Holds the list of stumble URL items and gives access by position, stumble id or suid. It can add
 * and remove items, switch mode with or without extra arguments, and refresh. load reports its
 * outcome through a StumbleResultListener, and pause, resume and stop complete the lifecycle.
 */
package com.obrotia.android.app.interfaces;

import com.obrotia.api.objects.SuStumbleMode;
import com.obrotia.api.objects.datamodel.UrlModel;

import java.util.List;

public interface StumbleManager {
    public UrlModel getItemAt(int pos);
    public void setMode(SuStumbleMode mode);
    public void setModeWithArgs(SuStumbleMode mode, String str, Integer num);
    public void stop();
    public void setPosition(int pos);
    public int getPositionOf(int stumbleId);
    public void removeItem(int pos);
    public int findIndex(long suid, int from);
    public void addItem(UrlModel newItem);
    public void refresh();
    public void load(StumbleResultListener listener);
    public void pause();
    public void resume();
    public List<UrlModel> getItems();
}
