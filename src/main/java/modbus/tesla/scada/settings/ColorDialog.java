/*
 * Edits a color given as a comma-separated alpha,red,green,blue string, keeping four seek bars,
 * four text fields and a preview swatch in step. onCreate parses the string into the bars and
 * fields, then registers this dialog as the listener for all of them. Moving a bar writes its
 * value into the matching field and repaints the preview from all four bars. Any focus change in a
 * field, including the one caused by pressing Done, normalizes every field and pushes it back into
 * its bar. OK commits the fields once more and reports the bar values to the ColorChangeListener.
 */
package modbus.tesla.scada.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import modbus.tesla.scada.R;
import modbus.tesla.util.UiEffects;

public final class ColorDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, SeekBar.OnSeekBarChangeListener
{
	private final String tag = "ColorSettings:";
	
	private ColorChangeListener listener;
	
	SeekBar redBar;
	EditText redText;
	SeekBar greenBar;
	EditText greenText;
	SeekBar blueBar;
	EditText blueText;
	SeekBar alphaBar;
	EditText alphaText;
	Button okButton;
	Button cancelButton;
	ImageView preview;
	
	/**
	 * Decimal channels separated by commas with alpha first, for example "255,200,200,200";
	 * onCreate needs at least four parts, each a number.
	 */
	String colorValue;
	
	public ColorDialog(Context context, ColorChangeListener listener, String colorValue)
	{
		super(context);
		this.listener = listener;
		this.colorValue = colorValue;
	}

	@Override
	public final void onClick(View view)
	{
		UiEffects.playButtonPress();
		
		switch (view.getId()) 
		{
			case R.id.ok:
				// Commits any value still being typed into the bars before they are read. For
				// example, "300" typed into the red field becomes "255", and the red bar moves to
				// 255.
				onFocusChange(view, false);
				listener.onColorChanged(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
				dismiss();
			case R.id.cancel:
				dismiss();
		}
		
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) 
	{
		Log.v("TeslaModbusSCADA", tag + "onCreate");
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.color_layout);
		setTitle(R.string.color_settings_title);
		
		redBar = (SeekBar) findViewById(R.id.red_bar);
		redText = (EditText) findViewById(R.id.red_text);
		greenBar = (SeekBar) findViewById(R.id.green_bar);
		greenText = (EditText) findViewById(R.id.green_text);
		blueBar = (SeekBar) findViewById(R.id.blue_bar);
		blueText = (EditText) findViewById(R.id.blue_text);
		alphaBar = (SeekBar) findViewById(R.id.alpha_bar);
		alphaText = (EditText) findViewById(R.id.alpha_text);
		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancel);
		preview = (ImageView) findViewById(R.id.color_preview);
		
		// Index 0 is alpha and indexes 1 to 3 are red, green and blue, matching the order in which
		// the owning settings forms build the string.
		String colorString[] = colorValue.split(",");
		
		int alpha = Integer.parseInt(colorString[0]);
		int red = Integer.parseInt(colorString[1]);
		int green = Integer.parseInt(colorString[2]);
		int blue = Integer.parseInt(colorString[3]);
		
		preview.setBackgroundColor(Color.argb(alpha, red, green, blue));
		
		redBar.setProgress(red);
		greenBar.setProgress(green);
		blueBar.setProgress(blue);
		alphaBar.setProgress(alpha);
		
		redText.setText(colorString[1]);
		greenText.setText(colorString[2]);
		blueText.setText(colorString[3]);
		alphaText.setText(colorString[0]);
		
		// The listeners are attached only after the initial setProgress calls, so loading the
		// starting values does not echo back through onProgressChanged; the fields were already
		// filled from the raw strings.
		redBar.setOnSeekBarChangeListener(this);
		greenBar.setOnSeekBarChangeListener(this);
		blueBar.setOnSeekBarChangeListener(this);
		alphaBar.setOnSeekBarChangeListener(this);
		
		redText.setOnFocusChangeListener(this);
		redText.setOnEditorActionListener(this);
		greenText.setOnFocusChangeListener(this);
		greenText.setOnEditorActionListener(this);
		blueText.setOnFocusChangeListener(this);
		blueText.setOnEditorActionListener(this);
		alphaText.setOnFocusChangeListener(this);
		alphaText.setOnEditorActionListener(this);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// With the dialog not cancelable, the back key does not close it; only the OK and Cancel
		// buttons do.
		this.setCancelable(false);
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Clear the focus of all text fields when the done button is hit
		if (actionId == EditorInfo.IME_ACTION_DONE) {

			redText.clearFocus();
			greenText.clearFocus();
			blueText.clearFocus();
			alphaText.clearFocus();

		}
		// Returning false leaves the action unconsumed, so the editor's default handling for it
		// still runs.
		return false;
	}

	/**
	 * Both arguments are ignored, and all four fields are normalized on every call. An empty field
	 * becomes "0", and a value above 255 becomes "255". Each bar is then set from its field. When
	 * that value differs from the bar's current progress, onProgressChanged runs and repaints the
	 * preview.
	 */
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// Set default values and limit input values to certain numbers
		
		if (redText.getText().toString().equals(""))
			redText.setText("0");
		
		if (Integer.parseInt(redText.getText().toString()) > 255)
		{
			redText.setText("255");
		}
		
		redBar.setProgress(Integer.parseInt(redText.getText().toString()));
		
		if (greenText.getText().toString().equals(""))
			greenText.setText("0");
		
		if (Integer.parseInt(greenText.getText().toString()) > 255)
		{
			greenText.setText("255");
		}
		
		greenBar.setProgress(Integer.parseInt(greenText.getText().toString()));
		
		if (blueText.getText().toString().equals(""))
			blueText.setText("0");
		
		if (Integer.parseInt(blueText.getText().toString()) > 255)
		{
			blueText.setText("255");
		}
		
		blueBar.setProgress(Integer.parseInt(blueText.getText().toString()));
		
		if (alphaText.getText().toString().equals(""))
			alphaText.setText("0");
		
		if (Integer.parseInt(alphaText.getText().toString()) > 255)
		{
			alphaText.setText("255");
		}
		
		alphaBar.setProgress(Integer.parseInt(alphaText.getText().toString()));
		
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Change the background color and text when the seekbar is changed
		switch (seekBar.getId())
		{
			case R.id.red_bar:
				redText.setText(Integer.toString(progress));
				break;
			case R.id.green_bar:
				greenText.setText(Integer.toString(progress));
				break;
			case R.id.blue_bar:
				blueText.setText(Integer.toString(progress));
				break;
			case R.id.alpha_bar:
				alphaText.setText(Integer.toString(progress));
				break;
		}
		
		// The preview is rebuilt from all four bars rather than only the moved one, so it always
		// shows the combined color.
		preview.setBackgroundColor(Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress()));
		
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}

	
}
