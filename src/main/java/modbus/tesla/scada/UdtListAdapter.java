package modbus.tesla.scada;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Displays the user defined types in a list, each with its name and
 * its data type.
 */
public final class UdtListAdapter extends SimpleCursorAdapter
{
    private Context context;
    private Cursor cursor;

    public UdtListAdapter(Context context,Cursor cursor,String[] from)
    {
        // Layout 0 and no target ids: rows are built in getView, not by the base class.
        super(context,0,cursor,from,null);
        this.cursor=cursor;
        this.context=context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View udt=null;
        UdtViewHolder holder;
     
    	if (convertView==null)
    	{
    		// If it's not recycled, initialize some attributes
    		LayoutInflater li=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		udt=li.inflate(R.layout.addudt_view,null);

			// Create ViewHolder and store references to the TextViews so they're gettable
			holder=new UdtViewHolder();
    		holder.nameView=(TextView)udt.findViewById(R.id.addudt_name);
    		holder.typeView=(TextView)udt.findViewById(R.id.addudt_type);

    		// Store holder of these view items with the udt
    		udt.setTag(holder);
    	}
    	else
    	{
    		udt=convertView;
    		// A recycled row reuses the holder stored when it was first inflated.
    		holder=(UdtViewHolder)convertView.getTag();
    	}
        
		// Set the strings for each text component
   		cursor.moveToPosition(position);
		// The held cursor is moved to each position and must have name and handle columns.
		holder.nameView.setText(cursor.getString(cursor.getColumnIndex("name")));

        // handle picks the type label: 0 boolean, 1 long, and any other value, negatives included,
        // double.
        int handle=cursor.getInt(cursor.getColumnIndex("handle"));
        if (handle==0) {
        	holder.typeView.setText(context.getString(R.string.addudt_boolean));
        } else if (handle==1) {
        	holder.typeView.setText(context.getString(R.string.addudt_long));
        } else {
        	holder.typeView.setText(context.getString(R.string.addudt_double));
        }
        
		return udt;
    }
}
