package com.obrotia.android.app.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Constants for querying the contacts Data table. Each Data row holds a single phone or email
 * entry, so a contact with several entries yields several rows.
 */
public interface ContactDataContract {


    /**
     * The ContactsProvider columns read to populate the contact list.
     * Contact data is read from the ContactsProvider's 'v2' table structures.
     */

    static final String[] projection = new String[]
            {
                    ContactsContract.RawContacts.SOURCE_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Email.MIMETYPE
            };


    // URI for querying phone and email info
    static final Uri dataUri = ContactsContract.Data.CONTENT_URI;

    // MIME types selecting the phone and email rows
    static final String[] mimeTypes = new String[]
            {
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
            };

}
