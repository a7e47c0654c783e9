package modbus.tesla.scada;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Grid adapter showing the display text of each row with a server icon.
 */
public final class ServerGridAdapter extends SimpleCursorAdapter{
	
	public ServerGridAdapter(Context context, Cursor c, String[] from){
		// Layout 0 and no target ids: getView builds every cell itself instead of using the base
		// binding.
		super(context,0,c,from,null);
		cursor=c;
		this.context=context;
	}

    private Context context;
    private Cursor cursor;

	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		View grid=null;
		ServerViewHolder holder;

		if (convertView == null) {
	        // If it's not recycled, initialize some attributes
			LayoutInflater li=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			grid=li.inflate(R.layout.grid_view,null);
			// Create ViewHolder and store references to the TextView & ImageView
			holder=new ServerViewHolder();
			holder.label=(TextView)grid.findViewById(R.id.grid_item_text);
			holder.icon=(ImageView)grid.findViewById(R.id.grid_item_image);
			grid.setTag(holder);
		} else {
			grid=convertView;
			// A recycled view reuses the holder stored when it was first inflated.
			holder=(ServerViewHolder)convertView.getTag();
		}

		// The held cursor is moved to each position and must contain a display column.
		cursor.moveToPosition(position);
		String theText=cursor.getString(cursor.getColumnIndex("display"));
		holder.label.setText(theText);
		// Every cell shows the same icon.
		holder.icon.setImageResource(R.drawable.server);
		
		return grid;
	}
}
