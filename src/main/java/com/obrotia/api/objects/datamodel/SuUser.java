/*
 * Models a user profile with its paged collections and the counters shown with them. parseJson
 * merges each response into the existing object: collections are read from the top level, then
 * profile fields from a nested user or channel object, and absent keys keep their prior values.
 * validate uses the REQUEST_API_METHOD and offset headers to decide whether the cached state
 * already answers a request, and onError marks the requested page of the matching collection.
 * equals and hashCode use the numeric userId alone.
 */
package com.obrotia.api.objects.datamodel;

import android.text.TextUtils;

import com.obrotia.api.Util;
import com.obrotia.api.exceptions.SuException;
import com.obrotia.api.internal.SuDataModelFactory;
import com.obrotia.api.objects.datamodel.empty.EmptyCategory;
import com.obrotia.api.objects.datamodel.empty.EmptyFeed;
import com.obrotia.api.objects.datamodel.empty.EmptyItem;
import com.obrotia.api.objects.datamodel.empty.EmptyList;
import com.obrotia.api.objects.datamodel.empty.EmptyResult;
import com.obrotia.api.objects.datamodel.empty.EmptyStumble;
import com.obrotia.api.objects.datamodel.empty.EmptyTag;
import com.obrotia.api.objects.datamodel.empty.EmptyTopic;
import com.obrotia.api.util.paging.PageCacheList;
import com.obrotia.api.util.paging.PagedList;

