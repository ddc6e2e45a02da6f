/*
 * Popup menu that lists the logged-in user's created lists so the selected URL can be added to one
 * of them. The menu is deferred: the constructor requests the lists, and the callback fills items
 * and attaches the menu, or attaches it with the items unchanged when the request fails. Picking
 * an item sends the URL to that list and shows a success toast or one of two error toasts. The
 * header opens list creation instead. The static createdList flag makes the next setSelectedList
 * or refreshListsIfCreated call on any instance fetch the lists again.
 */
package com.obrotia.android.app.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.CreateListActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.android.app.view.widget.button.RippleMenuPopupButton;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.SuList;
import com.obrotia.api.objects.datamodel.SuListItem;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.objects.datamodel.UrlModel;
import com.obrotia.api.util.paging.PagedList;
import com.obrotia.metricreport.enums.MetricAction;
import com.obrotia.metricreport.metrics.SuMetricEnum;

public class AddToListMenu extends PopupMenuAdapter {
    /**
     * Static, so a list created from one instance's header is picked up by whichever instance
     * refreshes next.
     */
    public static boolean createdList = false;

    private static final String LOG_TAG = "a";

    /**
     * While this is null, item clicks return early and the header shows an error toast instead of
     * opening list creation.
     */
    protected UrlModel selectedList;

    public AddToListMenu(Context context, RippleMenuPopupButton menuButton) {
        super(context, menuButton);
        // By this point the super constructor has already inflated headerView, so the callback's
        // attachMenu has a header to wire.
        requestUserLists();
    }

    @Override
    protected boolean isMenuDeferred() {
        // Returning true stops the base constructor from attaching the menu before the lists
        // arrive.
        return true;
    }

    @Override
    protected void setupHeaderView() {
        SuLog.infoIf(false, LOG_TAG, "setupItems");
        headerView = LayoutInflater.from(context).inflate(R.layout.list_header_add_to_list, null);
    }

    @Override
    protected void attachMenu() {
        // These listeners must be set before super.attachMenu passes headerView to the button.
        headerView.setOnClickListener(createListClickListener);
        headerView.setOnLongClickListener(longClickListener);
        super.attachMenu();
    }

    @Override
    protected String getItemTitle(int position) {
        // items holds only ListItem objects, added in handleUserLists.
        return ((ListItem) items.get(position)).name;
    }

    @Override
    public int getItemIcon(int position) {
        // -1 tells buildMenu to leave every entry without an icon.
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SuLog.infoIf(false, LOG_TAG, "onItemClick: " + position);

        // The base class passes the click to its click handler, which is a no-op unless replaced.
        super.onItemClick(parent, view, position, id);

        // Without a URL there is nothing to add, and no metric is sent.
        if (selectedList == null) {
            return;
        }

        try {
            ListItem listItem = (ListItem) items.get(position);
            addToList(listItem.list);

            // Log Add To List click
            SuMetricEnum.send(MetricAction.ADD_STUMBLE_TO_LIST);
        }
        catch (IndexOutOfBoundsException e) {
            // A position past the end of items is logged and otherwise ignored.
            SuLog.infoIf(false, LOG_TAG, "IndexOutOfBounds -- failed to add to list");
        }
    }

    public void setSelectedList(UrlModel from) {
        this.selectedList = from;
        refreshListsIfCreated();
    }

    public void refreshListsIfCreated() {
        if (createdList) {
            requestUserLists();
            // The flag is cleared once the request is sent, whether or not the request succeeds.
            createdList = false;
        }
    }

