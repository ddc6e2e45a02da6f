/*
 * Keeps the app's contact lists in one lazily created instance: email contacts read from the
 * device contacts provider, and stumbler contacts built from followed users who are also mutual
 * connections. fetchContacts drives loading: it notifies the listener, asks for mutual ids (whose
 * callback then requests the followed users), and reads the provider in the same call. Each source
 * also has a recent list, rebuilt from entries stored in ContactDbHelper, and building that list
 * is what sets the source's loaded flag. Callers read the lists through the getters, change them
 * with updateContact and saveContacts, and reset everything with clear.
 */
package com.obrotia.android.app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.obrotia.android.api.SuRequestObserverAndroid;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.contacts.ContactDataContract;
import com.obrotia.android.app.contacts.ContactDbHelper;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.interfaces.DualCallback;
import com.obrotia.android.app.model.ModelContact;
import com.obrotia.android.app.model.ModelCurrentUser;
import com.obrotia.android.app.model.ModelUser;
import com.obrotia.api.ApiRequest;
import com.obrotia.api.objects.datamodel.SuConversationParticipant;
import com.obrotia.api.objects.datamodel.SuUser;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides access to service methods and to other Contacts-related functionality.
 */
public class ContactManager {
    private static final String TAG = "a";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    static private ContactManager sInstance;

    private Context mContext;

    /**
     * Full list per source plus a recent list for each; refreshRecentEmailContacts and
     * refreshRecentStumblerContacts clear and rebuild the recent lists from scratch each time they
     * run.
     */
    private List<ModelContact> mEmailContacts;
    private List<ModelContact> mStumblerContacts;
    private List<ModelContact> mRecentEmailContacts;
    private List<ModelContact> mRecentStumblerContacts;

    /**
     * User ids of mutual connections, replaced whenever a mutual request succeeds; fetchStumblers
     * and getMutualStumblerContacts keep only users whose id is in this set.
     */
    private Set<Integer> mMutualIds;
    /**
     * Followed users kept in step with mStumblerContacts; fetchStumblers reads their ids to skip
     * users it has already added.
     */
    private List<SuUser> mStumblerUsers;
    /**
     * Set once a source's recent list has been built; fetchEmailContacts and fetchStumblers return
     * early while it is set, and clear resets it.
     */
    private boolean mContactsLoaded;
    private boolean mStumblersLoaded;
    private boolean mMutualLoaded;

    /**
     * Starts as DualCallback.NO_OP, so the fetch code can call it without a null check.
     */
    private DualCallback listener;

    /***
     * If set, a listener will be notified after fetching email and user contacts.
     * @param listener an instance of DualCallback
     */
    public void setListener(DualCallback listener) {
        this.listener = listener;
    }

