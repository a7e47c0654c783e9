package modbus.tesla.scada;

import java.util.TimerTask;

	/**
	 * Set a flag as soon as the short timer completes. This lets us know that the 
	 * user has held the object long enough to move it around the screen.
	 *  <br><br>
	 * @see ScreenTouchListener
	 */
final class LongPressTask2 extends TimerTask
{
	final ScreenTouchListener listener;
	
	/**
	 * Runs on the Timer thread; any value of 4 or more puts the listener into move mode.
	 */
	LongPressTask2(ScreenTouchListener listener)
	{
		super();
		this.listener = listener;
	}

	/**
	 * Enables moving of the touched object.
	 */
	@Override
	public void run()
	{
        // The point in time where its time to move a dragable object!
		listener.host.moveCount=5;
	}
}
