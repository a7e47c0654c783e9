package modbus.tesla.util;

import android.graphics.Color;

public final class ColorUtils {
	
	private static int alpha;
	private static int red;
	private static int green;
	private static int blue;
	
	/**
	 * Return darker or lighter color from color with relative factor
	 * value.
	 */
	public static int scaleBrightness(int color, float factor) {
    // Alpha is kept. Each channel is truncated after scaling, e.g. 200 * 0.7 = 140 and 255 * 0.9 =
    // 229.5 becomes 229.
    int r = Math.min(255, (int) (Color.red(color) * factor));
    int g = Math.min(255, (int) (Color.green(color) * factor));
    int b = Math.min(255, (int) (Color.blue(color) * factor));
    return Color.argb(Color.alpha(color), r, g, b);
	}
	
	/**
	 * Return argb color created from string 
	 * comma separated value.
	 */
	public static int parseArgb(String str) {
		// Expects "alpha,red,green,blue" as plain integers without spaces. Fewer than four parts
		// throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException.
		String[] arr = str.split(",");
		
		alpha = Integer.parseInt(arr[0]);
		red = Integer.parseInt(arr[1]);
		green = Integer.parseInt(arr[2]);
		blue = Integer.parseInt(arr[3]);
		
		return Color.argb(alpha, red, green, blue);
	}
	

}