    /**
     * Lazily creates the single instance with SUApp.getAppContext() on the first call; later calls
     * return the same object.
     */
    public static ContactManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContactManager(SUApp.getAppContext());
        }
        return sInstance;
    }

    private ContactManager(Context context) {
        // init private fields
        mContext = context;
        mEmailContacts = new ArrayList<>();
        mStumblerContacts = new ArrayList<>();
        mRecentEmailContacts = new ArrayList<>();
        mRecentStumblerContacts = new ArrayList<>();
        mMutualIds = new HashSet<>();
        mStumblerUsers = new ArrayList<>();
        listener = DualCallback.NO_OP;
    }

    public void fetchContacts() {
        // Does nothing without a logged-in user id. The listener gets onFirst before any request
        // is sent. fetchMutual starts fetchStumblers once the mutual ids are in, because the
        // stumbler filter reads mMutualIds.
        if (ModelCurrentUser.getInstance().getLoggedUserId() > 0) {
            SuLog.infoIf(false, TAG, "fetchContacts");
            listener.onFirst();
            fetchMutual();
            // The provider query runs synchronously on the calling thread, while the mutual and
            // stumbler steps continue in their request callbacks.
            fetchEmailContacts();
        }
    }

    /**
     * Fetches contacts from the Contacts Content Provider that have an email account attached.
     * These contacts may or may not have a user account in the SU Backend, but in the UI it
     * is possible to start sending invites to them.
     */
    private void fetchEmailContacts() {
        SuLog.infoIf(false, TAG, "fetchEmailContacts");

        // Once loaded, later calls keep the existing list; clear is what allows a fresh read.
        if (mContactsLoaded) {
            SuLog.infoIf(false, TAG, "*** Already loaded. Fetch ignored.");
            return;
        }

        // On API 23 and up the runtime READ_CONTACTS grant is checked. Without it the method
        // returns before refreshRecentEmailContacts, so mContactsLoaded stays false and a later
        // fetch tries again.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // The loop reads column 1 as the name, 2 as the subtitle, 3 as the email and 4 as the mime
        // type, so the order of ContactDataContract.projection must match these indexes.
        Cursor cursor = mContext.getContentResolver().query(
                ContactDataContract.dataUri,
                ContactDataContract.projection,
                // Only contacts with a display name, in a visible group, with an email
                // and with a non-empty source id, of one of the two given mime types.
                "display_name<>'' AND in_visible_group=1" +
                        " AND data1<>'' AND sourceid<>''" +
                        " AND (mimetype = ? OR mimetype = ?)",
                ContactDataContract.mimeTypes,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC"
        );

        // Points at the contact that receives the current row's email: either an existing contact
        // with the same name or one just added.
        ModelContact lastEmailContact = null;

        // A null cursor skips the loop but still reaches refreshRecentEmailContacts, which marks
        // the email contacts as loaded.
        if (cursor != null) {
            SuLog.infoIf(false, TAG, "*** cursor.getCount(): " + cursor.getCount());

            // loops through the cursor
            while (cursor.moveToNext()) {
                // Interested only in email contacts
                String mimeType = cursor.getString(4);
                if (!TextUtils.isEmpty(mimeType) && mimeType.equals("vnd.android.cursor.item/email_v2")) {
                    String email = cursor.getString(3);
                    if (TextUtils.isEmpty(email)) {
                        SuLog.infoIf(false, TAG, "*** Invalid email.");
                        continue;
                    }

                    // Ignore ones without a name
                    String name = cursor.getString(1);
                    if (TextUtils.isEmpty(name)) {
                        SuLog.infoIf(false, TAG, "*** Invalid displayName.");
                        continue;
                    }

                    // check for new entry to be created, or just add email address
                    boolean isNewEntry = true;
                    // Rows are grouped by display name. The loop does not stop at the first match,
                    // so if several contacts match, the last one gets the email. For example, rows
                    // (Ann, a@x) and (Ann, b@y) yield one contact Ann with both addresses.
                    for (ModelContact contact : mEmailContacts) {
                        if (contact.matchesDisplayName(name)) {
                            isNewEntry = false;
                            lastEmailContact = contact;
                        }
                    }

                    // at this point, we have an email address and a name associated with it, so build
                    if (isNewEntry) {
                        lastEmailContact = new ModelContact();
                        mEmailContacts.add(lastEmailContact);
                    }

                    lastEmailContact.setDisplayName(name);
                    lastEmailContact.addAddress(email);
                    // The subtitle is written only while it is still empty, so the first non-empty
                    // column 2 value seen for a contact is the one kept.
                    if (TextUtils.isEmpty(lastEmailContact.getSubtitle())) {
                        lastEmailContact.setSubtitle(cursor.getString(2));
                    }
                } else {
                    if (TextUtils.isEmpty(mimeType)) {
                        SuLog.infoIf(false, TAG, "*** Invalid mimeType.");
                    }
                }
            }

            // build done. Close the cursor
            cursor.close();
        }

        // all email contacts added
        SuLog.infoIf(false, TAG, "*** mEmailContacts.size(): " + mEmailContacts.size());

        // add recently used contacts found in the local DB
        refreshRecentEmailContacts();
    }

    /**
     * Fetches the users followed by the current user. Only those that are also mutual
     * connections and not added yet are kept as stumbler contacts.
     */
    private synchronized void fetchStumblers() {
        SuLog.infoIf(false, TAG, "fetchStumblers");

        // On this path the listener still gets onSecond, so a caller waiting for it is notified
        // even when no request is sent.
        if (mStumblersLoaded) {
            SuLog.infoIf(false, TAG, "*** Already loaded. Fetch ignored.");
            listener.onSecond();
            return;
        }

        // onSecond is sent whether or not the request completed, but the lists and
        // mStumblersLoaded change only on completion.
        ModelCurrentUser.getInstance().requestFollowing(new SuRequestObserverAndroid<SuUser>() {
            @Override
            public void onResult(ApiRequest request, SuUser apiObject) {
                SuLog.infoIf(false, TAG, "*** onResult[requestFollowing]: " + request.isCompleted());
                if (request.isCompleted()) {
                    PagedList<SuUser> results = apiObject.following;
                    // Seeded with the ids already in mStumblerUsers so repeated results are not
                    // added twice. For example, with user 7 already stored and results 7 and 9,
                    // both mutual, only 9 is added.
                    Set<Integer> addedUsers = new HashSet<>();

                    for (SuUser users : getStumblerUsers()) {
                        addedUsers.add(users.userId);
                    }

                    if (results != null && !results.isEmpty()) {
                        for (int i = 0; i < results.getSize(); i++) {
                            SuUser user = results.get(i);
                            // Only users passing isValidUser that are also in mMutualIds
                            // become stumbler contacts.
                            if (ModelUser.isValidUser(user) && mMutualIds.contains(user.userId)) {
                                if (!addedUsers.contains(user.userId)) {
                                    ModelContact contact = new ModelContact(user);
                                    mStumblerContacts.add(contact);
                                    mStumblerUsers.add(user);
                                    addedUsers.add(user.userId);
                                }
                            }
                        }
                        // Re-sorted after each batch, in the order ContactUtil.sortContacts
                        // defines.
                        ContactUtil.sortContacts(mStumblerContacts);

                        // all stumblers added
                        SuLog.infoIf(false, TAG, "*** mStumblerContacts.size(): " + mStumblerContacts.size());
                    }

                    // add recently used contacts found in the local DB
                    refreshRecentStumblerContacts();
                }

                listener.onSecond();
            }
        });
    }

    private synchronized void fetchMutual() {
        SuLog.infoIf(false, TAG, "fetchMutual");

        if (mMutualLoaded) {
            SuLog.infoIf(false, TAG, "*** Already loaded mutual connections. Fetch ignored.");
            fetchStumblers();
            return;
        }

        // Falls back to 0 when reading the logged-in user's id throws, for example when
        // loggedInUser is null; the request is still sent with that id.
        Integer mSuId;
        try {
            mSuId = Registry.apiClient.loggedInUser.userId;
        } catch (Exception e1) {
            mSuId = 0;
        }

        Registry.apiClient.getMutualConnections(new SuRequestObserverAndroid<SuUser>() {
            @Override
            public void onResult(ApiRequest request, SuUser apiSuUser) {
                // A result counts only if it is non-null, has a non-zero user id and the request
                // completed. In that case the previous ids are replaced and the mutual fetch is
                // marked done; otherwise the old ids stay.
                if (apiSuUser != null && apiSuUser.userId != 0 && request.isCompleted()) {
                    mMutualIds.clear();
                    PagedList<SuUser> mutual = apiSuUser.mutual;
                    for (SuUser mutualUser : mutual.toList()) {
                        mMutualIds.add(mutualUser.userId);
                    }

                    mMutualLoaded = true;
                }
                // Called in every case, so the following request runs even when the mutual request
                // failed; it then filters against whatever ids mMutualIds already holds.
                fetchStumblers();
            }

        }, mSuId.intValue());
    }

    /**
     * Walks the stored names in order and copies every email contact whose display name matches,
     * so a name that matches two contacts yields two recent entries.
     */
    private void refreshRecentEmailContacts() {
        SuLog.infoIf(false, TAG, "refreshRecentEmailContacts");

        mRecentEmailContacts.clear();
        List<String> recentEmails = ContactDbHelper.getInstance().getRecentEmails();
        for (String name : recentEmails) {
            for (ModelContact contact : mEmailContacts) {
                if (contact.matchesDisplayName(name)) {
                    mRecentEmailContacts.add(ModelContact.copyAsRecent(contact));
                }
            }
        }
        SuLog.infoIf(false, TAG, "*** size: " + recentEmails.size());

        // Because the flag is set here and not in fetchEmailContacts, saveContacts also marks
        // email contacts as loaded.
        mContactsLoaded = true;
    }

    /**
     * Same scheme as refreshRecentEmailContacts: each stored entry is matched against stumbler
     * display names with matchesDisplayName, and the stumbler loaded flag is set at the end.
     */
    private void refreshRecentStumblerContacts() {
        SuLog.infoIf(false, TAG, "refreshRecentStumblerContacts");

        mRecentStumblerContacts.clear();
        List<String> recentStumblers = ContactDbHelper.getInstance().getRecentStumblers();
        for (String userId : recentStumblers) {
            for (ModelContact contact : mStumblerContacts) {
                if (contact.matchesDisplayName(userId)) {
                    mRecentStumblerContacts.add(ModelContact.copyAsRecent(contact));
                }
            }
        }
        SuLog.infoIf(false, TAG, "*** size: " + recentStumblers.size());

        mStumblersLoaded = true;
    }

    /**
     * Saves each contact to the local DB, then rebuilds both recent lists so they reflect the
     * saves; it returns true in every case.
     */
    public boolean saveContacts(Set<ModelContact> contacts) {
        for (ModelContact contact : contacts) {
            ContactDbHelper.getInstance().saveContact(contact);
        }

        refreshRecentEmailContacts();
        refreshRecentStumblerContacts();

        return true;
    }

    /**
     * Keeps the stumbler lists in step with a follow change. A follow adds the contact and the
     * user if they are not present; an unfollow removes both and deletes the contact from the
     * local DB. The list is re-sorted in both cases, and no mutual check is made here.
     */
    public void updateContact(SuUser user, boolean isFollowing) {
        SuLog.infoIf(false, TAG, "updateContact");
        if (user == null) {
            return;
        }

        if (isFollowing) {
            ModelContact newStumbler = new ModelContact(user);
            if (!mStumblerContacts.contains(newStumbler)) {
                mStumblerContacts.add(newStumbler);
            }

            if (!UserUtil.containsUserId(user.userId, mStumblerUsers)) {
                mStumblerUsers.add(user);
            }
        } else {
            if (UserUtil.containsUserId(user.userId, mStumblerUsers)) {
                mStumblerUsers.remove(user);
            }

            ModelContact removed = ContactUtil.findByUserId(user.userId, mStumblerContacts);
            if (removed != null) {
                mStumblerContacts.remove(removed);
                ContactDbHelper.getInstance().deleteContact(removed);
            }
        }

        ContactUtil.sortContacts(mStumblerContacts);
    }

    /**
     * True only after both recent lists have been built at least once since the last clear.
     */
    public boolean isLoaded() {
        return mContactsLoaded && mStumblersLoaded;
    }

    public boolean isStumblersLoaded() {
        return mStumblersLoaded;
    }

    public List<ModelContact> getRecentStumblers(PagedList<SuConversationParticipant> existingStumblers) {
        return filterContacts(mRecentStumblerContacts, existingStumblers);
    }

    public List<ModelContact> getStumblerContacts(PagedList<SuConversationParticipant> existingStumblers) {
        return filterContacts(mStumblerContacts, existingStumblers);
    }

    /**
     * Works on a copy, so the stored list is left unchanged. For each participant, the contact
     * found by user id is removed; only when no contact has that id is one with the same user name
     * removed instead. A null or empty participant list returns the full copy.
     */
    private List<ModelContact> filterContacts(List<ModelContact> contacts, PagedList<SuConversationParticipant> existingStumblers) {
        List<ModelContact> result = new ArrayList<>(contacts);

        if (existingStumblers != null && !existingStumblers.isEmpty()) {
            for (int i = 0; i < existingStumblers.getSize(); i++) {
                SuConversationParticipant stumbler = existingStumblers.get(i);
                // Match by user id first, then by user name
                String name = stumbler.getSuUserName();
                int id = stumbler.getSuUserId();
                if (ContactUtil.containsUserId(id, result)) {
                    result.remove(ContactUtil.findByUserId(id, result));
                } else if (ContactUtil.containsUserName(name, result)) {
                    result.remove(ContactUtil.findByUserName(name, result));
                }
            }
        }

        return result;
    }

    /**
     * This getter and the list getters below return the internal lists themselves, so a caller's
     * changes reach fetchStumblers, updateContact and the refresh methods.
     */
    public List<SuUser> getStumblerUsers() {
        return mStumblerUsers;
    }

    public List<ModelContact> getRecentStumblerContactsList() {
        return mRecentStumblerContacts;
    }

    public List<ModelContact> getStumblerContactsList() {
        return mStumblerContacts;
    }

    public List<ModelContact> getRecentEmailContactsList() {
        return mRecentEmailContacts;
    }

    public List<ModelContact> getEmailContactsList() {
        return mEmailContacts;
    }

    /**
     * Filters mStumblerContacts again by mMutualIds, which matters because updateContact adds
     * followed users without a mutual check.
     */
    public List<ModelContact> getMutualStumblerContacts() {
        List<ModelContact> mutualUsers = new ArrayList<>();
        for (ModelContact user: mStumblerContacts) {
            if(mMutualIds.contains(user.getUserId())) {
                mutualUsers.add(user);
            }
        }
        return mutualUsers;
    }

    /**
     * Resets the stored recent contacts, all lists and all three flags, so the next fetchContacts
     * reloads everything; mMutualIds and the listener keep their values until replaced.
     */
    public void clear() {
        ContactDbHelper.getInstance().resetRecentContacts();
        mEmailContacts.clear();
        mStumblerContacts.clear();
        mRecentEmailContacts.clear();
        mRecentStumblerContacts.clear();
        mStumblerUsers.clear();

        mContactsLoaded = false;
        mStumblersLoaded = false;
        mMutualLoaded = false;
    }
}
