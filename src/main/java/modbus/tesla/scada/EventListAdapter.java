/*
 * Shows a list of DataObject events with the event_list_view layout, caching each row's views in
 * an EventListViewHolder. The icon follows the same rule as the cursor-based event list, with the
 * object's precision and unit in place of res1 and severity.
 */
package modbus.tesla.scada;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import modbus.tesla.view.DataObject;

public final class EventListAdapter extends ArrayAdapter {

	private Context context;
	private List events;

	public EventListAdapter(Context context1, ArrayList arraylist) {
		super(context1, R.layout.event_list_view, arraylist);
		Log.d("info", "EventListAdapter");
		events = arraylist;
		context = context1;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		EventListViewHolder eventlistviewholder;
		if (view == null) {
			LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutinflater.inflate(R.layout.event_list_view, null);
			eventlistviewholder = new EventListViewHolder();
			eventlistviewholder.message = (TextView) view.findViewById(R.id.event_message);
			eventlistviewholder.title = (TextView) view.findViewById(R.id.event_title);
			eventlistviewholder.image = (ImageView) view.findViewById(R.id.event_image);
			view.setTag(eventlistviewholder);
		} else {
			eventlistviewholder = (EventListViewHolder) view.getTag();
		}
		// Reads from the list given to the constructor, the same list handed to ArrayAdapter.
		DataObject dataobject = (DataObject) events.get(i);
		if (dataobject != null) {
			eventlistviewholder.title.setText(dataobject.getName());
			eventlistviewholder.message.setText(dataobject.getText());
			// Precision other than 1 gives the check mark. With precision 1, unit 501 gives the
			// error icon and unit 500 gives the warning icon.
			if (dataobject.getPrecision() != 1)
				eventlistviewholder.image.setImageResource(R.drawable.okcheck);
			else
			if (dataobject.getUnit() > 500)
				eventlistviewholder.image.setImageResource(R.drawable.error);
			else
				eventlistviewholder.image.setImageResource(R.drawable.warning);
		}
		return view;
	}
}
