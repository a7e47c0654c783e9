/*
 * Shows a voice-input button for a tag and writes spoken numbers to it. applyLayout reads size,
 * colours and label from the layout row into fields and draws the idle button. updateView reuses
 * those fields to redraw the button with the scaled tag value, so it relies on applyLayout having
 * run first. A tap creates one SpeechRecognizer on first use and starts listening. onResults
 * writes the first numeric candidate to the tag, and release destroys the recogniser if a tap ever
 * created one.
 */
package modbus.tesla.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import modbus.tesla.client.TagManager;
import modbus.tesla.util.ColorUtils;
import modbus.tesla.util.UiEffects;

/**
 * Voice input: a button with a microphone and the scaled tag value. A tap starts the system
 * speech recogniser; the first recognised text that is a number is written to the tag, unscaled
 * like an edit value.
 */
public final class TableObjectView extends TagScaledObjectView
	implements View.OnClickListener, RecognitionListener
{
	private final String logPrefix = "TableObjectView:";
	private int width, height, backgroundColor, color;
	private String label;
	private SpeechRecognizer recognizer;

	public TableObjectView(Context context)
	{
		view = new ImageView(context);
	}

	/**
	 * Rounded button in the background colour with a microphone in its left quarter and the text
	 * in the remaining part.
	 */
	public static Bitmap createVoiceInputBitmap(int width, int height, int backgroundColor, int color, String text)
	{
		// Bitmap.createBitmap rejects zero or negative sizes.
		width = (width > 0) ? width : 1;
		height = (height > 0) ? height : 1;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// paint is static and shared by every drawing, so leftover shadow and shader state is
		// reset before use.
		paint.clearShadowLayer();
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new LinearGradient(0, 0, 0, height, backgroundColor, ColorUtils.scaleBrightness(backgroundColor, 0.6f), Shader.TileMode.CLAMP));
		canvas.drawRoundRect(rectOf(0, 0, width, height), height / 10, height / 10, paint);
		// The gradient shader is removed here because, while set, it would override the plain
		// colour used for the microphone and text.
		paint.setShader(null);

		// Microphone: a capsule on a stand, centred in the left quarter.
		paint.setColor(color);
		// The integer divisions run before conversion to float; with width 200 this gives mx = 25,
		// and the capsule spans 17 to 33 because 200 / 24 is 8.
		float mx = width / 8;
		canvas.drawRoundRect(rectOf(mx - width / 24, height / 5, mx + width / 24, height / 2), width / 24, width / 24, paint);
		paint.setStyle(Paint.Style.STROKE);
		// height / 30 is 0 for heights below 30, so the stroke is kept at least one pixel wide.
		paint.setStrokeWidth(Math.max(1, height / 30));
		// The sweep goes from 0 to 180 degrees, clockwise from the right, so it draws the lower
		// half: a cradle under the capsule.
		canvas.drawArc(rectOf(mx - width / 16, height / 4, mx + width / 16, height * 3 / 5), 0, 180, false, paint);
		canvas.drawLine(mx, height * 3 / 5, mx, height * 3 / 4, paint);
		canvas.drawLine(mx - width / 24, height * 3 / 4, mx + width / 24, height * 3 / 4, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(height / 3);
		paint.getTextBounds(text, 0, text.length(), tempRect);
		// The text is centred in the right three quarters; with width 200 and a 60-pixel-wide text
		// it starts at x = 50 + 45 = 95.
		canvas.drawText(text, width / 4 + (width * 3 / 4 - tempRect.width()) / 2, height / 2 + tempRect.height() / 2, paint);
		return bitmap;
	}

	@Override
	public void applyLayout(Cursor cursor, float xRatio, float yRatio)
	{
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(cursor, xRatio, yRatio);
		// The stored size is scaled by the screen ratios and truncated, and updateView later
		// reuses it.
		width = (int) (cursor.getInt(cursor.getColumnIndex("width")) * xRatio);
		height = (int) (cursor.getInt(cursor.getColumnIndex("height")) * yRatio);
		backgroundColor = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("backgroundcolor")));
		color = ColorUtils.parseArgb(cursor.getString(cursor.getColumnIndex("color")));
		label = cursor.getString(cursor.getColumnIndex("display"));
		if (label == null)
			label = "";
		((ImageView) view).setImageBitmap(createVoiceInputBitmap(width, height, backgroundColor, color, label));
	}

	@Override
	public void setFunctions()
	{
		Log.v("TeslaModbusSCADA", logPrefix + "SetFunctions");
		view.setOnClickListener(this);
	}

	@Override
	public void updateView()
	{
		Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
		// The bitmap is rebuilt on every update with the label and the scaled value; a null value
		// keeps the previous image.
		super.updateView();
		if (tag != null && tag.getValue() != null)
		{
			((ImageView) view).setImageBitmap(createVoiceInputBitmap(width, height, backgroundColor, color, label + " " + formatScaled(tag.getValue())));
		}
	}

	@Override
	public void onClick(View v)
	{
		Log.v("TeslaModbusSCADA", logPrefix + "onClick");
		// With no tag bound a tap does nothing.
		if (tag != null)
		{
			if (UiEffects.scaleAnim != null)
				view.startAnimation(UiEffects.scaleAnim);
			UiEffects.playButtonPress();
			// One recogniser is made lazily and reused for later taps, with this view receiving
			// its callbacks.
			if (recognizer == null)
			{
				recognizer = SpeechRecognizer.createSpeechRecognizer(appContext);
				recognizer.setRecognitionListener(this);
			}
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			recognizer.startListening(intent);
		}
	}

	@Override
	public void onResults(Bundle results)
	{
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (texts == null || tag == null)
			return;
		// The recogniser's candidates come best first; a spoken decimal comma counts as a point.
		for (String text : texts)
		{
			String number = text.trim().replace(',', '.');
			try
			{
				// This parse only checks that the text is a number; the string itself is passed
				// on, so " 12,5 " is sent as "12.5".
				Double.parseDouble(number);
			}
			catch (NumberFormatException e)
			{
				Log.e("TeslaModbusSCADA", logPrefix + e.toString());
				continue;
			}
			// Shown values are scaled, so the spoken value is converted back before writing.
			TagManager.writeValue(tag, formatUnscaled(number));
			// Only the best parsable candidate is written; if none parse, the tag is left
			// unchanged.
			return;
		}
	}

	@Override
	public void onError(int error)
	{
		// Errors are only logged; no value is written.
		Log.e("TeslaModbusSCADA", logPrefix + "speech recognition error " + error);
	}

	@Override
	public void release()
	{
		// A recogniser exists only if the view was tapped at least once.
		if (recognizer != null)
			recognizer.destroy();
	}

	/**
	 * The remaining listener callbacks are required by RecognitionListener and do nothing here.
	 */
	@Override
	public void onReadyForSpeech(Bundle params) { }

	@Override
	public void onBeginningOfSpeech() { }

	@Override
	public void onRmsChanged(float rmsdB) { }

	@Override
	public void onBufferReceived(byte[] buffer) { }

	@Override
	public void onEndOfSpeech() { }

	@Override
	public void onPartialResults(Bundle partialResults) { }

	@Override
	public void onEvent(int eventType, Bundle params) { }
}
