// Stand-in for Google Play services' com.google.android.gms.plus.People (Google+ sign-in cannot be had here).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {

    Person getCurrentPerson(GoogleApiClient googleApiClient);
}
