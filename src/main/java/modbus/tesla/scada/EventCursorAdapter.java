/*
 * Binds event rows from a cursor to list items built from the event_view layout, reusing each row
 * view through an EventViewHolder tag. Each call moves the shared cursor to the requested
 * position. It then reads the title, message and time, plus three integer columns that choose the
 * icon.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public final class EventCursorAdapter extends SimpleCursorAdapter {

	private Context context;
	private Cursor cursor;

	public EventCursorAdapter(Context context1, Cursor cursor1, String as[]) {
		// Layout id 0 and null target ids are passed because getView inflates and fills the rows
		// itself instead of using SimpleCursorAdapter's own binding.
		super(context1, 0, cursor1, as, null);
		cursor = cursor1;
		context = context1;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		EventViewHolder eventviewholder;
		// A new view is inflated only when the list has none to recycle, and the holder saves
		// repeated findViewById lookups.
		if (view == null) {
			LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutinflater.inflate(R.layout.event_view, null);
			eventviewholder = new EventViewHolder();
			eventviewholder.title = (TextView) view.findViewById(R.id.event_title);
			eventviewholder.image = (ImageView) view.findViewById(R.id.event_image);
			eventviewholder.message = (TextView) view.findViewById(R.id.event_message);
			eventviewholder.time = (TextView) view.findViewById(R.id.event_time);
			view.setTag(eventviewholder);
		} else {
			eventviewholder = (EventViewHolder) view.getTag();
		}
		cursor.moveToPosition(i);
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String s = cursor.getString(cursor.getColumnIndex("message"));
		String s1 = cursor.getString(cursor.getColumnIndex("time"));
		int j = cursor.getInt(cursor.getColumnIndex("type"));
		int k = cursor.getInt(cursor.getColumnIndex("severity"));
		int l = cursor.getInt(cursor.getColumnIndex("res1"));
		eventviewholder.title.setText(title);
		// Type 1 shows the server icon. For type 2 with res1 equal to 1, severity above 500 gives
		// the error icon, so 600 shows error and 500 shows warning. Type 2 with any other res1
		// shows the check mark.
		if (j == 1)//server
			eventviewholder.image.setImageResource(R.drawable.server);
		else
		if (j == 2)
			if (l == 1) {
				if (k > 500)
					eventviewholder.image.setImageResource(R.drawable.error);
				else
					eventviewholder.image.setImageResource(R.drawable.warning);
			} else {
				eventviewholder.image.setImageResource(R.drawable.okcheck);
			}
		eventviewholder.message.setText(s);
		eventviewholder.time.setText(s1);
		return view;
	}
}
