package qnext.external.services.games.go.session.notify;

import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * Array of 20 slots, grown when full, with head and tail indexes. It never wraps round; the indexes go back to
 * zero only when the queue becomes empty or is cleared.
 */
class NotificationQueue
{
	private final static boolean DEBUG = false;	

	private static int capacity = 20;

	private NotificationMessage[] messages;

	private int head,tail;

	public NotificationQueue() 
	{
		this.messages = new NotificationMessage[NotificationQueue.capacity];
		this.head = 0;
		this.tail = 0;
	}

	public synchronized void enqueue( NotificationMessage message )
	{
		// The array grows when the tail reaches its end, since the indexes never wrap.
		if ( tail == messages.length )
			messages = Arrays.copyOf( messages, messages.length * 2 );
		messages[tail] = message;

		// An uninterruptible message collapses the run of queued messages back to the first free
		// slot. Whatever sits at the new tail is overwritten with this message's fields rather
		// than replaced.
		if ( message.isUninterruptible() && tail != 0 )
		{
			int i = tail - 1;
			
			while ( i >= head && messages[i] != null )
				i--;
			
			messages[tail] = null;
			tail = i + 1;
			
			if(null != messages[tail])
			{
				messages[tail].setUninterruptible(message.isUninterruptible());
				messages[tail].setText(message.getText());
				messages[tail].setTimeout(message.getTimeout());
			}
			else
			{
				messages[tail] = message;	
			}
		}
		tail++;
	}

	public synchronized NotificationMessage peek() throws
		NoSuchElementException
	{
		if (null != messages[head])
		{
			return messages[head];
		}
		else
		{
			throw new NoSuchElementException(
			        "The top pointer of the NotificationMessagesQueue points null");
		}
	}

	/**
	 * Resetting both indexes when the queue empties lets the next run start again at slot 0.
	 */
	public synchronized void dequeue()
	{
	    head++;

		if (head == tail)
		{ // Queue is empty
			tail = 0;
			head = 0;
		}
	}
	
	/**
	 * Not synchronized, so a reader on another thread may see a value that is out of date.
	 */
	public boolean isEmpty()
	{	
		return head == tail;
	}
	
	public synchronized boolean clear()
	{
		messages = new NotificationMessage[NotificationQueue.capacity];

		tail = 0;
		head = 0;
		
		return true;
	}
	
	public static void demo(String[] s)
	{
		NotificationQueue mQueue = new NotificationQueue();

		mQueue.enqueue(
		        new NotificationMessage( "First", 500, false ));
		mQueue.dump();
		mQueue.enqueue(
		        new NotificationMessage( "Last", 500, true ));
		mQueue.dump();
				
		while( !mQueue.isEmpty() )
		{
			mQueue.peek();
		}
	}
	
	public void dump()
	{
		System.out.println("Print the Queue!");
				
		for(int i=0;i<messages.length;i++)
		{
			if(null != messages[i])
			{
				System.out.println(messages[i].toString());
			}
		}
		System.out.println("Top is " + head );
		System.out.println("Bottom is " + tail );
	}
	}
