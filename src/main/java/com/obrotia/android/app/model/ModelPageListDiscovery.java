package com.obrotia.android.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrotia.android.app.SUApp;

/**
 * Holds a fixed five-slot array of image URLs and a private SharedPreferences store named
 * saved_list_item_images, which is opened once when the class loads.
 */
public class ModelPageListDiscovery extends ModelBase {
    private static final int MAX_IMAGES = 5;
    private static SharedPreferences imagePreferences = SUApp.getInstance().getSharedPreferences("saved_list_item_images",
            Context.MODE_PRIVATE);
    private final String[] imageUrls = new String[MAX_IMAGES];

}
