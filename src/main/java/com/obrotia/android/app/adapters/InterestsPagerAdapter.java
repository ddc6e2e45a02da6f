/*
 * Builds one page fragment per interest category and uses the category names as tab titles. It
 * keeps its own list of selected interests, which can be extended in bulk or toggled one at a time
 * by name. Each toggle calls notifyDataSetChanged. When a fragment is created, it receives its
 * category's name and interests, plus the selected interests reduced to those that some category
 * lists by name.
 */
package com.obrotia.android.app.adapters;

import android.app.Fragment;
import android.app.FragmentManager;

import com.obrotia.android.app.fragment.interests.InterestsGridAddMorePageFragment;
import com.obrotia.android.widget.slidingtabs.adapters.FragmentStatePagerTabAdapter;
import com.obrotia.api.objects.datamodel.SuInterestList;
import com.obrotia.api.objects.datamodel.SuTopic;
import com.obrotia.api.util.paging.PagedList;

/**
 * Neither the category list nor the selected list is ever null, because both start empty and
 * setCategories replaces a null argument with an empty list.
 */
public class InterestsPagerAdapter extends FragmentStatePagerTabAdapter {
    /**
     * list of categories, from which are taken interests, for interest grid fragments
     */
    private PagedList<SuInterestList> categories = new PagedList<SuInterestList>(true);

    /**
     * list of selected interests
     */
    private PagedList<SuTopic> selectedInterests = new PagedList<SuTopic>(true);

    /**
     * Creates the adapter
     * @param fm
     */
    public InterestsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // With no categories, getCount is 0 as well, so this null branch matches an empty pager.
        if((categories != null) && (categories.getSize() > 0)) {
            // The filter runs over all categories, not only category i, so every page gets the
            // same filtered list. For example, with categories A{x,y} and B{z} and selected [z,q],
            // each page gets [z], and q is dropped because no category names it.
            return InterestsGridAddMorePageFragment.newInstance(categories.get(i).name,categories.get(i).interests,
                    filterInterestsByCategory(categories, selectedInterests));
        }else{
            return null;
        }
    }

    @Override
    public int getCount() {
        return categories.getSize();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        super.getPageTitle(position);
        if(categories != null && categories.getSize() > 0){
            return categories.get(position).name;
        }
        return null;
    }

    /**
     * Set categories
     * @param additionalCategories list of interest categories
     */
    public void setCategories(PagedList<SuInterestList> additionalCategories) {
        // Mapping null to an empty list keeps getCount and getItem from dereferencing null. Any
        // other argument is wrapped in a new PagedList built from it.
        if(additionalCategories == null){
            categories = new PagedList<SuInterestList>(true);
        } else {
            categories = new PagedList<SuInterestList>(additionalCategories);
        }
    }

    /**
     * Adds selected interests to interest list
     * @param additionalSelectedInterests
     */
    public void addSelectedInterests(PagedList<SuTopic> additionalSelectedInterests) {
        // Elements are appended in order with no duplicate check, and a null argument throws
        // NullPointerException at getSize.
        for(int i=0; i<additionalSelectedInterests.getSize();i++){
            selectedInterests.add(additionalSelectedInterests.get(i));
        }
    }
    /**
     * Toggles an interest in the selectedInterestList
     * @param interest interest to add or remove
     */
    public void toggleInterest(SuTopic interest){
        if(interest != null) {
            for (int i = 0; i < selectedInterests.getSize(); i++) {
                // Interests match by name, not by instance, so a different SuTopic object with the
                // same name still removes the stored one. Only the first match is removed before
                // returning.
                if (selectedInterests.get(i).name.equals(interest.name)) {
                        selectedInterests.removeAt(i);//Remove interest from selected list
                    notifyDataSetChanged();
                    return;
                }
            }
            // This is reached only when no selected interest has that name.
            selectedInterests.add(interest);
            notifyDataSetChanged();
        }
    }

    /**
     * Filters interests for given category
     * @param categories
     * @param interests
     *
     * Returns interests
     */
    private PagedList<SuTopic> filterInterestsByCategory(PagedList<SuInterestList> categories, PagedList<SuTopic> interests){
        // The output follows category order and then each category's interest order, not the
        // selected list's order. For example, A{x,y}, B{y} and selected [y,x] give [x,y], and the
        // contains check stops y from being added a second time for B.
        PagedList<SuTopic> interestsByCategory = new PagedList<SuTopic>(true);

        for (int i = 0; i < categories.getSize(); i++){
            SuInterestList curCategory = categories.get(i);
            for (int j = 0; j < curCategory.interests.getSize(); j++){
                String interestName = curCategory.interests.get(j).name;
                for (int k = 0; k < interests.getSize() ; k++){
                    if (interestName.equals(interests.get(k).name)){
                        if (!interestsByCategory.contains(interests.get(k))){
                            interestsByCategory.add(interests.get(k));
                        }
                    }
                }
            }
        }
        return interestsByCategory;
    }
}
