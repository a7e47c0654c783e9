/*
 * Holds a tag's current value string, its listeners and, for subscribed tags, a time-stamped
 * sample history. Callers change the value with setValue and then push it with notifyListeners,
 * which calls update2 on every registered TagListener. notifyPeriodicListeners limits that call to
 * the two trend view types. setSubscriptionId(1) must run before recordSample, since only that
 * call creates the sample lists, and setRate sets the minimum gap between kept samples.
 */
package modbus.tesla.client;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import modbus.tesla.view.MultiTrendView;
import modbus.tesla.view.TrendMeterObjectView;

public class Tag {
	
	public static String TAG_PREFIX = "Tag:";
	private long serverId;
	private long tagId;
	private long subscriptionId;
	/**
	 * The copy-on-write list lets listeners be added or removed while a notification, such as one
	 * from the poll timer thread, iterates over it.
	 */
	private List listeners = new CopyOnWriteArrayList();
	private byte rateCode;
	private int pollPeriod;
	private String value = "N/A";
	private List<String> samples;
	private List<Long> sampleTimes;
	private long lastSampleTime;
	
	private String state = "false";

	public void addListener(TagListener l) {
		listeners.add(l);
	}

	public void removeListener(TagListener l) {
		listeners.remove(l);
	}

	public final void notifyListeners() {
		
		for (TagListener listener : (List<TagListener>) listeners) {
			listener.update2();
		}
	}
	
	public final void notifyPeriodicListeners() {
		
		for (TagListener listener : (List<TagListener>) listeners) {
			
			if (!((listener instanceof TrendMeterObjectView) || (listener instanceof MultiTrendView)))
				continue;
			
			listener.update2();
		}
	}
	
	/**
	 * Rate codes 0 to 3 map to 1 s, 10 s, 30 s and 60 s. Any other code keeps the previous period,
	 * which is 0 ms if never set, so every sample taken after the clock advances is kept.
	 */
	public final void setRate(byte rateCode) {
		
		this.rateCode = rateCode;

		switch (rateCode) {
		
			case 0:
				pollPeriod = 1000;
				break;
			case 1:
				pollPeriod = 10000;
				break;
			case 2:
				pollPeriod = 30000;
				break;
			case 3:
				pollPeriod = 60000;
				break;

			default:
				break;
		} 
	}
	
	public final void setServerId(long serverId) {
		this.serverId = serverId;
	}
	
	public final void setTagId(long tagId){
		this.tagId = tagId;
	}
	
	public final void setValue(String value) {
		this.value = value;
	}
	
	public final void setSubscriptionId(long subscriptionId){
		this.subscriptionId = subscriptionId;
		
		if(subscriptionId == 1){
			samples = new ArrayList();
			sampleTimes = new ArrayList();
		}
	}
	
	public final void setState(String state) {
		this.state = state;
	}
	
	public final long getServerId() {
		
		return this.serverId;
	}

	public final String getValue() {
		
		return this.value;
	}
	
	public final long getSubscriptionId(){
		
		return this.subscriptionId;
	}

	public final void recordSample(String sample){
		
		long currentTime = (new Date()).getTime();
        // A sample is kept only when more than pollPeriod ms have passed since the last kept one.
        // With a 10000 ms period, a call 9 s after the previous sample is dropped.
        if (currentTime - lastSampleTime > pollPeriod){

	   	     // prevent excessive sample size
			 if (samples.size() > 1500 && sampleTimes.size() > 1500){
				// The size check runs before the add, so the lists settle at 1501 entries: at 1501
				// the oldest pair is removed and a new pair appended.
				samples.remove(0);
				sampleTimes.remove(0);
			 }

			 // add sample and time
			 samples.add(sample);
			 sampleTimes.add(currentTime);
		
		     lastSampleTime = currentTime;
		}
	}
	
	public final boolean hasListeners() {
	
		if (listeners.size() > 0)
			return true;
		else
			return false;
	}
	
	public final List<String> getSamples(){
		
		return this.samples;
	}
	
	public final List<Long> getSampleTimes(){
		
		return this.sampleTimes;
	}
	
	public final String getState() {
		return this.state;
	}
}
