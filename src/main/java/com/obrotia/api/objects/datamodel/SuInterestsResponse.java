package com.obrotia.api.objects.datamodel;

import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.datamodel.empty.EmptyList;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response holding interest categories and popular topics.
 *
 */

public class SuInterestsResponse extends SuDataModelJson {

    /**
     * All the categories arranged in a PagedList.
     * Contains SuInterestList
     */
    public PagedList<SuInterestList> categories = new PagedList<>(true);
    /**
     * List of the popular (or signup) topics.
     * Contains SuTopic
     */
    public PagedList<SuTopic> popular = new PagedList<>(true);
    /**
     * Total count of the topics provided.
     */
    public int totalCount = 0;

    /**
     * @param factory The data model factory that created this instance of SuInterestsResponse
     */
    public SuInterestsResponse(SuDataModelFactory factory) {
        super(factory);
     }

    /**
     * Checks whether there are categories available.
     * @param params Parameters to check against
     */
    @Override
    public boolean validate(HashMap<String, Object> params) {
        // Valid once at least one category has been parsed or added.
        return (categories.getSize() != 0);
    }

    public PagedList<SuTopic> getPopular() {
        return popular;
    }

    public void addCategory(String category, PagedList<SuTopic> list) {
        categories.add(new SuInterestList(category, list));
    }

    /**
     * Parses the JSON provided into this object.
     * @param json The JSON object
     * @throws JSONException If the JSON is incorrectly formatted
     */
    @Override
    public void parseJson(JSONObject json) throws ParseException, JSONException {
        // "interests.values" is an array of groups. Each group has a "name" and a "values" array
        // of topics, and becomes one category in the order received.
        if (json.has("interests")) {
            JSONObject interestsJson = json.getJSONObject("interests");
            if (interestsJson != null && interestsJson.has("values")) {
                JSONArray valuesJson = interestsJson.getJSONArray("values");
                for (int i = 0; i < valuesJson.length(); ++i) {
                    JSONObject topicCollection = valuesJson.getJSONObject(i);
                    String category = topicCollection.getString("name");
                    PagedList<SuTopic> topics = new PagedList<SuTopic>(true);
                    parseCollection(topicCollection, "values",
                        topics, EmptyList.INSTANCE, SuTopic.class);
                    // totalCount is only added to here, so parsing a second response into the same
                    // object adds that response's topics on top.
                    totalCount += topics.getSize();
                    addCategory(category, topics);
                }
            }
        }

        // "popular" takes precedence over "signup". Either one fills the same popular list, and
        // the other field is then ignored.
        if (json.has("popular")) {
            parseNestedCollection(json, "popular", popular, EmptyList.INSTANCE, SuTopic.class);
        } else if (json.has("signup")) {
            parseNestedCollection(json, "signup", popular, EmptyList.INSTANCE, SuTopic.class);
        }
    }

    @Override
    public String getKey() {
        // The key is the literal parameter name "REQUEST_API_METHOD", the same name SuList reads
        // its method from.
        return "REQUEST_API_METHOD";
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
