// Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person (Google+ cannot be had here).
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    int getGender();

    String getLanguage();

    String getUrl();

    Name getName();

    final class Gender {
        public static final int OTHER = 2;

        private Gender() {
        }
    }

    interface Name {
        String getGivenName();

        String getFamilyName();
    }
}
