package com.obrotia.api.objects.datamodel;

import com.obrotia.api.Util;
import com.obrotia.api.internal.SuDataModelFactory;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Topic is a category named by a word or phrase. It carries a small set of metadata.
 *
 */
public class SuTopic extends SuDataModelJson {
    /**
     * Compact thumbnail picture URL for this topic.
     */
    public String thumb;
    /**
     * Medium thumbnail for the topic page.
     */
    public String picMedium;

    /**
     * colour of the topic.
     */
    public int color;
    /**
     * Id value; the key to look up a Topic by.
     */
    public int id;
    /**
     * Name of this topic
     */
    public String name;
    /**
     * Frequency of this topic
     */
    public int frequency;
    /**
     * number of entities who follow this object
     */
    public int followers;
    /**
     * 159 is listed twice; the duplicate collapses in knownCodeSet.
     */
    private static Integer[] knownCodes =  {179,173,50,159,279,351,500,501,502,509,518,520,530,1077,3427,1014,1327,3651,4338,6749,1231,
            193,
            6,
            159,
            503, 504, 505, 506, 507, 508, 510, 511, 512, 513, 514, 515, 516, 517, 519, 521, 522, 523, 524, 525, 526, 527, 528, 529, 531, 532, 533, 534, 535, 536, 537, 538, 539, 540, 541, 542, 543, 544, 545, 546, 547, 548, 549, 550, 551, 552, 553, 554, 555, 556, 557, 558, 559, 560, 561, 562, 563, 564, 565, 566, 567, 568, 569, 570, 571, 572, 573, 574, 575, 576, 577, 578, 579, 580, 581, 582, 583, 584, 585, 586, 587, 588, 589, 590, 591, 592, 593, 594, 595, 596, 597, 598, 599
                                                                 };
    /**
     * Built once when the class loads, from the values in knownCodes.
     */
    private static Set<Integer> knownCodeSet = new HashSet<>(Arrays.asList(knownCodes));

    /**
     * @param factory The data model factory that created this instance of SuTopic
     */
    public SuTopic(SuDataModelFactory factory) {
        super(factory);
    }

    @Override
    public void onData(Object object) {
        // An Integer is used directly. Anything else is parsed from its string form; a non-numeric
        // value, or null (which becomes "null"), sets id to 0.
        if (object instanceof Integer) {
            id = (Integer)object;
        } else {
            try {
                id = Integer.parseInt(String.valueOf(object));
            } catch (Exception e) {
                id = 0;
            }
        }
    }

    @Override
    /**
     * Checks for a name for this topic.
     * @param params Parameters to check against
     */
    public boolean validate(HashMap<String, Object> params) {
        // Valid once a name has been parsed or assigned; params are not looked at.
        return name != null;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // id and name are required and throw JSONException when missing. The other fields fall
        // back to 0 or "". Unlike the other models here, super.parseJson is not called.
        id = json.getInt("id");
        name = json.getString("name");
        frequency = json.optInt("frequency", 0);

        thumb = json.optString("pic_thumb", "");
        picMedium = json.optString("pic_med", "");
        followers = json.optInt("followers", 0);

        // A missing dna_color gives "#00000000", which is read as 0 and returns 0xFF000000, opaque
        // black.
        color = SuInterest.parseColor(json.optString("dna_color", "#00000000"));
    }

    /* (non-Javadoc)
     * @see com.obrotia.api.objects.datamodel.SuDataModel#getKey()
     */
    @Override
    public String getKey() {
        return "id";
    }

    /* (non-Javadoc)
     * @see com.obrotia.api.objects.datamodel.SuDataModel#isCacheable()
     */
    @Override
    public boolean isCacheable() {
        return false;
    }

    public static Comparator<SuTopic> byName = new Comparator<SuTopic>() {
        @Override
        public int compare(SuTopic lhs, SuTopic rhs) {
            return compareByName(lhs, rhs);
        }

        /**
         * Compares by name of SuTopic
         *
         * @param lhs The left hand side
         * @param rhs The right hand side
         * @return difference in comparison
         */
        public int compareByName(SuTopic lhs, SuTopic rhs) {
            return Util.compareStrings(lhs.name, rhs.name);
        }
    };

    public static Comparator<SuTopic> byFrequency = new Comparator<SuTopic>() {
        @Override
        public int compare(SuTopic lhs, SuTopic rhs) {
            return compareByFrequency(lhs, rhs);
        }

        /**
         * Compares by frequency of SuTopic
         *
         * @param lhs The left hand side
         * @param rhs The right hand side
         * @return difference in comparison
         */
        public int compareByFrequency(SuTopic lhs, SuTopic rhs) {
            // Orders by frequency, highest first; equal frequencies fall back to byName.
            if (lhs.frequency < rhs.frequency) {
                return 1;
            }

            if (lhs.frequency > rhs.frequency) {
                return -1;
            }

            return byName.compare(lhs, rhs);
        }
    };
}
