/*
 * Renders each grid cell from the cursor row at its position, reusing recycled cells through a
 * GridItemHolder stored as the view tag. The "name" column sets the label. An "orientation" of 0
 * shows the board icon and 1 the popup icon. Any other value leaves whatever icon the recycled
 * cell already had. getView is fully overridden, so the layout id 0 and null target ids given to
 * the superclass are not used for binding.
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

public final class GridCursorAdapter extends SimpleCursorAdapter {

	private Cursor cursor;
	private Context context;

	public GridCursorAdapter(Context context, Cursor cursor, String[] from) {
		super(context, 0, cursor, from, null);
		this.cursor = cursor;
		this.context = context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup   parent) {
		GridItemHolder holder;
		View view = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.grid_view, null);
			holder = new GridItemHolder();
			holder.label = (TextView) view.findViewById(R.id.grid_item_text);
			holder.icon = (ImageView) view.findViewById(R.id.grid_item_image);
			view.setTag(holder);
		} else {
			holder = (GridItemHolder) view.getTag();
		}
		cursor.moveToPosition(position);
		int index = cursor.getColumnIndex("name");
		String name = cursor.getString(index);
		index = cursor.getColumnIndex("orientation");
		int orientation = cursor.getInt(index);

		holder.label.setText(name);
		if (orientation == 0) { 
			holder.icon.setImageResource(R.drawable.board);
		} else if (orientation == 1) {
			holder.icon.setImageResource(R.drawable.popup);
		}
		return view;
	}
}