    private void requestUserLists() {
        SuLog.infoIf(false, LOG_TAG, "requestUserLists");

        SuUser user = Registry.apiClient.loggedInUser;

        // With no logged-in user, no request is made and this call never attaches the menu.
        if (user == null) {
            return;
        }

        Registry.apiClient.getUserListsSimple(new SuRequestObserverResultAndroid(context) {
            @Override
            public void onSuccess(ApiRequest request, SuDataModel response) {
                handleUserLists(request, (SuUser) response);
            }

            @Override
            public void onFailure(ApiRequest request, SuDataModel response) {
                handleUserListsFailure(request, (SuUser) response);
            }

            public void handleUserLists(ApiRequest request, SuUser me) {
                SuLog.infoIf(false, LOG_TAG, "*** onRequestSuccess[getCompleteUserLists]");

                // Add user lists to the menu
                PagedList<SuList> list = me.createdLists;

                // Clearing first keeps repeated refreshes from duplicating entries. Null lists are
                // skipped, so ListItem always gets a list.
                items.clear();
                for (int i = 0; i < list.getSize(); i++) {
                    SuList suList = list.get(i);
                    if (suList != null)
                        items.add(new ListItem(suList));
                }

                // attachMenu drops the cached builder, so the menu is rebuilt from the new items.
                attachMenu();
            }

            public void handleUserListsFailure(ApiRequest request, SuUser response) {
                SuLog.infoIf(false, LOG_TAG, "*** onResultFailed[getCompleteUserLists]");

                // Update the menu
                attachMenu();
            }
        }, user.userId, false);
    }

    private void addToList(final SuList list) {
        SuLog.infoIf(false, LOG_TAG, "addToList");

        if (selectedList != null) {
            SuLog.infoIf(false, LOG_TAG, "*** Adding list: " + list.name);
            Registry.apiClient.addUrlToList(new SuRequestObserverResultAndroid() {
                @Override
                public void onSuccess(ApiRequest request, SuDataModel response) {
                    handleAddSuccess(request, (SuListItem) response);
                }

                @Override
                public void onFailure(ApiRequest request, SuDataModel response) {
                    handleAddFailure(request, (SuListItem) response);
                }

                public void handleAddSuccess(ApiRequest request, SuListItem response) {
                    SuLog.infoIf(false, LOG_TAG, "*** onResultSuccess[addItemToList]");
                    // The list's name fills the placeholder in the success message.
                    ToastUtil.showFormattedToast(R.string.notification_list_add_success, new Object[]{list.name});
                }

                public void handleAddFailure(ApiRequest request, SuListItem response) {
                    SuLog.infoIf(false, LOG_TAG, "*** onResultFailed[addItemToList]");

                    // 19230: the item is already in the list
                    if ((request.error != null) && (request.error.code == 19230)) {
                        ToastUtil.showToastResource(R.string.notification_list_add_errorExists);
                    }
                    else {
                        ToastUtil.showToastResource(R.string.notification_list_add_error);
                    }
                }

            }, selectedList, list);
        }
        else {
            SuLog.infoIf(false, LOG_TAG, "*** List is NULL. Ignored.");
        }
    }

    private View.OnClickListener createListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SuLog.infoIf(false, LOG_TAG, "onClick - mOnCreateNewListClicked");
            // Log Create New List click
            SuMetricEnum.send(MetricAction.CREATE_NEW_LIST);

            if (selectedList != null) {
                // Setting createdList makes the next setSelectedList or refreshListsIfCreated call
                // fetch the lists again, so the new list appears.
                CreateListActivity.startCreateList(context, selectedList);
                createdList = true;
            }
            else {
                ToastUtil.showLongToastResource(R.string.oops_went_wrong_try_again);
            }

            // The popup closes whether or not list creation started.
            menuButton.dismissPopup();
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ToastUtil.showToastResource(R.string.long_click_toast_create_list);

            // Returning true consumes the long press, so the create-list click does not also fire.
            return true;
        }
    };

    public static class ListItem {
        public String  name;
        public SuList  list;

        /**
         * The name is copied once, so later renames of the list do not show in the menu.
         */
        public ListItem(SuList list) {
            this.list = list;
            this.name = list.name;
        }
    }
}
