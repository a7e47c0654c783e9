package modbus.tesla.scada;

import android.support.v4.app.Fragment;

/**
 * Pager adapter providing the servers page and the user defined types page.
 */
final class TabPagerAdapter extends android.support.v4.app.z
{
	final TagProvider owner;
	
    public TabPagerAdapter(TagProvider owner,android.support.v4.app.u fm)
    {
        super(fm);
        this.owner = owner;
    }

    @Override
    public final Fragment a(int index)
    {
        // Index 0 and 1 give the two pages; any other index returns null.
        switch (index)
        {
            case 0:
                return new ServersActivity();
            case 1:
                return new UdtListFragment();
        }
        return null;
    }

    @Override
    public final int b()
    {
        // Only indexes 0 and 1 yield a page, so a count above 2 would ask for null pages.
        return owner.pageCount;
    }
}
