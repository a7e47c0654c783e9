/*
 * Fills the event list rows: each row is inflated once, its views are cached in an EventViewHolder
 * tag, and the row is then filled from the cursor row at its position. The server column is
 * resolved to a display name through DisplayHelper, with a separate cursor opened and closed for
 * every row.
 */
package modbus.tesla.scada.settings;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import modbus.tesla.provider.DisplayHelper;
import modbus.tesla.scada.R;

public final class EventCursorAdapter extends SimpleCursorAdapter
{

	private Cursor cursor;
	private Context context;

	public EventCursorAdapter(Context ctx, Cursor cur, String[] from)
	{
		// Layout 0 and null target views are passed because getView below builds and binds every
		// row itself.
		super(ctx, 0,cur,from,null);
		cursor = cur;
		context = ctx;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View eventView = convertView;
		EventViewHolder holder;
		
		if(eventView == null){ // no view to re-use, create new
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			eventView = inflater.inflate(R.layout.addevent_view, null);

			holder = new EventViewHolder();
			holder.label = (TextView)eventView.findViewById(R.id.addevent_server);
			holder.icon = (ImageView)eventView.findViewById(R.id.addevent_image);
			holder.nodeLabel = (TextView)eventView.findViewById(R.id.addevent_node);
		
			eventView.setTag(holder);
		}else{
			holder = (EventViewHolder)eventView.getTag();
		}
		
		// The stored cursor is moved explicitly, since getView reads from it directly instead of
		// using the superclass binding.
		cursor.moveToPosition(position);
		
		holder.icon.setImageResource(R.drawable.warning);
		
		long serverId = cursor.getLong(cursor.getColumnIndex("serverid"));
		
		// Server id 0 gets the UDT title and any other id gets a bare prefix. Both are overwritten
		// below when the display lookup finds a row.
		if (serverId == 0) {
			holder.label.setText(context.getString(R.string.server_event_title) + ":" + context.getString(R.string.udt_title));
		} else {
			holder.label.setText(context.getString(R.string.server_event_title) + ":");
		}
		
		Cursor disp = DisplayHelper.getDisplayCursorById(context, Long.valueOf(serverId));

		if (disp.moveToFirst()) {
			holder.label.setText(context.getString(R.string.server_event_title) + ":" + disp.getString(disp.getColumnIndex("display")));
		}
		// The lookup cursor is closed on every row, whether or not a row was found.
		disp.close();
		
		holder.nodeLabel.setText("Name:" + cursor.getString(cursor.getColumnIndex("name")));
				
		return eventView;
	}

}