import java.text.ParseException;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuUser extends SuDataModelJson {

    @SuppressWarnings("unused")
    private static final String TAG = "aa";
    /**
     * Orders by getDisplayName, which falls back to username when the name is blank, using
     * Util.compareStrings.
     */
    public static Comparator<SuUser> NAME_COMPARATOR = new Comparator<SuUser>() {
        @Override
        public int compare(SuUser lhs, SuUser rhs) {
            return Util.compareStrings(lhs.getDisplayName(), rhs.getDisplayName());
        }
    };
    /**
     * Puts higher shareFrequency first and breaks ties by display name: frequencies 5 and 2 give
     * -1, so the user with 5 comes first.
     */
    public static Comparator<SuUser> SHARE_FREQUENCY_COMPARATOR = new Comparator<SuUser>() {
        @Override
        public int compare(SuUser lhs, SuUser rhs) {
            if (lhs.shareFrequency < rhs.shareFrequency) {
                return 1;
            }

            if (lhs.shareFrequency > rhs.shareFrequency) {
                return -1;
            }

            return NAME_COMPARATOR.compare(lhs, rhs);
        }
    };

    public String email;
    public String location;

    public String description;
    public String username;
    public String type;
    public String displayName;
    public String pictureSmall;
    public String pictureMedium;
    public String pictureLarge;
    public int age;
    public int gender = 0;

    // Counts
    public int likesCount = 0;
    public int followersCount = 0;
    public int followingCount = 0;
    public int stumblesCount = 0;
    public int interestsCount = 0;
    public int ownedListsCount = 0;
    public int followedListsCount = 0;
    public int reviewCount;

    // Nested collections
    public PagedList<SuUser> followers = new PagedList<>(false);
    public PagedList<SuUser> following = new PagedList<>(false);
    public PagedList<SuUser> mutual = new PagedList<>(false);
    public PageCacheList<UrlModel> likes = new PageCacheList<>(false);
    public PageCacheList<UrlModel> stumbles = new PageCacheList<>(false);

    public PagedList<SuInterest> dna = new PagedList<>(false);
    public PagedList<SuTopic> interests = new PagedList<>(false);
    public PagedList<SuList> createdLists = new PagedList<>(false);
    public PagedList<SuList> followedLists = new PagedList<>(false);

    public int shareFrequency = 0;
    /**
     * Chooses which list parseJson fills from a lists response: followedLists when true,
     * createdLists when false, so it must be set before parsing.
     */
    public boolean showFollowedLists = false;
    /**
     * -1 means the id is not yet known; equals treats such a user as unequal to everything.
     */
    public int userId = -1;
    /**
     * Set once a response has passed hasCountsInfo and its counters were copied.
     */
    private boolean countsLoaded = false;

    public SuUser(SuDataModelFactory factory) {
        super(factory);
    }

    /**
     * Returns a new PagedList built from interests, not the field itself.
     */
    public PagedList<SuTopic> getInterests() {
        return new PagedList<SuTopic>(interests);
    }

    public boolean hasInterest(int interestId) {
        if (interests != null) {
            // Linear scan by topic id that skips null slots; e.g. a list holding ids 4 and 9 gives
            // true for 9 and false for 5.
            for (int i = 0; i < interests.getSize(); i++) {
                SuTopic topic = interests.get(i);
                if (topic != null && topic.id == interestId) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean validate(HashMap<String, Object> headers) {
        // Branches are tried in order, so suffixes such as lists/following are matched before the
        // general user branch. A user method ending in interests with a _type other than 1 misses
        // both user branches and reaches the fallback at the end.
        String method = (String) headers.get("REQUEST_API_METHOD");
        if (method == null) {
            return false;
        }

        // extremeParam records whether an offset was sent. The -1 default is never used as an
        // index, because every branch that reads offset returns first when extremeParam is false.
        Integer offset = (Integer) headers.get("offset");
        boolean extremeParam = (offset != null);

        if (offset == null) {
            offset = -1;
        }

        if (method.startsWith("user") && method.endsWith("lists/following")) {
            if (!followedLists.isGrowable()) {
                return false;
            }

            if (!extremeParam) {
                return true;
            }

            // Check for cached item at the offset
            return (followedLists.getSize() == 0 || followedLists.get(offset) != null);
        }
        else if (method.startsWith("user") && method.endsWith("lists/created")) {
            if (!createdLists.isGrowable()) {
                return false;
            }

            if (!extremeParam) {
                return true;
            }

            // Check for cached item at the offset
            return (createdLists.getSize() == 0 || createdLists.get(offset) != null);
        }
        else if (method.contains("user") && method.contains("interests") &&
                ((Integer) headers.get("_type")).intValue() == 1) {
            if (interests.getState() == 2) {
                return true;
            }
            return false;
        }
        else if (method.startsWith("user") && !method.endsWith("interests")) {
            // Check for required fields
            return (userId > 0 &&
                    !TextUtils.isEmpty(username) &&
                    stumblesCount > 0 &&
                    likesCount > 0 &&
                    pictureSmall != null &&
                    !"".equals(pictureSmall) &&
                    (followedListsCount != 0 || ownedListsCount != 0));
        }
        else if (method.startsWith("channel")) {
            // Check for required fields
            return (userId > 0 &&
                    !TextUtils.isEmpty(username) &&
                    likesCount > 0);
        }
        else if (method.startsWith("connection") && method.endsWith("following")) {
            if (!following.isGrowable()) {
                return false;
            }

            if (!extremeParam) {
                return true;
            }

            // Check for cached item at the offset
            return (following.getSize() == 0 || following.get(offset) != null);
        }
        else if (method.startsWith("connection") && method.endsWith("followers")) {
            if (!followers.isGrowable()) {
                return false;
            }

            if (!extremeParam) {
                return true;
            }

            // Check for cached item at the offset
            return (followers.getSize() == 0 || followers.get(offset) != null);
        }
        else if (method.startsWith("connection") && method.endsWith("mutual")) {
            if (!mutual.isGrowable()) {
                return false;
            }

            if (!extremeParam) {
                return true;
            }

            // Check for cached item at the offset
            return (mutual.getSize() == 0 || mutual.get(offset) != null);
        }
        else if (method.startsWith("history") && method.endsWith("likes/all")) {
            if (!likes.isGrowable()) {
                return false;
            }

            if (!extremeParam) {
                return true;
            }

            // Check for cached item at the offset
            return (likes.getSize() == 0 || likes.get(offset) != null);
        }
        else if (method.startsWith("history") && method.endsWith("stumbles")) {
            // Stumbles pages are checked by the PageCacheList itself, from the same headers.
            return this.stumbles.loadPage(headers);
        }

        // Otherwise only a valid user id and username are required
        return (userId > 0 && username != null && username.length() > 0);
    }

    /**
     * Expects method, offset and limit headers; offset and limit are unboxed to int, so both must
     * be present. Only likes, stumbles, followers and following pages are marked; other methods
     * leave the object unchanged.
     */
    @Override
    public void onError(HashMap<String, Object> headers, SuException e) {
        String method = (String) headers.get("REQUEST_API_METHOD");
        int offset = (Integer) headers.get("offset");
        int limit = (Integer) headers.get("limit");

        if (method.startsWith("history") && method.endsWith("likes/all")) {
            prepareLikePage(likes, offset, limit);
        }
        else if (method.startsWith("history") && method.endsWith("stumbles")) {
            prepareLikePage(stumbles, offset, limit);
        }
        else if (method.startsWith("connection") && method.endsWith("followers")) {
            prepareFollowPage(followers, offset, limit);
        }
        else if (method.startsWith("connection") && method.endsWith("following")) {
            prepareFollowPage(following, offset, limit);
        }
    }

    /**
     * A list in state 0 moves to state 1. In a list in state 2, the failed page's slots are
     * overwritten with the EmptyCategory placeholder, stopping at the list's end; e.g. offset 20,
     * limit 10 and size 25 replace slots 20 to 24. Other states are left as they are.
     */
    private void prepareFollowPage(PagedList<SuUser> users, int offset, int limit) {
        int listSize = users.getSize();

        if (users.getState() == 0) {
            users.setState((short) 1);
        }
        else if (users.getState() == 2) {
            for (int i = 0; i < limit; i++) {
                if (offset + i >= listSize) {
                    break;
                }
                users.set(offset + i, EmptyCategory.INSTANCE);
            }
        }
    }

    /**
     * Same steps as prepareFollowPage for URL lists, with EmptyItem as the placeholder; the
     * parameter shadows the likes field, so stumbles can be passed too.
     */
    private void prepareLikePage(PageCacheList<UrlModel> likes, int offset, int limit) {
        int listSize = likes.getSize();

        if (likes.getState() == 0) {
            likes.setState((short) 1);
        }
        else if (likes.getState() == 2) {
            for (int i = 0; i < limit; i++) {
                if (offset + i >= listSize) {
                    break;
                }
                likes.set(offset + i, EmptyItem.INSTANCE);
            }
        }
    }

    @Override
    protected void parseJson(JSONObject result) throws ParseException, JSONException {
        super.parseJson(result);

        // A lists response fills only the list chosen by showFollowedLists and returns early,
        // leaving every profile field and counter untouched.
        if (result.optJSONObject("lists") != null) {
            PagedList targetList = showFollowedLists ? followedLists : createdLists;
            parseNestedCollection(result, "lists", targetList, EmptyFeed.INSTANCE, SuList.class);
            return;
        }

        // These collections are parsed before descending into user or channel, so their keys are
        // read from the outer object.
        parseNestedCollection(result, "likes", likes, EmptyTopic.INSTANCE, UrlModel.class);
        parseNestedCollection(result, "followers", followers, EmptyTag.INSTANCE, SuUser.class);
        parseNestedCollection(result, "following", following, EmptyTag.INSTANCE, SuUser.class);
        parseNestedCollection(result, "mutual", mutual, EmptyTag.INSTANCE, SuUser.class);
        parseNestedCollection(result, "stumbles", stumbles, EmptyStumble.INSTANCE, UrlModel.class);
        parseNestedCollection(result, "interests", interests, EmptyList.INSTANCE, SuTopic.class);

        // User fields may be nested under "user" or "channel"
        if (result.has("user")) {
            // From here result is the nested object when one is present, so dna and the profile
            // fields below come from it.
            result = result.getJSONObject("user");
        }
        else if (result.has("channel")) {
            result = result.getJSONObject("channel");
        }

        if (result.has("dna")) {
            parseNestedCollection(result, "dna", dna, EmptyResult.INSTANCE, SuInterest.class);
        }

        // Each opt call uses the current value as its default, so a key missing from this response
        // keeps what an earlier parse stored.
        username = result.optString("username", username);
        displayName = result.optString("name", displayName);
        userId = result.optInt("userid", userId);
        pictureSmall = result.optString("picture_small", pictureSmall);
        pictureMedium = result.optString("picture_med", pictureMedium);
        pictureLarge = result.optString("picture_large", pictureLarge);
        email = result.optString("email", email);
        gender = result.optInt("gender", gender);
        type = result.optString("type", type);
        
        // Counters are copied only when hasCountsInfo gives true; e.g. a response carrying all
        // five checked counters as 0 leaves every counter and countsLoaded as they were.
        if (hasCountsInfo(result)) {
            likesCount = result.optInt("likes_count", likesCount);
            followersCount = result.optInt("followers_count", followersCount);
            followingCount = result.optInt("following_count", followingCount);
            stumblesCount = result.optInt("stumbles_count", stumblesCount);
            interestsCount = result.optInt("interests_count", interestsCount);
            shareFrequency = result.optInt("share_frequency", shareFrequency);
            ownedListsCount = result.optInt("owned_lists_count", ownedListsCount);
            followedListsCount = result.optInt("followed_lists_count", followedListsCount);
            countsLoaded = true;
        }

        Object reviews = result.opt("reviews");
        // reviews may be a number, read as reviewCount, or an array, which is skipped; a string
        // that is not numeric makes getInt throw.
        if (reviews != null && !(reviews instanceof JSONArray)) {
            reviewCount = result.getInt("reviews");
        }
        // Unlike the fields above, optInt without a default sets age to 0 when the key is absent.
        age = result.optInt("age");
        if (result.has("location")) {
            location = result.getString("location");
        }

        if (result.has("desc")) {
            description = result.getString("desc");
        }
    }

    /**
     * Each counter falls back to the stored value, and the five are combined with bitwise OR. With
     * likes at 3 and the rest at 0 the OR is 3, which gives true. All zeros give false, and any
     * negative value makes the OR negative, which also gives false.
     */
    private boolean hasCountsInfo(JSONObject result) {
        int ownedListsCount = result.optInt("owned_lists_count", this.ownedListsCount);
        int followedListsCount = result.optInt("followed_lists_count", this.followedListsCount);
        int likesCount = result.optInt("likes_count", this.likesCount);
        int stumblesCount = result.optInt("stumbles_count", this.stumblesCount);
        int shareFrequency = result.optInt("share_frequency", this.shareFrequency);

        return (ownedListsCount | followedListsCount | likesCount | stumblesCount |
                shareFrequency) > 0;
    }

    // ////////////////////////////////////////////////////////////////
    //
    // OVERRIDE METHODS
    //
    // ////////////////////////////////////////////////////////////////

    @Override
    public String getKey() {
        return "userid";
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public boolean isOffline() {
        return true;
    }

    /**
     * Accepts an Integer directly or parses the text form of any other value; e.g. "42" sets 42,
     * while null or "abc" throws inside the try and leaves userId unchanged.
     */
    @Override
    public void onData(Object data) {
        if (data instanceof Integer) {
            this.userId = (Integer) data;
        }
        else {
            try {
                this.userId = Integer.parseInt(String.valueOf(data));
            } catch (Exception e) {
            }
        }
    }

    public boolean isCountsLoaded() {
        return countsLoaded;
    }

    /**
     * Falls back to username when displayName is null or only whitespace, so the result can still
     * be null.
     */
    public String getDisplayName() {
        if (this.displayName == null || this.displayName.trim().isEmpty()) {
            return this.username;
        }
        else {
            return this.displayName;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // A user with id -1 is unequal to every object, itself included. Otherwise two SuUser
        // objects are equal when their ids match, in line with hashCode returning userId.
        if (this.userId == -1) {
            return false;
        }

        if (o instanceof SuUser) {
            return ((SuUser) o).userId == this.userId ? true : false;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return userId;
    }
}
