/*
 * Displays a static picture whose file path and size come from the layout cursor. applyLayout runs
 * the superclass first; the cast that follows requires that the view's layout params are
 * RelativeLayout params by then. It then sizes those params by the scale ratios and loads the
 * image scaled to that size. An empty "display" entry shows the app icon instead.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import modbus.tesla.scada.R;
import modbus.tesla.scada.StoragePaths;
import modbus.tesla.util.FileUtils;

public final class ImageObjectView extends ObjectView {
	
	private final String logPrefix = "ImageObjectView:";
	private Context context;
	
	public ImageObjectView(Context c)
	{
		view = new ImageView(c);
		this.context = c;
	}

	@Override
	public void applyLayout(Cursor cursor, float ratioWidth, float ratioHeight)
	{
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout( cursor, ratioWidth, ratioHeight );
		ImageView imageView = (ImageView)this.view;
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		// The size is truncated to int: a width of 101 at ratio 0.5 becomes 50.
		rlp.width = (int)(cursor.getInt(cursor.getColumnIndex("width")) * ratioWidth);
		rlp.height = (int)(cursor.getInt(cursor.getColumnIndex("height")) * ratioHeight);
		String imgPath = cursor.getString(cursor.getColumnIndex("display"));
		if (!imgPath.equals("")) {
			// The picture is decoded at the scaled width and height, not at the file's full size.
			imageView.setImageBitmap(FileUtils.loadScaledBitmap(context,
				StoragePaths.picturesDir + imgPath, rlp.width, rlp.height));
		} else {
			imageView.setImageResource(R.drawable.icon);
		}
	}
}
