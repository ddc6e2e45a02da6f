/*
 * Row model for an interests list, where the ModeType decides which fields mean anything.
 * USER_INTEREST rows wrap an SuTopic and a ModelPageSummary built from it. POPULAR_INTEREST rows
 * hold a list of child USER_INTEREST rows. The two EXPAND types carry an expanded flag, and the
 * expand methods throw for any other type. fromInterests makes one row per topic, while
 * groupInterests splits the topics into POPULAR_INTEREST groups of a fixed size using fillGroup.
 */
package com.obrotia.android.app.model;

import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

import java.util.ArrayList;
import java.util.List;

public class ModelMode extends ModelBase {

    public enum ModeType {
        TITLE,
        POPULAR_INTEREST,
        USER_INTEREST,
        EXPAND_USER_INTERESTS,
        EXPAND_POPULAR_INTERESTS,
        SEARCH_KEYWORD;

        /**
         * Lazily caches values().length, which is 6 here. This avoids the array copy that values()
         * makes on each call. The first call fills the cache, and later calls reuse it.
         */
        public static int cachedCount = -1;
        public static int getCount() {
            if (cachedCount == -1) {
                cachedCount = values().length;
            }
            return cachedCount;
        }
    }

    private ModeType type;
    private SuTopic interest;
    private ModelPageSummary interestModel;
    private List<ModelMode> popularInterests;
    private String name;
    private boolean expanded;

    public ModelMode() {}

    /**
     * The popular list is created only for POPULAR_INTEREST. The other types keep it null, and
     * addPopularInterest and getPopularInterest guard on the type before touching it.
     */
    public ModelMode(final ModeType interestType) {
        this(interestType, null);
        if (interestType == ModeType.POPULAR_INTEREST) {
            this.popularInterests = new ArrayList<ModelMode>();
        }
    }

    public ModelMode(final ModeType interestType, String name) {
        // The no-argument constructor is a no-op, so type and name come only from the setters
        // called after it.
        this();
        setType(interestType);
        setName(name);
    }

    /**
     * Builds a USER_INTEREST row. The name comes from interest.name.
     */
    public ModelMode(final SuTopic interest) {
        // The topic must be non-null, because both ModelPageSummary and interest.name read from
        // it.
        this();
        this.interest = interest;
        this.interestModel = new ModelPageSummary(this.interest);
        setType(ModeType.USER_INTEREST);
        setName(interest.name);
    }

    // Setters
    public void setType(final ModeType type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInterestModel(final ModelPageSummary interestModel) {
        this.interestModel = interestModel;
    }

    //Getters
    public ModeType getType() {
        return type;
    }

    public SuTopic getInterest() {
        return interest;
    }

    public ModelPageSummary getInterestModel() {
        return interestModel;
    }

    public void addPopularInterest(final SuTopic interest) {
        // Calls on any type other than POPULAR_INTEREST are ignored without an error.
        if (type == ModeType.POPULAR_INTEREST) {
            this.popularInterests.add(new ModelMode(interest));
        }
    }

    public ModelMode getPopularInterest(final int index) {
        // An index past the end returns null instead of throwing. For example, a group of 3 with
        // index 3 gives null. A negative index is not checked and reaches List.get.
        if (type == ModeType.POPULAR_INTEREST && index < this.popularInterests.size()) {
            return this.popularInterests.get(index);
        }
        return null;
    }

    public String getInterestName() {
        // Only valid on rows built from an SuTopic; on the other rows interest is null and this
        // throws.
        return interest.name;
    }

    public String getName() {
        return name;
    }

    public int getInterestId() {
        return interest.id;
    }

    /**
     * The interest's picture, or null for rows without an interest.
     */
    public String getImageUrl() {
        return interestModel != null ? interestModel.getImageUrl() : null;
    }

    // Computed properties
    public boolean isUserInterest() {
        return type == ModeType.USER_INTEREST;
    }

    public boolean isExpanded() {
        // Only the two EXPAND types may read the flag; every other type throws a RuntimeException.
        if (type != ModeType.EXPAND_POPULAR_INTERESTS
                &&
            type != ModeType.EXPAND_USER_INTERESTS ) {
            throw new RuntimeException("isExpanded not valid for this data type: " + type);
        }
        return this.expanded;
    }

    public void setExpanded(boolean expanded) {
        if (type != ModeType.EXPAND_POPULAR_INTERESTS
                &&
            type != ModeType.EXPAND_USER_INTERESTS) {
            throw new RuntimeException("setIsExpanded not valid for this data type: " + type);
        }
        this.expanded = expanded;
    }

    public void toggleExpanded() {
        if (type != ModeType.EXPAND_POPULAR_INTERESTS
                &&
            type != ModeType.EXPAND_USER_INTERESTS) {
            throw new RuntimeException("setIsExpanded not valid for this data type: " + type);
        }
        // The same type guard as in setExpanded applies before the flag is flipped.
        this.expanded = !this.expanded;
    }

    // Static helper methods
    public static List<ModelMode> fromInterests(PagedList<SuTopic> interests) {
        List<ModelMode> items = new ArrayList<ModelMode>();
        try {
            // A null input yields an empty list. An exception thrown partway through is swallowed,
            // and the rows built so far are returned.
            if (interests != null) {
                final int size = interests.getSize();
                for (int i = 0; i < size; i++) {
                    items.add(new ModelMode(interests.get(i)));
                }
            }
        } catch (Exception e) {
            // no op
        }
        return items;
    }

    public static List<ModelMode> groupInterests(PagedList<SuTopic> interests, int itemsPerGroup) {
        List<ModelMode> items = new ArrayList<ModelMode>();
        try {
            // A null input throws here and is caught, giving an empty list. itemsPerGroup must be
            // positive, because with zero i never advances. For example, 7 topics with 3 per group
            // start groups at 0, 3 and 6, giving groups of 3, 3 and 1 rows.
            final int size = interests.getSize();
            for (int i = 0; i < size; i+=itemsPerGroup) {
                ModelMode group = new ModelMode(ModeType.POPULAR_INTEREST);
                fillGroup(group, interests, i, itemsPerGroup);
                items.add(group);
            }
        } catch (Exception e) {
            // no op
        }
        return items;
    }

    public static void fillGroup(ModelMode group, PagedList<SuTopic> interests, int startIndex, int itemsPerGroup) {
        // The loop stops at whichever comes first, the end of the list or the group size, so the
        // last group can be shorter.
        for (int i = startIndex; i < interests.getSize() && i < startIndex + itemsPerGroup; i++) {
            group.addPopularInterest(interests.get(i));
        }
    }

}
