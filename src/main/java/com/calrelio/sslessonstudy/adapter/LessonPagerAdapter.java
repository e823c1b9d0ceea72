/*
 * FragmentPagerAdapter over a list of lesson fragments that grows through addLesson, and each
 * addition notifies the pager so getCount picks up the new size. getPageTitle names pages by
 * position as weekdays starting on Saturday, so 0 is Sat and 6 is Fri. Any other position, such as
 * 7, gets the title "Title".
 */
package com.calrelio.sslessonstudy.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LessonPagerAdapter extends FragmentPagerAdapter {
   List<Fragment> fragments = new ArrayList<>();

    public LessonPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Pages appear in the order added, so the first fragment added gets the Sat tab.
     */
    public void addLesson(Fragment pagedata){
         fragments.add(pagedata);
         notifyDataSetChanged();
    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        String title="Title";
        switch (position){
            case 0:
                title="Sat";
                break;
            case 1:
                title="Sun";
                break;
            case 2:
                title="Mon";
                break;
            case 3:
                title="Tue";
                break;
            case 4:
                title="Wed";
                break;
            case 5:
                title="Thu";
                break;
            case 6:
                title="Fri";
                break;

        }
        return title;
    }

}
