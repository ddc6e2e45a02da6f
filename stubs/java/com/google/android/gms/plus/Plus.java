// Stand-in for Google Play services' com.google.android.gms.plus.Plus (Google+ sign-in cannot be had here).
// The account is the device's first "com.google" account, else the stand-in's test account; its profile is
// built from the account name.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.util.Locale;

public final class Plus {

    /** The signed-in Google test account used when the device has none. */
    private static final String TEST_ACCOUNT_NAME = "google.test.user@example.com";

    public static final Api<PlusOptions> API = new Api<PlusOptions>();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final com.google.android.gms.plus.Account AccountApi = new com.google.android.gms.plus.Account() {
        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            return currentAccountName(googleApiClient);
        }

        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
            // Only checks that the client is connected; unlike the library, no default account is
            // cleared.
            ensureConnected(googleApiClient);
        }
    };

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            // Builds a new profile on each call from the account name, with fixed gender and
            // language, where the library returns the signed-in user's Google+ profile.
            return new TestPerson(currentAccountName(googleApiClient));
        }
    };

    private Plus() {
    }

    public static final class PlusOptions implements Api.ApiOptions.HasOptions {
        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    private static void ensureConnected(GoogleApiClient googleApiClient) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
    }

    static String currentAccountName(GoogleApiClient googleApiClient) {
        ensureConnected(googleApiClient);
        Context context = googleApiClient.getContext();
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts != null && accounts.length > 0 ? accounts[0].name : TEST_ACCOUNT_NAME;
    }

    /** A Google id is a long decimal string; the stand-in derives a stable one from the account name. */
    public static String idForAccount(String accountName) {
        // Lower-casing gives one id for every letter case of an address; the unsigned 32-bit hash
        // added to 10^17 always makes 18 digits.
        long hash = accountName.toLowerCase(Locale.US).hashCode() & 0xffffffffL;
        return String.valueOf(100000000000000000L + hash);
    }

    private static final class TestPerson implements Person {
        private final String accountName;

        TestPerson(String accountName) {
            this.accountName = accountName;
        }

        @Override
        public String getId() {
            return idForAccount(accountName);
        }

        @Override
        public int getGender() {
            return Gender.OTHER;
        }

        @Override
        public String getLanguage() {
            return "en";
        }

        @Override
        public String getUrl() {
            return "https://plus.google.com/" + getId();
        }

        @Override
        public Name getName() {
            String local = accountName.contains("@") ? accountName.substring(0, accountName.indexOf('@')) : accountName;
            String[] parts = local.split("[._-]+");
            final String given = capitalize(parts[0]);
            final String family = parts.length > 1 ? capitalize(parts[parts.length - 1]) : "";
            return new Name() {
                @Override
                public String getGivenName() {
                    return given;
                }

                @Override
                public String getFamilyName() {
                    return family;
                }
            };
        }

        private static String capitalize(String s) {
            return s.length() == 0 ? s : s.substring(0, 1).toUpperCase(Locale.US) + s.substring(1);
        }
    }
}
