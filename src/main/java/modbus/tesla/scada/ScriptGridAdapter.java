/*
 * Binds each script row of a cursor to a grid cell that shows the row's name with a fixed script
 * icon. Each inflated cell keeps its label and icon views in a holder stored as the view tag, so
 * recycled cells skip the lookups.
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

public final class ScriptGridAdapter extends SimpleCursorAdapter
{
	private Cursor cursor;
	private Context context;

	public ScriptGridAdapter(Context c, Cursor cur, String[] from)
	{
		// Layout id 0 and null target ids are passed because getView builds and fills every cell
		// itself.
		super(c, 0, cur, from, null);

		cursor = cur;
		context = c;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		GridViewHolder holder;

		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grid_view, null);
			holder = new GridViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.grid_item_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.grid_item_image);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GridViewHolder) convertView.getTag();
		}

		// The cursor is shared across calls, so it must be moved to this position before reading.
		cursor.moveToPosition(position);
		final String label = cursor.getString(cursor.getColumnIndex("name"));

		// Setup
		holder.label.setText(label);
		holder.icon.setImageResource(R.drawable.script_editor);

		return convertView;
	}
}
