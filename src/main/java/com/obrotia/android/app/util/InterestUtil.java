/*
 * Loads interest categories (a name and an integer id per row) from the interest_categories XML
 * resource into a shared static instance, and answers name lists and name-to-id lookups from that
 * cache. Two fixed id sets drive filtering: a grouped set and a restricted set, applied both to
 * the cached categories and to the logged-in user's interests. reload clears the cache and
 * reparses on a background thread, so name lists stay empty until parsing adds rows. Cache readers
 * and writers synchronize on the instance, but a load is many separate adds, so a reader during
 * reload may see a partial list. Static helpers convert between topic lists, maps and id strings.
 */
package com.obrotia.android.app.util;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.obrotia.android.app.R;
import com.obrotia.android.app.SUApp;
import com.obrotia.android.app.data.Registry;
import com.obrotia.api.Util;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InterestUtil {

    /**
     * Created when the class is initialized; its cache stays empty until reload has run.
     */
    private static InterestUtil instance = new InterestUtil();

    public static InterestUtil getInstance() {
        return instance;
    }

    /*
     * Ids of grouped interests.
     */
    private static Integer[] allInterestIds = new Integer[] {179, 173, 50, 159, 279, 351, 500, 501, 502, 509, 518, 520, 530, 1077, 3427, 1014,
            1327, 3651, 4338, 6749, 1231, 193, 6, 159, 503, 504, 505, 506, 507, 508, 510, 511, 512, 513, 514, 515, 516,
            517, 519, 521, 522, 523, 524, 525, 526, 527, 528, 529, 531, 532, 533, 534, 535, 536, 537, 538, 539, 540,
            541, 542, 543, 544, 545, 546, 547, 548, 549, 550, 551, 552, 553, 554, 555, 556, 557, 558, 559, 560, 561,
            562, 563, 564, 565, 566, 567, 568, 569, 570, 571, 572, 573, 574, 575, 576, 577, 578, 579, 580, 581, 582,
            583, 584, 585, 586, 587, 588, 589, 590, 591, 592, 593, 594, 595, 596, 597, 598, 599};

    /*
     * Ids of restricted interests.
     */
    private static Integer[] restrictedInterestIds = new Integer[] { 500, 520, 509, 530, 279, 518, 351, 502 };

    /**
     * Hash sets built once from the arrays so the filters test membership in constant time; every
     * filter and both has...Interest checks read only these sets, never the arrays.
     */
    private static Set<Integer> restrictedIdSet = new HashSet<Integer>( Arrays.asList(restrictedInterestIds));
    private static Set<Integer> allInterestIdSet = new HashSet<Integer>( Arrays.asList(allInterestIds));

    /**
     * Filled alongside categories by addCategory; if two rows share a name but have different ids,
     * the later id replaces the earlier one here.
     */
    private final HashMap<String, Integer> idByName; // looks up integer topic id by name.

    // invariant: every category is unique
    private final ArrayList<InterestCategory> categories;

    /**
     * Identity is the id alone: equals and hashCode ignore the name, so two rows with the same id
     * count as one and the first one parsed is kept.
     */
    private static final class InterestCategory {
        private final String name;
        private final int id;

        public InterestCategory(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public int hashCode() {
            return id;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            InterestCategory other = (InterestCategory)obj;
            return id == other.id;
        }
    }

    public InterestUtil() {
        idByName = new HashMap<String, Integer>();
        categories = new ArrayList<InterestCategory>();
    }

    /**
     * Clears all cached data, and reloads the categories from the XML resource in the background.
     */
    public void reload() {
        SUApp.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                // Clearing first keeps rows from an earlier load from mixing with the new ones.
                // Any exception from parsing, such as non-numeric id text, ends the load silently
                // and keeps the categories added before it.
                InterestUtil.this.clearCache();
                try {
                    InterestUtil.this.loadCategories();
                } catch (Exception ex) {
                }
            }
        });
    }

    private synchronized void clearCache() {
        idByName.clear();
        categories.clear();
    }

    /**
     * Skips null, which parseCategory returns for incomplete rows, and ids already present;
     * contains is a linear scan that uses the id-based equals.
     */
    private synchronized void addCategory(InterestCategory category) {
        if (category != null && !categories.contains(category)) {
            categories.add(category);
            idByName.put(category.name, category.id);
        }
    }

    /**
     * Walks the parser event by event. At each start tag named row it hands over to parseCategory,
     * which consumes events up to that row's end tag, and then the loop advances. When reloading,
     * this must run after clearCache, because addCategory skips only ids that are already loaded.
     */
    private void loadCategories() throws IOException, XmlPullParserException
    {
        InterestCategory category;
        Resources res = SUApp.getInstance().getResources();
        XmlResourceParser xpp = res.getXml(R.xml.interest_categories);
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            eventType = xpp.getEventType();
            if (eventType == XmlPullParser.START_TAG) {
                if (xpp.getName().contentEquals("row")) {
                    category = parseCategory(xpp);
                    addCategory(category);
                }
            }
            xpp.next();
        }
        xpp.close();
    }

    private InterestCategory parseCategory(XmlResourceParser xpp) throws IOException, XmlPullParserException
    {
        String interestName = null;
        Integer interestId = null;

        // Reads events until the end tag of the current row. Each element is recognized by its
        // name attribute, not its tag: for interestid or interest, the parser steps onto the
        // following text event and stores it. A child with name="interestid" and text 42 sets the
        // id to 42; one with name="interest" and text Music sets the name.
        while (!(xpp.getEventType() == XmlPullParser.END_TAG &&  xpp.getName().contentEquals("row"))) {
            String attributeName = xpp.getAttributeValue(null, "name");
            if ("interestid".equals(attributeName)) {
                xpp.next();
                if (xpp.getEventType() == XmlPullParser.TEXT) {
                    interestId = Integer.valueOf(xpp.getText());
                }
            } else if ("interest".equals(attributeName)) {
                xpp.next();
                if (xpp.getEventType() == XmlPullParser.TEXT) {
                    interestName = xpp.getText();
                }
            }
            xpp.next();
        }
        // A row missing either value yields null, which addCategory ignores.
        if (interestName == null || interestId == null) {
            return null;
        } else {
            return new InterestCategory(interestName, interestId);
        }
    }

    public synchronized String[] getCategoryNames() {
        final String[] names;
        final ArrayList<String> rootNames = new ArrayList<String>(categories.size());

        for (InterestCategory category : categories) {
            rootNames.add(category.name);
        }

        // Ordered by the collator from Util; before any load completes the result is an empty
        // array.
        Collections.sort(rootNames, Util.getCollator());

        names = new String[rootNames.size()];
        return rootNames.toArray(names);
    }

    public synchronized String[] getOtherCategoryNames() {
        final String[] names;
        final ArrayList<String> rootNames = new ArrayList<String>(categories.size());

        for (InterestCategory category : categories) {
            // Keeps only ids outside the grouped set; restricted ids are all in the grouped array,
            // so they are excluded too.
            if (!allInterestIdSet.contains(category.id)) {
                rootNames.add(category.name);
            }
        }

        Collections.sort(rootNames, Util.getCollator());

        names = new String[rootNames.size()];
        return rootNames.toArray(names);
    }

    public synchronized String[] getVisibleCategoryNames() {
        final String[] names;
        final ArrayList<String> rootNames = new ArrayList<String>(categories.size());

        for (InterestCategory category : categories) {
            // Drops grouped ids unless they are restricted. An id in both sets stays, an id only
            // in the grouped set is skipped, and an id in neither stays. So 500, which is
            // restricted, is listed, and 503, which is grouped only, is not.
            if (allInterestIdSet.contains(category.id) && !restrictedIdSet.contains(category.id) ) {
                    continue;
            }
            rootNames.add(category.name);
        }

        Collections.sort(rootNames, Util.getCollator());

        names = new String[rootNames.size()];
        return rootNames.toArray(names);
    }

    public synchronized int getCategoryId(String name) {
        Integer id = idByName.get(name);
        // -1 signals an unknown name, including any lookup made before loading finishes.
        return (id == null) ? -1 : id;
    }

    public static String[] toIdStrings(Map<String, SuTopic> map) {
        ArrayList<String> strings = new ArrayList<String>();
        // Only the map values are used; the result follows the map's iteration order, which is
        // unspecified for the HashMap that toMap builds.
        for (Map.Entry<String, SuTopic> entry : map.entrySet()) {
            SuTopic topic = entry.getValue();
            strings.add(Integer.toString(topic.id));
        }
        return strings.toArray(new String[strings.size()]);
    }

    public static Map<String, SuTopic> toMap(PagedList<SuTopic> topics) {
        Map<String, SuTopic> map = new HashMap<String, SuTopic>();
        for (int i = 0; i < topics.getSize(); i++) {
            SuTopic topic = topics.get(i);
            // Keys topics by name. The first topic with a given name wins and later duplicates are
            // dropped, as are null topics and topics without a name.
            if (topic != null && topic.name != null) {
                if (!map.containsKey(topic.name)) {
                    map.put(topic.name, topic);
                }
            }
        }
        return map;
    }

    public static PagedList<SuTopic> toList(Map<String, SuTopic> interestMap) {
        PagedList<SuTopic> interestList = new PagedList<SuTopic>(true);
        interestList.setState((short) 2);
        // Topics are placed at indexes 0, 1, 2 and so on, in the map's value order; a null map
        // gives an empty list.
        int index = 0;
        if (interestMap != null) {
            for (SuTopic topic : interestMap.values()) {
                interestList.set(index, topic);
                index++;
            }
        }
        return interestList;
    }

    public static boolean hasRestrictedInterest() {
        PagedList<SuTopic> interestList = null;
        try {
            // Any NullPointerException while building the list, not only one from a missing
            // logged-in user, is turned into false.
            interestList = new PagedList<SuTopic>( Registry.apiClient.loggedInUser.getInterests(), true);
        } catch(NullPointerException ex) {
            //Registry.apiClient.loggedInUser was null.
            return false;
        }

        // Returns true as soon as one interest id is in the restricted set.
        for (SuTopic topic : interestList.toList()) {
            if (restrictedIdSet.contains(topic.id)) {
                return true;
            }
        }
        return false;
    }

     public static boolean hasGroupedInterest() {
       PagedList<SuTopic> interestList = null;
        try {
            interestList = new PagedList<SuTopic>( Registry.apiClient.loggedInUser.getInterests(), true);
        } catch(NullPointerException ex) {
            //Registry.apiClient.loggedInUser was null.
            return false;
        }

        for (SuTopic topic : interestList.toList()) {
            // Mirrors the visible-names filter: returns true for an interest that is grouped but
            // not restricted. A user whose only grouped interests are restricted therefore gets
            // false.
            if (allInterestIdSet.contains(topic.id) && !restrictedIdSet.contains(topic.id) ) {
                return true;
            }
        }
        return false;
    }
}
