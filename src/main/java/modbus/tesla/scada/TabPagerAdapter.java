/*
 * Supplies the pages of a tabbed pager: index 0 is a servers page and index 1 is the user defined
 * type list. The page count is read from the owner on each call.
 */
package modbus.tesla.scada;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter providing the servers page and the user defined types page.
 */
final class TabPagerAdapter extends FragmentPagerAdapter
{
	final TagProvider owner;
	
    public TabPagerAdapter(TagProvider owner,FragmentManager fm)
    {
        super(fm);
        this.owner = owner;
    }

    @Override
    public final Fragment getItem(int index)
    {
        switch (index)
        {
            case 0:
                return new ServersActivity();
            case 1:
                return new UdtListFragment();
        }
        // Any index other than 0 or 1 yields null.
        return null;
    }

    @Override
    public final int getCount()
    {
        return owner.pageCount;
    }
}
