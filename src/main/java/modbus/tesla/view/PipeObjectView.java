/*
 * Builds and shows a pipe graphic whose look follows a tag's value. applyLayout reads size, two
 * colours, a shape code and a quarter-turn count from a layout cursor row. It calls
 * createPipeBitmap once per colour and shows the off-colour bitmap. updateView later swaps between
 * the two bitmaps by the tag's text, and release recycles them. Drawing goes through the static
 * paint and pathBuffer. At the start of each shape, createPipeBitmap sets colour and style on the
 * paint and clears its shadow layer.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint.Style;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.Log;
import android.widget.ImageView;
import modbus.tesla.util.ColorUtils;

/**
 * Keeps an ImageView in the inherited view field and two prebuilt bitmaps, one per tag state, so a
 * state change only swaps images and never redraws.
 */
public final class PipeObjectView extends TagObjectView {
	/**
	 * Prepended to every log message from this class under the shared log tag.
	 */
	private final String logPrefix = "PipeObjectView:";
	/**
	 * Shown when the tag reads "true"; drawn in the row's color and set only by applyLayout.
	 */
	private Bitmap trueBitmap;
	/**
	 * Shown for "false" and straight after layout; drawn in the row's backgroundcolor.
	 */
	private Bitmap falseBitmap;
	/**
	 * Only creates the ImageView, which stays empty until applyLayout gives it a bitmap.
	 */
	public PipeObjectView(Context context) {
		super();
		view = new ImageView(context);
	}
	// level selects the pipe shape (0-4 straight/elbow/tee/cross pieces, 5 a bend); direction is the rotation in quarter turns
	public static Bitmap createPipeBitmap(int color, int x, int y, int level, int direction) {
		// Non-positive sizes become 1 because Bitmap.createBitmap rejects a zero or negative width
		// or height.
		x = x>0?x:1;
		y = y>0?y:1;
		Bitmap bitmap;
		// Shapes 0 to 4 are drawn lying horizontally in an x by y canvas. The bend (5) uses a
		// square of side x, so y plays no part in its size.
		if (level < 5) {
			bitmap = Bitmap.createBitmap(x,y, Config.ARGB_8888);
		}
		else {
			bitmap = Bitmap.createBitmap(x,x, Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(bitmap);
		// Each case draws the shape unrotated, and direction only decides which way each gradient
		// runs. Reversing a gradient for a 180-degree turn puts its lit edge back on the same
		// screen side. Levels outside 0 to 5 match no case and give a transparent bitmap.
		switch (level) {
		case 0:
			paint.clearShadowLayer();
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			// Straight pipe in a band from 3y/10 to 7y/10. For direction 0 the colour brightens to
			// white over the first 15% of the band, then fades to half brightness. Direction 2
			// runs the same stops bottom to top, which the later half turn puts back on top.
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y*3/10,0,y*7/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f), 
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y*7/10,0,y*3/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				// Quarter turns use symmetric shading instead: 75% brightness at both edges and
				// white on the centre line.
				paint.setShader(new LinearGradient(
						0,y*3/10,0,y*7/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			// Example: y = 40 gives a band from 12 to 28 across the full width.
			canvas.drawRect(0, y*3/10, x, y*7/10, paint);
			break;
		// Pipe end: a flange on the left edge, then a pipe body that stops at the centre x/2.
		case 1:
			paint.clearShadowLayer();
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y*2/10,0,y*8/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y*8/10,0,y*2/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						0,y*2/10,0,y*8/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			// Flange body: the left tenth of the width, from y/5 to 4y/5, taller than the pipe
			// band.
			canvas.drawRect(0, y/5, x/10, y*4/5, paint);
			// Flange rims use a plain two-colour gradient, reversed between directions 0 and 2
			// like the body shading.
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y*8/10,0,y*2/10,
						color, Color.WHITE, 
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y*2/10,0,y*8/10,
						color, Color.WHITE,
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						0,y*2/10,0,y*8/10,
						intsOf(color, Color.WHITE, Color.WHITE, color),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			// Two thin strips at the flange edges are repainted with the rim gradient. For x = 100
			// they span 0 to 2 and 8 to 10, so 2 to 8 keeps the flange shading.
			canvas.drawRect(0, y/5, x/50, y*4/5, paint);
			canvas.drawRect(x*4/50, y/5, x/10, y*4/5, paint);
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y*3/10,0,y*7/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y*7/10,0,y*3/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						0,y*3/10,0,y*7/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			// Pipe body from the flange edge x/10 to the centre, in the same band as the straight
			// pipe.
			canvas.drawRect(x/10, y*3/10, x/2, y*7/10, paint);
			break;
		// Elbow: a flange on the left edge covering the lower part from 2y/5 down, and one along
		// the top edge covering the right part from 2x/5. Two polygons meeting on the diagonal
		// from (x/2, y/2) to (9x/10, 9y/10) join them.
		case 2:
			paint.clearShadowLayer();
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y*4/10,0,y,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y,0,y*4/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						0,y*4/10,0,y,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			canvas.drawRect(0, y*2/5, x/10, y, paint);
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y,0,y*4/10,
						color, Color.WHITE,
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y*4/10,0,y,
						color, Color.WHITE,
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						0,y*4/10,0,y,
						intsOf(color, Color.WHITE, Color.WHITE, color),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			canvas.drawRect(0, y*2/5, x/50, y, paint);				
			canvas.drawRect(x*4/50, y*2/5, x/10, y, paint);
			
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y*5/10,0,y*9/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y*9/10,0,y*5/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						0,y*5/10,0,y*9/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			// Horizontal arm from y/2 to 9y/10. Its top edge reaches x/2 and its bottom edge
			// 9x/10, so its end is cut along the diagonal.
			pathBuffer.reset();
			pathBuffer.moveTo(x/10, y/2);
			pathBuffer.lineTo(x/2, y/2);
			pathBuffer.lineTo(x*9/10, y*9/10);
			pathBuffer.lineTo(x/10, y*9/10);
			pathBuffer.lineTo(x/10, y/2);
			canvas.drawPath(pathBuffer, paint);
			
			// The vertical arm's gradients run along x, so the roles swap. Directions 0 and 2 take
			// the symmetric shading, while 1 and 3 take the one-sided shading, reversed for 3.
			if (direction == 0 || direction == 2) {
				paint.setShader(new LinearGradient(
						x*4/10,0,x,0,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),		
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 1) {
				paint.setShader(new LinearGradient(
						x*4/10,0,x,0,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),		
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						x,0,x*4/10,0,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),		
						Shader.TileMode.CLAMP)
						);
			}
			
			// Top flange from 2x/5 to the right edge, y/10 deep.
			canvas.drawRect(x*2/5, 0, x, y/10, paint);
			
			if (direction == 1) {
				paint.setShader(new LinearGradient(
						x,0,x*4/10,0,
						color, Color.WHITE,		
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 3) {
				paint.setShader(new LinearGradient(
						x*4/10,0,x,0,
						color, Color.WHITE,		
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						x*4/10,0,x,0,
						intsOf(color, Color.WHITE, Color.WHITE, color),
						floatsOf(0.0f,0.50f,0.50f,1.0f),		
						Shader.TileMode.CLAMP)
						);
			}
			// Rim strips along the top flange, like the left flange's with the axes swapped; for y
			// = 100 they span 0 to 2 and 8 to 10.
			canvas.drawRect(x*2/5, 0, x, y/50, paint);				
			canvas.drawRect(x*2/5, y*4/50, x, y/10, paint);
			
			if (direction == 1) {
				paint.setShader(new LinearGradient(
						x/2,0,x*9/10,0,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 3) {
				paint.setShader(new LinearGradient(
						x*9/10,0,x/2,0,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						x/2,0,x*9/10,0,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			
			// Vertical arm from the top flange at y/10 down to the same diagonal, covering x/2 to
			// 9x/10, so the two arms fill a mitred corner.
			pathBuffer.reset();
			pathBuffer.moveTo(x/2, y/10);
			pathBuffer.lineTo(x/2, y/2);
			pathBuffer.lineTo(x*9/10, y*9/10);
			pathBuffer.lineTo(x*9/10, y/10);
			pathBuffer.lineTo(x/2, y/10);
			canvas.drawPath(pathBuffer, paint);
			break;
		// Tee: flanges on the left and right edges and a centred one on top. The run spans the
		// full width, and a branch from the top meets it at the centre.
		case 3:
			paint.clearShadowLayer();
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y*2/10,0,y*8/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y*8/10,0,y*2/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						0,y*2/10,0,y*8/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			// Left and right flange bodies, each a tenth of the width.
			canvas.drawRect(0, y*1/5, x/10, y*4/5, paint);
			canvas.drawRect(x*9/10, y*1/5, x, y*4/5, paint);
			
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y*4/5,0,y/5,
						color, Color.WHITE,
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y/5,0,y*4/5,
						color, Color.WHITE,
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						0,y/5,0,y*4/5,
						intsOf(color, Color.WHITE, Color.WHITE, color),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			// Rim strips at both edges of each side flange; for x = 100 they span 0-2, 8-10, 90-92
			// and 98-100.
			canvas.drawRect(0, y/5, x/50, y*4/5, paint);
			canvas.drawRect(x*4/50, y/5, x/10, y*4/5, paint);
			canvas.drawRect(x*9/10, y/5, x*46/50, y*4/5, paint);
			canvas.drawRect(x*49/50, y/5, x, y*4/5, paint);
			
			if (direction ==0 ) {
				paint.setShader(new LinearGradient(
						0,y*3/10,0,y*7/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new LinearGradient(
						0,y*7/10,0,y*3/10,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						0,y*3/10,0,y*7/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			// Run polygon whose top edge dips from (3x/10, 3y/10) to the centre point (x/2, y/2)
			// and back up, leaving a V-shaped notch for the branch.
			pathBuffer.reset();
			pathBuffer.moveTo(x/10, y*3/10);
			pathBuffer.lineTo(x*3/10, y*3/10);
			pathBuffer.lineTo(x*5/10, y*5/10);
			pathBuffer.lineTo(x*7/10, y*3/10);
			pathBuffer.lineTo(x*9/10, y*3/10);
			pathBuffer.lineTo(x*9/10, y*7/10);
			pathBuffer.lineTo(x*1/10, y*7/10);
			pathBuffer.lineTo(x/10, y*3/10);
			canvas.drawPath(pathBuffer, paint);
			
			if (direction == 0 || direction == 2) {
				paint.setShader(new LinearGradient(
						x*2/10,0,x*8/10,0,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 1) {
				paint.setShader(new LinearGradient(
						x*2/10,0,x*8/10,0,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						x*8/10,0,x*2/10,0,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			// Top flange from x/5 to 4x/5, y/10 deep.
			canvas.drawRect(x/5, 0, x*4/5, y/10, paint);
			
			if (direction == 1) {
				paint.setShader(new LinearGradient(
						x*8/10,0,x*2/10,0,
						color, Color.WHITE,
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 3) {
				paint.setShader(new LinearGradient(
						x*2/10,0,x*8/10,0,
						color, Color.WHITE,
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						x*2/10,0,x*8/10,0,
						intsOf(color, Color.WHITE, Color.WHITE, color),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			canvas.drawRect(x/5, 0, x*4/5, y/50, paint);				
			canvas.drawRect(x/5, y*4/50, x*4/5, y/10, paint);
			
			if (direction == 1) {
				paint.setShader(new LinearGradient(
						x*3/10,0,x*7/10,0,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 3) {
				paint.setShader(new LinearGradient(
						x*7/10,0,x*3/10,0,
						intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.0f,0.15f,0.15f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else {
				paint.setShader(new LinearGradient(
						x*3/10,0,x*7/10,0,
						intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
						floatsOf(0.0f,0.50f,0.50f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			
			// Branch polygon from the top flange down to a point at the centre, filling the run's
			// notch exactly.
			pathBuffer.reset();
			pathBuffer.moveTo(x*3/10, y/10);
			pathBuffer.lineTo(x*3/10, y*3/10);
			pathBuffer.lineTo(x*5/10, y*5/10);
			pathBuffer.lineTo(x*7/10, y*3/10);
			pathBuffer.lineTo(x*7/10, y/10);
			pathBuffer.lineTo(x*3/10, y/10);
			canvas.drawPath(pathBuffer, paint);
			break;
		// Cross: four flanges and four arms. Direction is never checked for shading here, so every
		// direction gets the same gradients and only the final rotation differs.
		case 4:
			paint.clearShadowLayer();
			paint.setColor(color);
			paint.setStyle(Style.FILL);
			paint.setShader(new LinearGradient(
					0,y*2/10,0,y*8/10,
					intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
					floatsOf(0.0f,0.15f,0.15f,1.0f),
					Shader.TileMode.CLAMP)
					);
			canvas.drawRect(0, y*1/5, x/10, y*4/5, paint);
			canvas.drawRect(x*9/10, y*1/5, x, y*4/5, paint);
			
			paint.setShader(new LinearGradient(
					0,y*4/5,0,y/5,
					color, Color.WHITE,
					Shader.TileMode.CLAMP)
					);		
			canvas.drawRect(0, y/5, x/50, y*4/5, paint);
			canvas.drawRect(x*4/50, y/5, x/10, y*4/5, paint);
			canvas.drawRect(x*9/10, y/5, x*46/50, y*4/5, paint);
			canvas.drawRect(x*49/50, y/5, x, y*4/5, paint);
			
			paint.setShader(new LinearGradient(
					0,y*3/10,0,y*7/10,
					intsOf(color, Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
					floatsOf(0.0f,0.15f,0.15f,1.0f),
					Shader.TileMode.CLAMP)
					);
			pathBuffer.reset();
			pathBuffer.moveTo(x/10, y*3/10);
			pathBuffer.lineTo(x*3/10, y*3/10);
			// The notch dips only to 9y/20, short of the centre, leaving room for the lower branch
			// whose tip sits at 11y/20.
			pathBuffer.lineTo(x*5/10, y*9/20);
			pathBuffer.lineTo(x*7/10, y*3/10);
			pathBuffer.lineTo(x*9/10, y*3/10);
			pathBuffer.lineTo(x*9/10, y*7/10);
			pathBuffer.lineTo(x*1/10, y*7/10);
			pathBuffer.lineTo(x/10, y*3/10);
			canvas.drawPath(pathBuffer, paint);
		
			paint.setShader(new LinearGradient(
					x*2/10,0,x*8/10,0,
					intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
					floatsOf(0.0f,0.50f,0.50f,1.0f),
					Shader.TileMode.CLAMP)
					);
			canvas.drawRect(x/5, 0, x*4/5, y/10, paint);
			// Top and bottom flanges share one gradient along x.
			canvas.drawRect(x/5, y*9/10, x*4/5, y, paint);

			paint.setShader(new LinearGradient(
					x*2/10,0,x*8/10,0,
					intsOf(color, Color.WHITE, Color.WHITE, color),
					floatsOf(0.0f,0.50f,0.50f,1.0f),
					Shader.TileMode.CLAMP)
					);
			canvas.drawRect(x/5, 0, x*4/5, y/50, paint);				
			canvas.drawRect(x/5, y*4/50, x*4/5, y/10, paint);
			canvas.drawRect(x/5, y*9/10, x*4/5, y*46/50, paint);
			canvas.drawRect(x/5, y*49/50, x*4/5, y, paint);
			
			paint.setShader(new LinearGradient(
					x*3/10,0,x*7/10,0,
					intsOf(ColorUtils.scaleBrightness(color, 0.75f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.75f)),
					floatsOf(0.0f,0.50f,0.50f,1.0f),
					Shader.TileMode.CLAMP)
					);
			pathBuffer.reset();
			pathBuffer.moveTo(x*3/10, y/10);
			pathBuffer.lineTo(x*3/10, y*3/10);
			pathBuffer.lineTo(x*5/10, y*9/20);
			pathBuffer.lineTo(x*7/10, y*3/10);
			pathBuffer.lineTo(x*7/10, y/10);
			pathBuffer.lineTo(x*3/10, y/10);
			canvas.drawPath(pathBuffer, paint);
			
			// Lower branch, mirroring the upper one: from the bottom flange at 9y/10 up to a tip
			// at 11y/20.
			pathBuffer.reset();
			pathBuffer.moveTo(x*3/10, y*9/10);
			pathBuffer.lineTo(x*3/10, y*7/10);
			pathBuffer.lineTo(x*5/10, y*11/20);
			pathBuffer.lineTo(x*7/10, y*7/10);
			pathBuffer.lineTo(x*7/10, y*9/10);
			pathBuffer.lineTo(x*3/10, y*9/10);
			canvas.drawPath(pathBuffer, paint);
			break;
		// Bend: a quarter ring around the top-left corner between radius 0.6x and x, in an x by x
		// square, with a half-brightness base colour.
		case 5:
			paint.clearShadowLayer();
			paint.setColor(ColorUtils.scaleBrightness(color, 0.5f));
			paint.setStyle(Style.FILL);
			if (direction == 0) {
				// Radial shading centred x/10 off the corner with radius 1.1x. For x = 100 and
				// direction 0, the white stop lies 77 from a centre at (0, -10), between the
				// ring's radii 60 and 100. Directions 2 and 3 move the centre the other way and
				// use different stops.
				paint.setShader(new RadialGradient(
						0,-x/10, x+x/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.5f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.55f,0.70f,0.70f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 1) {
				paint.setShader(new RadialGradient(
						-x/10,0, x+x/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.5f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.55f,0.70f,0.70f,1.0f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 2) {
				paint.setShader(new RadialGradient(
						0,x/10, x+x/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.5f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.45f,0.72f,0.72f,0.95f),
						Shader.TileMode.CLAMP)
						);
			}
			else if (direction == 3) {
				paint.setShader(new RadialGradient(
						x/10,0, x+x/10,
						intsOf(ColorUtils.scaleBrightness(color, 0.5f), Color.WHITE, Color.WHITE, ColorUtils.scaleBrightness(color, 0.5f)),
						floatsOf(0.45f,0.72f,0.72f,0.95f),
						Shader.TileMode.CLAMP)
						);
			}
			// Outline: an outer arc from (x, 0) to (0, x), in to (0, 0.6x), an inner arc back to
			// (0.6x, 0), then a line back to (x, 0).
			pathBuffer.reset();
			pathBuffer.moveTo(x, 0.0f);
			pathBuffer.addArc(
					rectOf(-x, -x, x, x), 
					0, 90.0f);
			pathBuffer.lineTo(0.0f, x*6/10);
			pathBuffer.addArc(
					rectOf(-x*6/10, -x*6/10, x*6/10, x*6/10), 
					90.0f, -90.0f);
			pathBuffer.lineTo(x, 0.0f);
			canvas.drawPath(pathBuffer, paint);
			break;
		}
		// Target for the rotated result. For quarter turns of shapes 0 to 4, width and height are
		// swapped; the bend stays square.
		Bitmap newBitmap;
		if (level < 5) {
			if (direction == 1 || direction == 3) {
			newBitmap = Bitmap.createBitmap(y,x, Config.ARGB_8888);}
			else {newBitmap = Bitmap.createBitmap(x,y, Config.ARGB_8888);}
		}
		else {
			newBitmap = Bitmap.createBitmap(x,x, Config.ARGB_8888);
		}
		Canvas newCanvas = new Canvas(newBitmap);
		Matrix matrix = new Matrix();
		if (level < 5) {
			if (direction == 1 || direction == 3) {
				// The rotation turns about the source centre (x/2, y/2), and this shift then moves
				// that centre to the target centre (y/2, x/2). Example: x = 100, y = 40, direction
				// 1 gives a shift of (-30, 30). That maps corner (0, 0) to (40, 0) and corner
				// (100, 40) to (0, 100), filling the 40 by 100 target.
				matrix.setTranslate(y/2-x/2,x/2-y/2);
			}
			// Directions 0 and 2 keep the size, so they need no shift; direction * 90 gives 0, 90,
			// 180 or 270 degrees.
			matrix.preRotate(direction * 90,
					x / 2, 
					y / 2);
		}
		else {
			// The bend is square, so rotating about its centre keeps it inside the same x by x
			// bitmap.
			matrix.preRotate(direction * 90,
					x / 2, 
					x / 2);
			
		}
		// Only the rotated copy is returned to the caller.
		newCanvas.drawBitmap(bitmap, matrix, null);
		return newBitmap;
	}
	/**
	 * Reads the cursor's current row after the superclass has applied its own columns; width and
	 * height are scaled by dx and dy to pixels.
	 */
	@Override
	public final void applyLayout(Cursor c, float dx, float dy) {
		Log.v("TeslaModbusSCADA", logPrefix + "CreateView");
		super.applyLayout(c, dx, dy);
		int x = (int) (dx * (c.getInt(c.getColumnIndex("width"))));
		int y = (int) (dy * (c.getInt(c.getColumnIndex("height"))));
		int color = ColorUtils
				.parseArgb(c.getString(c.getColumnIndex("color")));
		int backgroundColor = ColorUtils
				.parseArgb(c.getString(c.getColumnIndex("backgroundcolor")));
		// shuzi is passed as the shape level and zhizhen as the quarter-turn count. shuzi stays 0,
		// the straight pipe, when display is not an integer, and the error is only logged.
		int shuzi = 0;
		int zhizhen = 0;
		try {
			shuzi = Integer.parseInt(c.getString(c.getColumnIndex("display")));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", logPrefix + e.toString());
		}
		try {
			zhizhen = c.getInt(c.getColumnIndex("size"));
		} catch (NumberFormatException e) {
			Log.e("TeslaModbusSCADA", logPrefix + e.toString());
		}
		// Directions 0 and 2 draw at the laid-out size. For 1 and 3, width and height are passed
		// swapped, because createPipeBitmap swaps them back when it rotates. For example, width
		// 100, height 40 and direction 1 draw a 40 by 100 source that ends up 100 by 40. The
		// bend's square side is therefore the width for 0 and 2 and the height for 1 and 3.
		if (zhizhen == 0 || zhizhen == 2) {
			trueBitmap = createPipeBitmap(color, x, y, shuzi, zhizhen);
			falseBitmap = createPipeBitmap(backgroundColor, x, y, shuzi, zhizhen);
		}
		else {
			trueBitmap = createPipeBitmap(color, y, x, shuzi, zhizhen);
			falseBitmap = createPipeBitmap(backgroundColor, y, x, shuzi, zhizhen);
		}
		((ImageView) view).setImageBitmap(falseBitmap);
	}

	/**
	 * Frees both bitmaps' pixels, which must not be shown afterwards; it expects applyLayout to
	 * have run, since only that sets the fields.
	 */
	@Override
	public final void release() {
		trueBitmap.recycle();
		falseBitmap.recycle();
	}

	/**
	 * Only the exact strings "true" and "false" pick a bitmap and restore full opacity. Any other
	 * value keeps the current image but drops alpha to 127, about half. Nothing changes while no
	 * tag is bound.
	 */
	@Override
	public final void updateView() {
		Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
		super.updateView();
		if (tag != null) {
			ImageView image = (ImageView) view;
			String value = tag.getValue();
			if (value.equals("true")) {
				image.setImageBitmap(trueBitmap);
				applyAlpha(image, 255);
			}
			else if (value.equals("false")) {
				image.setImageBitmap(falseBitmap);
				applyAlpha(image, 255);
			}
			else {
				applyAlpha(image, 127);
			}
		}
	}
}
