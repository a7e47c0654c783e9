/*
 * Fills a file picker grid with File entries, each cell showing the file name and an icon chosen
 * by type. Directories get a folder icon and images get a 75 by 75 thumbnail of themselves. Files
 * ending in .tsp get an archive icon, and everything else gets a document icon.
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

import java.io.File;
import java.util.ArrayList;

import modbus.tesla.util.FileUtils;

public final class FileSelectAdapter extends ArrayAdapter {

	private Context context;
	private ArrayList files;

	public FileSelectAdapter(Context context1, ArrayList arraylist) {
		super(context1, R.layout.grid_view, arraylist);
		Log.d("info", "FileSelectAdapter");
		files = arraylist;
		context = context1;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		FileViewHolder fileviewholder;
		if (view == null) {
			LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutinflater.inflate(R.layout.grid_view, null);
			fileviewholder = new FileViewHolder();
			fileviewholder.name = (TextView) view.findViewById(R.id.grid_item_text);
			fileviewholder.icon = (ImageView) view.findViewById(R.id.grid_item_image);
			view.setTag(fileviewholder);
		} else {
			fileviewholder = (FileViewHolder) view.getTag();
		}
		File file = (File) files.get(i);
		if (file != null) {
			fileviewholder.name.setText(file.getName());
			if (file.isDirectory()) {
				fileviewholder.icon.setImageResource(R.drawable.folder);//folder
			} else {
				String name = file.getName();
				// files without an extension are shown as documents
				int dot = name.lastIndexOf(".");
				// The extension keeps its dot, so plant.v2.JPG gives .JPG. A name starting with a
				// dot, such as .hidden, counts the whole name as its extension.
				String extension = dot >= 0 ? name.substring(dot) : "";
				// Matching is case-sensitive and only all-lower or all-upper spellings count, so
				// photo.Png falls through to the document icon.
				if (extension.equals(".png") || extension.equals(".jpg") || extension.equals(".bmp") || extension.equals(".gif") || extension.equals(".PNG") || extension.equals(".JPG") || extension.equals(".BMP") || extension.equals(".GIF")) {
					// Loaded through loadScaledBitmap with a 75 by 75 target each time the cell is
					// bound.
					fileviewholder.icon.setImageBitmap(FileUtils.loadScaledBitmap(context, file.getPath(), 75, 75));
				} else
				if (extension.equals(".tsp")) {
					fileviewholder.icon.setImageResource(R.drawable.archive);
				} else {
					fileviewholder.icon.setImageResource(R.drawable.document);//document
				}
			}
		}
		return view;
	}
}
