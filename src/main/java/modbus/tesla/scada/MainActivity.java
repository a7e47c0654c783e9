/*
 * Main menu of the app. onCreate loads the shared helpers, can start a logcat capture to a debug
 * file, wires eight buttons to onClick and shows a licence dialog on first start. onClick handles
 * each button. Design, settings and servers ask for a password when ProjectSettings.getReserved1()
 * is positive, and import needs a valid key and returns its chosen file through onActivityResult.
 * startDisplay runs a ConnectTask, which onRetainNonConfigurationInstance hands to the next
 * instance so onCreate can reattach it. onDestroy disconnects all tags and stops the logcat
 * process.
 */
package modbus.tesla.scada;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import modbus.tesla.client.TagManager;
import modbus.tesla.provider.TagColumns;
import modbus.tesla.scada.settings.Settings;
import modbus.tesla.util.FileUtils;
import modbus.tesla.util.Notifier;
import modbus.tesla.util.UiEffects;

public class MainActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private final String logTag = "Main:";

	/**
	 * All three task fields get their progress dismissed in onRetainNonConfigurationInstance, but
	 * only displayTask is carried over to the recreated activity.
	 */
	ImportTask secondaryTask;
	ExportTask backgroundTask;
	ConnectTask displayTask;
	/**
	 * Non-null only while the debug logcat capture started in onCreate is running; onDestroy kills
	 * it and clears the field.
	 */
	Process logcatProcess;
	
	/**
	 * 
	 * Method for starting of display.
	 *
	 */
	private void startDisplay() {
		
		// Counts every row of the tag provider. More than 16 tags, or an expired trial, needs a
		// valid key. Without a key an activation dialog shows the device id and passes the typed
		// text to ActivationStartListener. Otherwise the orientation is held to its current side
		// and a ConnectTask is started for DisplayScreens.
		Cursor cursor = getContentResolver().query(TagColumns.CONTENT_URI, null, null, null, null);
		
		// more than 16 tags need an activated key
		boolean limits = false;					
		// Example: 16 tags keep limits false, and 17 set it true.
		if (cursor.getCount()>16) {
			limits = true;
		}

		// Example: 10 tags with a valid trial skip this block; 10 tags with an expired trial, or
		// 17 tags in any trial state, enter it and need a key.
		if (limits || !AppPreferences.isTrialValid()) {
			
			if (!AppPreferences.isKeyValid()) {
				
				// The toast only tells the two causes apart: message2 when the trial has run out,
				// the other message when only the tag count is over the limit.
				if (!AppPreferences.isTrialValid()) {
					Toast.makeText(MainActivity.this, getString(R.string.activationmust_toast_message2), Toast.LENGTH_LONG).show();
				}
				else {
					Toast.makeText(MainActivity.this, getString(R.string.activationmust_toast_message), Toast.LENGTH_LONG).show();
				}
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.activation_title);
				// The device id is added to the message so the user can quote it when asking for a
				// key.
				b.setMessage(getString(R.string.activation_message)+" "+AppPreferences.getDeviceId(this));
				EditText edit = new EditText(this);
				b.setView(edit);
				b.setPositiveButton(R.string.okbtn, new ActivationStartListener(this, edit));
				b.setNegativeButton(R.string.cancelbtn, new DismissDialogListener(this));
				b.show();
				
			}
			else {
				
			    // Keeps the screen on its current side, landscape or portrait, while the task
			    // connects; onResume sets free sensor rotation again.
			    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			        MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			    }
			    else {
			         MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			    }								
				
			    displayTask = new ConnectTask(MainActivity.this, DisplayScreens.class);
			    // The task keeps this context; onCreate calls setContext again on a retained task
			    // after the activity is recreated.
			    displayTask.setContext(MainActivity.this);
			    displayTask.execute();
				
			}
			
			// Returning here stops the code below from starting a second ConnectTask.
			return;
		}
		
	    // Reached only with 16 or fewer tags and a valid trial, so no key is checked on this path.
	    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    }
	    else {
	         MainActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	    }				
		
	    displayTask = new ConnectTask(MainActivity.this, DisplayScreens.class);
	    displayTask.setContext(MainActivity.this);
	    displayTask.execute();
		
	}
	
	/**
	 * 
	 * Method for showing of quit dialog.
	 *
	 */
	private void showQuitDialog() {
		
		Log.v("TeslaModbusSCADA", "Main:Quit");
		
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.quit_title);
		b.setMessage(R.string.quit_message);
		b.setPositiveButton(R.string.okbtn, new ExitAppListener(MainActivity.this));
		b.setNegativeButton(R.string.cancelbtn, new CloseDialogListener(this));
		b.show();
	}

	/**
	 * 
	 * Method for checking of SD card access.
	 * 
	 * @return
	 *		true if SD card is mounted
	 */
	private boolean isSdCardMounted() {
		boolean res = true;
		// Any state other than MEDIA_MOUNTED, including a read-only mount, counts as not mounted
		// and shows a toast.
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, getString(R.string.sdcardout_message), Toast.LENGTH_LONG).show();
			res = false;
		}

		return res;
	}
	
	/**
	 * 
	 * Method for getting results of other activity. 
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any OK result is treated as the file picked for import.
		// The file name comes from the "filename" extra.
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			String fileName = b.getString("filename");

			// Example: "plant.tsp" gives ".tsp"; a name with no dot gives "" and so gets the
			// toast.
			int dot = fileName.lastIndexOf(".");
			String extension = dot >= 0 ? fileName.substring(dot) : "";

			// A wrong extension only warns; the confirm dialog still opens and OK passes the file
			// to RunTaskDialogListener.
			if (!extension.equals(".tsp")) {
				Toast.makeText(this, getString(R.string.file_not_project) + " "
						+ fileName, Toast.LENGTH_LONG).show();
			}
			
			AlertDialog.Builder b2 = new AlertDialog.Builder(this);
			b2.setTitle(R.string.import_warning_title);
			b2.setMessage(R.string.import_warning_message);
			b2.setPositiveButton(R.string.okbtn, new RunTaskDialogListener(MainActivity.this, fileName));
			b2.setNegativeButton(R.string.cancelbtn, new HideDialogListener(this));
			b2.show();
		}
	}
	
	Button designButton;
	Button displayButton;
	Button settingsButton;
	Button serversButton;
	Button exportButton;
	Button importButton;
	Button aboutButton;
	Button quitButton;
	
	/**
	 * Each branch compares v with the view found by id. The branches are separate ifs, not
	 * else-ifs, but the ids are distinct, so only the clicked button's branch runs. The click
	 * sound plays first for every button.
	 */
	public void onClick(View v) {
		
		UiEffects.playButtonPress();

		if (v == findViewById(R.id.designbtn)) {

			// When the value is positive, the design screen opens only through
			// PasswordDesignListener, which gets the typed text. Settings and servers are gated
			// the same way below.
			if (ProjectSettings.getReserved1() > 0) {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.authorization_string);
				b.setMessage(getString(R.string.password_hint));
				EditText edit = new EditText(this);
				b.setView(edit);
				b.setPositiveButton(R.string.okbtn, new PasswordDesignListener(this, edit));
				b.setNegativeButton(R.string.cancelbtn, new AbortDialogListener(this));
				b.show();
			} else {
				Intent i = new Intent(MainActivity.this, Design.class);
				startActivity(i);
			}

		}
		
		if (v == findViewById(R.id.displaybtn)) {
			startDisplay();
		}
		
		if (v == findViewById(R.id.settingsbtn)) {
			if (ProjectSettings.getReserved1() > 0) {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.authorization_string);
				b.setMessage(getString(R.string.password_hint));
				EditText edit = new EditText(this);
				b.setView(edit);
				b.setPositiveButton(R.string.okbtn, new PasswordSettingsListener(this, edit));
				b.setNegativeButton(R.string.cancelbtn, new StopDialogListener(this));
				b.show();
			} else {
				Intent i = new Intent(MainActivity.this, Settings.class);
				startActivity(i);
			}
		}
			
		if (v == findViewById(R.id.serversbtn)) {
				
			if (ProjectSettings.getReserved1() > 0) {
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				b.setTitle(R.string.authorization_string);
				b.setMessage(getString(R.string.password_hint));
				EditText edit = new EditText(this);
				b.setView(edit);
				b.setPositiveButton(R.string.okbtn, new PasswordTagListener(this,edit));
				b.setNegativeButton(R.string.cancelbtn, new QuitDialogListener(
						this));
				b.show();
			} else {
				Intent intent = new Intent(MainActivity.this, TagProvider.class);
				// TagProvider is opened with an empty "pointer" extra and a "pagecount" of 2.
				intent.putExtra("pointer", "");
				intent.putExtra("pagecount", 2);
				startActivity(intent);
			}
		}
			
		if (v == findViewById(R.id.exportbtn)) {

			// Export needs the card mounted; the name typed in the dialog goes to
			// ExportNameListener.
			if (!isSdCardMounted())
				return;
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.export_title);
			b.setMessage(R.string.export_message);
			EditText edit = new EditText(this);
			b.setView(edit);
			b.setPositiveButton(R.string.okbtn, new ExportNameListener(this, edit));
			b.setNegativeButton(R.string.cancelbtn, new NoOpDialogListener(this));
			b.show();
			
		}
		
		if (v == findViewById(R.id.importbtn)) {
			if (!isSdCardMounted())
				return;
			
			// Import needs a valid key even while the trial is valid, unlike the display path.
			if (AppPreferences.isKeyValid() == false) {
				
				AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
				b.setTitle(R.string.activation_title);
				b.setMessage(getString(R.string.activation_message)+" "+AppPreferences.getDeviceId(MainActivity.this));
				EditText edit = new EditText(MainActivity.this);
				b.setView(edit);
				b.setPositiveButton(R.string.okbtn, new ActivationConfirmListener(this, edit));
				b.setNegativeButton(R.string.cancelbtn, new CancelDialogListener(this));
				b.show();

			}
			else {
			
			Intent i = new Intent(this, FileSelectActivity.class);
			// The picker opens at the projects directory. Its choice comes back through
			// onActivityResult, which does not check request code 0.
			i.putExtra("root", StoragePaths.projectsDir);
			startActivityForResult(i, 0);
			
			}
		}	
			
		if (v == findViewById(R.id.aboutbtn)) {
			
			Log.v("TeslaModbusSCADA", "Main:ShowAbout");
			
			// Builds the about text from the package versionName, the device id and a web address,
			// which Linkify.ALL makes clickable. If the package lookup fails, the error is only
			// logged and no dialog shows.
			PackageManager pm = this.getPackageManager();
			try {
				PackageInfo pi = pm.getPackageInfo(this.getPackageName(),
						PackageManager.GET_META_DATA);
				String version = pi.versionName;

				String name = AppPreferences.getDeviceId(this);
				
				String aboutTitle = String.format("%s %s",
						getString(R.string.msg_about_title),
						getString(R.string.app_name));

				String versionString = String.format("%s %s",
						getString(R.string.msg_version), version);
				String idString = String.format("%s %s", getString(R.string.msg_id),
						name);

				TextView tv = new TextView(MainActivity.this);
				SpannableString link = null;

				link = new SpannableString("www.teslascada.com");
				tv.setPadding(5, 5, 5, 5);

				final String expandedText = versionString +"\n"+idString+"\n\n"
						+ link + "\n\n" + getString(R.string.msg_about);
				tv.setText(expandedText);
				Linkify.addLinks(tv, Linkify.ALL);
				new AlertDialog.Builder(MainActivity.this)
						.setTitle(aboutTitle).setCancelable(true)
						.setIcon(R.drawable.teslaicon3)
						.setPositiveButton(getString(android.R.string.ok), null)
						.setView(tv).create().show();
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("TeslaModbusSCADA", "Main:"+e.toString());
			}

		}
		
		if (v == findViewById(R.id.quitbtn)) {
			
			showQuitDialog();
			
		}
		
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects a window feature requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		TagManager.init();
		Notifier.init(mNM, this);
		// Loaded before the getDebug check below, which reads these settings.
		ProjectSettings.loadSettings(this);
		UiEffects.loadEffects(this);
		
		// In debug mode any old debug file is deleted and the logcat buffer cleared. A logcat
		// process then writes only this app's tag to the file, since "*:S" silences every other
		// tag. The process is kept so onDestroy can stop it.
		if (ProjectSettings.getDebug() > 0) {
			FileUtils.ensureParentDir(StoragePaths.debugFilePath);
			try {
				File dbgLog = new File(StoragePaths.debugFilePath);
				if (dbgLog.exists()) {
					dbgLog.delete();		
				}				
				Runtime.getRuntime().exec("logcat -c");
				logcatProcess = Runtime.getRuntime().exec("logcat -v time -f "+StoragePaths.debugFilePath+" TeslaModbusSCADA:* *:S");
			} catch (IOException e) {
				Log.e("TeslaModbusSCADA", "Main:"+e.toString());
			}
		}

		// AppPreferences must be initialised before isFirstStart, isRuntime and startDisplay below
		// read it.
		AppPreferences.init(this,
				this.getSharedPreferences("settings", MODE_PRIVATE));
		
		designButton = (Button)findViewById(R.id.designbtn);
		displayButton = (Button)findViewById(R.id.displaybtn);
		settingsButton = (Button)findViewById(R.id.settingsbtn);
		serversButton = (Button)findViewById(R.id.serversbtn);
		exportButton = (Button)findViewById(R.id.exportbtn);
		importButton = (Button)findViewById(R.id.importbtn);
		aboutButton = (Button)findViewById(R.id.aboutbtn);
		quitButton = (Button)findViewById(R.id.quitbtn);
		
		designButton.setOnClickListener(this);
		displayButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		serversButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		
		Log.v("TeslaModbusSCADA", "Main:OnCreate");

		// The licence dialog cannot be dismissed with back; OK goes to DialogCancelListener, and
		// cancel runs FinishClickListener.
		if (AppPreferences.isFirstStart()) {
			
			Log.v("TeslaModbusSCADA", "Main:ShowLicenceDialog");
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.licence_dialog);
			dialog.setTitle(R.string.licence_title);
			dialog.setCancelable(false);
			TextView licenseText = (TextView)dialog.findViewById(R.id.txtlicence);
 			licenseText.setText(FileUtils.readLicence(this));	
			Button ok_button = (Button)dialog.findViewById(R.id.dialog_ok);
			ok_button.setOnClickListener(new
					DialogCancelListener(MainActivity.this, dialog));
			Button cancel_button = (Button)dialog.findViewById(R.id.dialog_cancel);
			cancel_button.setOnClickListener(new FinishClickListener(MainActivity.this));
			dialog.show();
			
		}

		// Picks up the ConnectTask returned by onRetainNonConfigurationInstance before the
		// restart, or null on a fresh start.
		displayTask = (ConnectTask) getLastNonConfigurationInstance();

		if (displayTask != null) {
			displayTask.setContext(this);
		}

		// In runtime mode, the display starts straight away on onCreate unless a retained
		// display task picked up above is still running.
		if (AppPreferences.isRuntime() && (displayTask == null || displayTask.getStatus() == AsyncTask.Status.FINISHED)) {
			startDisplay();
		}
			
	}

	/**
	 * Closes all tag connections and stops the debug logcat process before the activity goes away.
	 */
	public void onDestroy() {
		
		Log.v("TeslaModbusSCADA", "Main:OnDestroy");
		
		TagManager.disconnectAll(this);
		if (logcatProcess != null) {
			logcatProcess.destroy();
			logcatProcess = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back opens the quit dialog instead of closing the activity; returning true consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitDialog();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	    // Undoes the orientation hold set in startDisplay so the menu rotates freely again.
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		
	    // In runtime mode only the display, settings, about and quit buttons stay visible.
	    if (AppPreferences.isRuntime()) {
	    	designButton.setVisibility(View.GONE);
	    	importButton.setVisibility(View.GONE);
	    	serversButton.setVisibility(View.GONE);
	    	exportButton.setVisibility(View.GONE);
	    }
	    else {
	    	designButton.setVisibility(View.VISIBLE);
	    	importButton.setVisibility(View.VISIBLE);
	    	serversButton.setVisibility(View.VISIBLE);
	    	exportButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Dismisses each task's progress display before the old instance is torn down. Only
	 * displayTask is returned, for onCreate to reattach.
	 */
	public Object onRetainNonConfigurationInstance() {

		if (backgroundTask != null) {
			backgroundTask.dismissProgress();
		}

		if (secondaryTask != null) {
			secondaryTask.dismissProgress();
		}

		if (displayTask != null) {
			displayTask.dismissProgress();
		}

		return displayTask;
	}

}
