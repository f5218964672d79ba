/*
 * Mutable notification record holding the text, the remaining display time in milliseconds and an
 * uninterruptible flag. NotificationThread counts the timeout down tick by tick, and
 * NotificationQueue overwrites all three fields in place when an uninterruptible message replaces
 * the current one.
 */
package qnext.external.services.games.go.session.notify;

class NotificationMessage
{
	private int timeout; // milliseconds

	private String text;
	
	private boolean canNotBeInterrupt;
	
	public NotificationMessage(String text, int timeout, boolean canNotBeInterrupt)
	{
		this.text = text;
		this.timeout = timeout;
		this.canNotBeInterrupt = canNotBeInterrupt;
	}

	public boolean isUninterruptible()
	{
		return canNotBeInterrupt;
	}

	public void setUninterruptible(boolean canNotBeInterrupt)
	{
		this.canNotBeInterrupt = canNotBeInterrupt;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * The timeout can go negative: 10 reduced by one 100 ms tick gives -90, and the thread only
	 * tests whether it is greater than zero.
	 */
	public void reduceTimeout(int reduceLength)
	{
		this.timeout -= reduceLength;
	}
	
	@Override
	public String toString()
	{		
		return 
			"\nMessage:"
				+ "\nText: "
				+ this.text
				+ "\nTimeOut: "
				+ this.timeout
				+ "\nCan not be interrupt: "
				+ this.canNotBeInterrupt;
	}
}
