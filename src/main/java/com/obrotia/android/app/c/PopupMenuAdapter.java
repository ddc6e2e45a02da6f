/*
 * Base class for popup menus shown by a RippleMenuPopupButton. The constructor calls
 * setupHeaderView and, unless isMenuDeferred returns true, attachMenu; both run before the
 * subclass's own constructor and field initializers. attachMenu drops the cached PopupMenuBuilder,
 * rebuilds it from items using getItemTitle and getItemIcon, and gives the button the new menu,
 * the header view and this adapter as its item click listener. Item clicks go to clickHandler,
 * which starts as a no-op.
 */
package com.obrotia.android.app.c;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.obrotia.android.app.view.widget.button.RippleMenuPopupButton;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupMenuAdapter implements AdapterView.OnItemClickListener {
    protected Context context;
    protected RippleMenuPopupButton menuButton;
    protected List<Object> items = new ArrayList<Object>();
    protected View headerView;

    private PopupMenuBuilder menu;
    private ItemClickHandler clickHandler = ItemClickHandler.NO_OP;

    public PopupMenuAdapter(Context context, RippleMenuPopupButton menuButton) {
        this.context = context;
        this.menuButton = menuButton;

        setupHeaderView();
        if (!isMenuDeferred()) {
            attachMenu();
        }
    }


    protected abstract boolean isMenuDeferred();

    protected abstract void setupHeaderView();

    protected abstract int getItemIcon(int i);

    protected abstract String getItemTitle(int i);

    protected void attachMenu() {
        // Without this reset, buildMenu would return the cached builder and changes to items would
        // not show.
        menu = null;

        menuButton.setMenuBuilder(buildMenu());
        menuButton.setHeaderView(getHeaderView());
        menuButton.setOnItemClickListener(this);
    }

    public PopupMenuBuilder buildMenu() {
        if (menu == null) {
            menu = new PopupMenuBuilder(context);
            for (int i = 0; i < items.size(); i++) {
              PopupMenuItem item = menu.addItem(getItemTitle(i));
              int iconId = getItemIcon(i);
              // An icon id of -1 means the entry has no icon.
              if (iconId != -1)
              item.setIcon(context.getResources().getDrawable(iconId));
              
            }
        }
        return menu;
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clickHandler.handleItemClick(view, position);
    }

    public interface ItemClickHandler {
        ItemClickHandler NO_OP = new ItemClickHandler() {
            @Override
            public void handleItemClick(View view, int position) {
                // do nothing
            }
        };

        public void handleItemClick(View view, int position);
    }
}
