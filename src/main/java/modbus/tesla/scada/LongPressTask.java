/*
 * Timer task that sets moveCount to 5, putting PageDragTouchListener past its drag threshold of 4.
 */
package modbus.tesla.scada;

import java.util.TimerTask;

final class LongPressTask extends TimerTask
{
	final PageDragTouchListener owner;
	
	LongPressTask(PageDragTouchListener owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void run()
	{
		owner.screen.moveCount = 5;		
	}
}
