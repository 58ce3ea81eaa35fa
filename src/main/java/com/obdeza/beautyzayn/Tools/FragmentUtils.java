/*
 * Finds a fragment in a FragmentManager by its tag, and gives callers a shared tag constant.
 */
package com.obdeza.beautyzayn.Tools;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class FragmentUtils {
    public static final String TAG_NAME_FRAGMENT = "ACTIVITY_FRAGMENT";
    /**
     * Scans every fragment without stopping at the first match, so when several share the tag, the
     * last one in getFragments() order is returned. Returns null when none match or the list is
     * null.
     */
    public static Fragment getFragmentByTagName(FragmentManager fragmentManager, String tagName){
        Fragment returnfragment = null;
        List<Fragment> allfragment = fragmentManager.getFragments();
        if(allfragment != null){
            int size = allfragment.size();
            for (int i=0; i< size; i++){
                Fragment fragment = allfragment.get(i);
                // Fragments added without a tag are skipped
                if ( fragment!= null && fragment.getTag() != null && fragment.getTag().equals(tagName)){
                    returnfragment = fragment;
                }
            }
        }
        return returnfragment;
    }
}
