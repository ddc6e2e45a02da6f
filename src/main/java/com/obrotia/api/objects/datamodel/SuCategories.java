package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.util.paging.PagedList;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object representing the categories provided for a specific search keyword.
 *
 */
public class SuCategories extends SuDataModelJson {
    /**
     * The search keyword this set of categories applies to.
     */
    public String term = "";
    /**
     * The set of categories (each with a label and list of keywords/topics)
     */
    public PagedList<SuCategory> categories = new PagedList<>(true);

    /**
     * The default category
     */
    public SuCategory defaultCategory = null;

    /**
     * @param factory The data model factory that created this instance of SuCategories
     */
    public SuCategories(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public void onData(Object object) {
        // The term passed in must be a String or null; any other type throws ClassCastException.
        term = (String)object;
    }

    /**
     * Validate the categories
     * @param params Any parameters to check against
     */
    @Override
    public boolean validate(HashMap<String, Object> params) {
        return categories.getSize() != 0;
    }

    /**
     * Returns the keywords of the first category
     */
    public PagedList<SuKeyword> getDefaultKeywords() {
        // Returns null when there are no categories.
        return getKeywordsAt(0);
    }

    /**
     * Returns the keywords for a specified category by index.
     * @param category The index of the category to get
     */
    public PagedList<SuKeyword> getKeywordsAt(int category) {
        // Returns null when the index is past the end or that slot holds nothing.
        if (category < categories.getSize()) {
            final SuCategory cat = categories.get(category);
            if (cat != null) {
                return cat.keywords;
            }
        }
        return null;
    }

    /**
     * Parse the downloaded string into categories.
     *
     * @param json JSON object to parse for categories
     */
    @Override
    public void parseJson(JSONObject json) throws JSONException {

        // A null object or one without "categories" leaves the object as it was.
        if (json == null || !json.has("categories")) {
            return;
        }

        final JSONArray array = json.getJSONArray("categories");

        // Each category needs "keywords" and "label"; a missing one throws JSONException.
        for (int i1=0, c=array.length(); i1 < c; i1++) {
            final JSONObject c2 = array.getJSONObject(i1);
            final PagedList<SuKeyword> keywords = new PagedList<>(true);
            final JSONArray k2 = c2.getJSONArray("keywords");
            for (int i2=0; i2 < k2.length(); i2++) {
                final JSONObject k3 = k2.getJSONObject(i2);
                if (k3 != null) {
                    // Keywords are stored by their position in the array, so a null entry leaves a
                    // gap at that index and does not shift later keywords.
                    keywords.set(i2, new SuKeyword(k3));
                }
            }
            final String label = c2.getString("label");
            categories.set(i1, new SuCategory(label, keywords));
            // The first category labelled "default" is kept. Because the check is on null, a later
            // parse into the same object never replaces it.
            if (defaultCategory == null && label.equals("default")) {
                defaultCategory = categories.get(i1);
            }
        }
    }

    @Override
    public String getKey() {
        // Fixed key name "mTerm"; onData fills term from the value looked up under it.
        return "mTerm";
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    /**
     * Inner Category class
     */
    public static class SuCategory {
        /**
         * The human readable string representing the category group name.
         */
        public String label;
        /**
         * The list of keywords which belong to this category.
         */
        public PagedList<SuKeyword> keywords;

        SuCategory(String _label, PagedList<SuKeyword> _keywords) {
            label = _label;
            keywords = _keywords;
        }
    }
}
