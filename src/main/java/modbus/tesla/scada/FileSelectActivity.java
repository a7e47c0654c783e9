/*
 * Lets the user browse down from a root directory named by the "root" extra and pick a file, shown
 * in a grid. Tapping a directory lists it, tapping a file returns its path in a "filename" extra
 * with RESULT_OK and finishes. Back climbs to the parent until the root is reached, then finishes
 * with no result set. The file list, adapter, root and current directory are static fields that
 * loadDirectory, onItemClick and onKeyDown all share.
 */
package modbus.tesla.scada;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modbus.tesla.util.UiEffects;

public class FileSelectActivity extends Activity implements AdapterView.OnItemClickListener {
	private final String logTag = "FileSelectActivity:";
	TextView titleText;
	Button addButton;
	GridView gridView;
	private static ArrayList files;
	private static FileSelectAdapter adapter;
	private static String rootPath;
	private static File currentDir;
	
	private void loadDirectory (File currentDir) 
	{
		// listFiles returns null for a non-directory or an I/O error; both leave the grid empty.
		// Entries appear in whatever order listFiles returns.
		files.clear();
		if(currentDir.listFiles()!=null && currentDir.listFiles().length>0) {
			List fileList = Arrays.asList(currentDir.listFiles());
			files.addAll(fileList);
		}
		adapter.notifyDataSetChanged();
		titleText.setText(currentDir.getPath());
	}
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	Log.v("TeslaModbusSCADA",logTag+"onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grid);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setTextSize(14);
        addButton = (Button) findViewById(R.id.add);
        addButton.setVisibility(View.INVISIBLE);
       
        Bundle extras = getIntent().getExtras();
		if(extras!=null) {
			// Without extras rootPath keeps whatever value the static field already holds.
			rootPath = extras.getString("root");
		}

		gridView = (GridView)findViewById(R.id.gridview);
		files = new ArrayList();
		adapter = new FileSelectAdapter(this,files);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		currentDir = new File(rootPath);
		// Creates the root, and any missing parents, if it does not exist yet.
		currentDir.mkdirs();
		loadDirectory(currentDir);
    }
	@Override
	public void onItemClick(AdapterView parent, View row, int position, long id) {
		UiEffects.playButtonPress();
		// currentDir is set before the type check; for a file it is returned and the activity
		// finishes, so the value is not reused.
		currentDir = (File)files.get(position);
		if(currentDir.isDirectory()) {
			loadDirectory(currentDir);
		} else {
			Intent intent = new Intent();
			intent.putExtra("filename", currentDir.getPath());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		boolean rc = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("FileSelectActivity", currentDir.getPath());
			// An exact string match of the path against the root decides whether back leaves the
			// activity or moves up one level.
			if(rootPath.equals(currentDir.getPath())) {
				finish();
			} else {
				currentDir = currentDir.getParentFile();
				loadDirectory(currentDir);
			}
			rc = true;
		} else {
			rc = super.onKeyDown(keyCode, event);
		}
		return rc;
    }

}
