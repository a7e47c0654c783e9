/*
 * Holds the button sounds and view animations in static fields, filled by loadEffects from raw and
 * anim resources. Each play method starts its player only when AppPreferences.isSoundOff is false
 * and the player exists, so calls before loadEffects do nothing. The animations are public for
 * callers to start on their views.
 */
package modbus.tesla.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import modbus.tesla.scada.AppPreferences;
import modbus.tesla.scada.R;

public final class UiEffects {

	/**
	 * Null until loadEffects; MediaPlayer.create returns null when a player cannot be created,
	 * which the play methods check.
	 */
	private static MediaPlayer buttEff;
	private static MediaPlayer buttTapEff;
	private static MediaPlayer buttSoft;
	private static MediaPlayer buttSharp;
	private static MediaPlayer buttonHigh;
	private static MediaPlayer buttonLow;
	private static MediaPlayer playEff;
	private static MediaPlayer ejectEff;
	/**
	 * One shared Animation instance each, used by every caller.
	 */
	public static Animation scaleAnim;
	public static Animation scaleDownAnim;
	public static Animation alphaAnim;
	public static Animation alphaRepeatAnim;
	public static Animation rotateAnim;
	
	
	public static void playButtonPress() {
		if (!AppPreferences.isSoundOff() && buttEff != null) {
			try {
				// start throws IllegalStateException when the player is in a state that forbids
				// it; it is logged so the press goes on without sound.
				buttEff.start();
			} catch (IllegalStateException e) {
				Log.e("TeslaModbusSCADA", e.toString());
			}
		}
	}
	
	/**
	 * Must run before any sound plays or an animation field is read; each call replaces every
	 * player and animation.
	 */
	public static void loadEffects(Context ctx) {
		buttEff = MediaPlayer.create(ctx, R.raw.button30);
		buttTapEff = MediaPlayer.create(ctx, R.raw.button29);
		buttSoft = MediaPlayer.create(ctx, R.raw.button28);
		buttSharp = MediaPlayer.create(ctx, R.raw.button20);
		buttonHigh = MediaPlayer.create(ctx, R.raw.button16);
		buttonLow = MediaPlayer.create(ctx, R.raw.button50);
		playEff = MediaPlayer.create(ctx, R.raw.play);
		ejectEff = MediaPlayer.create(ctx, R.raw.eject);
		scaleAnim = AnimationUtils.loadAnimation(ctx, R.anim.scale);
		scaleDownAnim = AnimationUtils.loadAnimation(ctx, R.anim.scaledown);
		alphaAnim = AnimationUtils.loadAnimation(ctx, R.anim.alpha);
		alphaRepeatAnim = AnimationUtils.loadAnimation(ctx, R.anim.alpharepeat);
		rotateAnim = AnimationUtils.loadAnimation(ctx, R.anim.rotate);
	}

	
	/**
	 * Same guard and error handling as playButtonPress, for the tap sound.
	 */
	public static void playButtonTap() {
		if (!AppPreferences.isSoundOff() && buttTapEff != null) {
			try {
				buttTapEff.start();
			} catch (IllegalStateException e) {
				Log.e("TeslaModbusSCADA", e.toString());
			}
		}
	}
	
	public static void playButtonSoft() {
		if (!AppPreferences.isSoundOff() && buttSoft != null) {
			try {
				buttSoft.start();
			} catch (IllegalStateException e) {
				Log.e("TeslaModbusSCADA", e.toString());
			}
		}
	}
	
	/**
	 * Same pattern, for the sharp button sound.
	 */
	public static void playButtonSharp() {
		if (!AppPreferences.isSoundOff() && buttSharp != null) {
			try {
				buttSharp.start();
			} catch (IllegalStateException e) {
				Log.e("TeslaModbusSCADA", e.toString());
			}
		}
	}
	
	public static void playButtonHigh() {
		if (!AppPreferences.isSoundOff() && buttonHigh != null) {
			try {
				buttonHigh.start();
			} catch (IllegalStateException e) {
				Log.e("TeslaModbusSCADA", e.toString());
			}
		}
	}
	
	public static void playButtonLow() {
		if (!AppPreferences.isSoundOff() && buttonLow != null) {
			try {
				buttonLow.start();
			} catch (IllegalStateException e) {
				Log.e("TeslaModbusSCADA", e.toString());
			}
		}
	}
	
	/**
	 * Same pattern, for the eject sound.
	 */
	public static void playEject() {
		if (!AppPreferences.isSoundOff() && ejectEff != null) {
			try {
				ejectEff.start();
			} catch (IllegalStateException e) {
				Log.e("TeslaModbusSCADA", e.toString());
			}
		}
	}
	
}
