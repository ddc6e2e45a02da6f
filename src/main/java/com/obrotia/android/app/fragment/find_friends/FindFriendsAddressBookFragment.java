/*
 * Finds app users among the device's contacts. loadFriends starts a CursorLoader over contact
 * e-mail rows. When the cursor arrives, each row with a non-empty e-mail becomes a JSON contact,
 * its e-mail is moved to an "id" key, and the whole batch goes out in one findFriendsInternal
 * request. The reply fills friendsModel and the adapter and switches to the list or the empty
 * view. A null cursor, no rows, no e-mails or a failed request all end in the empty view.
 */
package com.obrotia.android.app.fragment.find_friends;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.obrotia.android.api.SuRequestObserverResultAndroid;
import com.obrotia.android.app.R;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.model.ModelFriend;
import com.obrotia.android.app.util.SuLog;
import com.obrotia.android.app.util.ToastUtil;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.FindContacts;
import com.obrotia.api.objects.datamodel.SuDataModel;
import com.obrotia.api.objects.datamodel.FriendsResult;

import java.util.List;

import org.json.JSONObject;

public class FindFriendsAddressBookFragment extends BaseFindFriendsFragment
                implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String addressBookLogTag = FindFriendsAddressBookFragment.class.getSimpleName();

    @Override
    protected void loadFriends() {
        // Loader id 0 with no arguments. initLoader reuses an existing loader with the same id, so
        // an already loaded cursor can be delivered to onLoadFinished again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.find_friends_error_no_contacts);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the e-mail data table, so a contact with two addresses gives two rows. Column 0
        // is the display name and column 1 the address, and importContacts reads them by these
        // indexes. No selection or sort order is applied.
        return new CursorLoader(activity,
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Email.DATA},
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        onContactsLoaded(cursorLoader, cursor);
    }

    /**
     * The cursor is not kept after importContacts returns, so there is nothing to release on
     * reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    public void onContactsLoaded(final Loader<Cursor> cursorLoader, final Cursor cursor) {
        importContacts(cursor);
    }

    private void importContacts(final Cursor cursor) {
        SuLog.log(false, addressBookLogTag, "requestFindFriends");

        if (cursor == null) {
            SuLog.log(false, addressBookLogTag, "*** Cursor is NULL! Ignored.");
            hideLoading();
            showEmptyView();
        } else {
            // moveToNext reads from the current position, so a fresh or rewound cursor starts at
            // its first row.
            if(cursor.getCount()>0) {
                FindContacts findContacts = new FindContacts();
                while (cursor.moveToNext()) {
                    JSONObject contact = new JSONObject();
                    String contactName = cursor.getString(0);
                    String contactEmail = cursor.getString(1);

                    // Rows without an e-mail are skipped. Two rows with the same address give two
                    // JSON entries but only one contactMap entry, which holds the later name.
                    if (!TextUtils.isEmpty(contactEmail)) {
                        try {
                            contact.put("name", contactName);
                            contact.put("email", contactEmail);
                            findContacts.jsonContacts.put(contact);

                            // contactMap is keyed by email and filled alongside jsonContacts.
                            findContacts.contactMap.put(contactEmail, contactName);
                        } catch (Exception e) {
                            // A contact that throws is logged and skipped; the rest of the batch
                            // is still sent.
                            Log.e(addressBookLogTag, e.getMessage());
                        }
                    }
                }
                if (findContacts.jsonContacts.length()>0) {
                    // the request identifies each contact by its e-mail under "id"
                    for (int i = 0; i < findContacts.jsonContacts.length(); i++) {
                        JSONObject contact = null;
                        try {
                            contact = findContacts.jsonContacts.getJSONObject(i);
                            // Each entry goes from {name, email} to {name, id}, with the same
                            // value now under "id".
                            contact.put("id", contact.get("email"));
                            contact.remove("email");

                        } catch (Exception e) {
                            Log.e(addressBookLogTag, e.getMessage());
                        }
                    }

                    Registry.apiClient.findFriendsInternal(new SuRequestObserverResultAndroid() {
                        @Override
                        public void onSuccess(ApiRequest request, SuDataModel result) {
                            handleContactsSuccess(request, (FriendsResult) result);
                        }

                        @Override
                        public void onFailure(ApiRequest request, SuDataModel result) {
                            handleContactsFailure(request, (FriendsResult) result);
                        }

                        public void handleContactsSuccess(final ApiRequest request, final FriendsResult data) {
                            SuLog.log(false, addressBookLogTag, "*** onResultSuccess[findFriendsInternal]");

                            hideLoading();

                            // A null result is only logged; it is still passed to setResult, so
                            // ModelFriends decides what it yields.
                            if (data == null) {
                                SuLog.log(false, addressBookLogTag, "*** SuFindFriends is NULL!");
                            }

                            friendsModel.setResult(data);
                            List<ModelFriend> modelFriends = friendsModel.getFriends();
                            friendsAdapter.setFriends(modelFriends);

                            SuLog.log(false, addressBookLogTag, "*** *** mNewFriends: " + modelFriends.size());

                            // Any found friend shows the list with its follow button; none shows
                            // the empty view with the no-contacts message set in setupViews.
                            if (modelFriends.size() > 0) {
                                showFriendsList();
                            } else {
                                showEmptyView();
                            }
                        }

                        public void handleContactsFailure(final ApiRequest request, final FriendsResult data) {
                            SuLog.log(false, addressBookLogTag, "*** onResultFailed[findFriendsInternal]");

                            // Views and strings are touched only while the fragment is attached,
                            // since getString needs an activity.
                            if (isAdded()) {
                                hideLoading();
                                showEmptyView();
                                ToastUtil.showShortToast(String.format(getString(R.string.unable_retrive), getString(R.string.contacts)));
                            }
                        }
                    }, findContacts);
                } else {
                    // No contact has an e-mail, so there is nothing to look up.
                    hideLoading();
                    showEmptyView();
                }
            } else {
                hideLoading();
                showEmptyView();
            }

            // The cursor belongs to the loader and stays open; it is rewound so a redelivered
            // cursor can be read again. The request holds its own copies of the contacts in findContacts.
            cursor.moveToPosition(-1);
        }
    }

}
