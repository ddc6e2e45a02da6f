/*
 * Holds client settings as an immutable parcelable value: a version code, an account name, scope
 * strings, an int gravity and a package name. Scopes are copied in and out, so callers never share
 * the internal list, and serialization is handed to the creator class.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

import java.util.ArrayList;
import java.util.List;

public final class ClientSettings$ParcelableClientSettings implements SafeParcelable {
    public static final ParcelableClientSettingsCreator CREATOR;
    private final String b;
    private final int d;
    private final String e;
    private final List<String> c;
    private final int a;

    static {
        CREATOR = new ParcelableClientSettingsCreator();
    }

    ClientSettings$ParcelableClientSettings(int versionCode, String accountName, List<String> scopes, int gravityForPopups, String realClientPackageName) {
        // The list is built fresh and filled with addAll, so later changes to the caller's list do
        // not reach this object; a null scopes list throws NullPointerException here.
        this.c = new ArrayList<>();
        this.a = versionCode;
        this.b = accountName;
        this.c.addAll(scopes);
        this.d = gravityForPopups;
        this.e = realClientPackageName;
    }

    public String a() {
        return this.b;
    }

    public int b() {
        return this.d;
    }

    public String c() {
        return this.e;
    }

    public List<String> d() {
        // A new copy is returned on each call, so editing the result leaves the stored scopes
        // unchanged.
        return new ArrayList<>(this.c);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int e() {
        return this.a;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Parcel writing is delegated to the creator's static method a, which receives this
        // object, the parcel and the flags.
        ParcelableClientSettingsCreator.a(this, parcel, flags);
    }
}
