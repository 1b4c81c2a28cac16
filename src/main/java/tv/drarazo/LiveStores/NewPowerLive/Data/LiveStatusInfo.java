/*
 * Plain holder for three live-status readings: a signal level in evdoDbm, a speed and a delay.
 * Each starts at zero and is read or replaced only through its getter and setter.
 */
package tv.drarazo.LiveStores.NewPowerLive.Data;

public class LiveStatusInfo 
{
	private int evdoDbm = 0;	
	
	private int speed = 0;
	
	private long Delay = 0;

	public int getEvdoDbm() 
	{
		return evdoDbm;
	}

	public void setEvdoDbm(int evdoDbm) 
	{
		this.evdoDbm = evdoDbm;
	}

	public int getSpeed() 
	{
		return speed;
	}

	public void setSpeed(int speed) 
	{
		this.speed = speed;
	}

	public void setDelay(long delay) 
	{
		Delay = delay;
	}

	public long getDelay() 
	{
		return Delay;
	}
}
