package app.reading;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import bn.tazkir.tirmizi.R;

/**
 * The two tabs of the main screen: page 0 lists the sections with the latest link, page 1 the
 * favourites. Each page is a ReadingListFragment whose argument "p" is its position.
 */
public class ReadingPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    public final Context context;

    public ReadingPagerAdapter(Context context, androidx.fragment.app.FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("p", position);
        Fragment fragment = new ReadingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.sections : R.string.favorites);
    }
}
