/*
 * Carries a contact row's position, which starts at -1 until a value is set.
 */
package com.obrotia.android.app.activity.find_connections;

public class BaseContactViewHolder {
    public int position = -1;
}
