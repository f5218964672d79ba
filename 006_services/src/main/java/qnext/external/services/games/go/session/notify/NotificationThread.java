/*
 * Background thread that shows queued notifications one at a time in a text field. Each message's
 * text is set on the Swing event thread every 100 ms tick until its timeout runs out; the field is
 * then cleared and the next message taken. The thread ends when the queue is empty after a
 * message, and GameDialogController then creates a new one for the next text.
 */
package qnext.external.services.games.go.session.notify;

import com.qnext.skin.InstanceTextField;

import java.util.NoSuchElementException;

import javax.swing.SwingUtilities;

class NotificationThread extends Thread 
{
	private final static boolean DEBUG = false;		
	
	private InstanceTextField textField;
	
	private static final int TICK_MS = 100;

	
	private final NotificationQueue queue;
	
	public NotificationThread(InstanceTextField field)
	{
	    this.textField = field;
	    
		queue = new NotificationQueue();

		setName( "NotificationMessagesManager" );
		start();		
	}

	@Override
	public void run()
	{
		try
		{
			NotificationMessage tmp = null;
			
			// Display the new message
			if ( !queue.isEmpty() )
			{
				tmp = queue.peek();				
			}

			while ( true )
			{
				if ( null != tmp )
				{
					while ( tmp.getTimeout() > 0 )
					{
						// The text is set again on every tick, so a message overwritten in place
						// by an uninterruptible one shows its new text on the next tick.
						showText(tmp.getText());

						try
						{
							sleep( TICK_MS );
						} catch ( InterruptedException e1 ) 
						{
						}
						
						tmp.reduceTimeout(TICK_MS);												
				
					}

					queue.dequeue();
					showText("");
					
					if( queue.isEmpty() )
						break;
					
					tmp = queue.peek();					
				}
				else
				{
					// The first message may be queued only after the thread has started
					try
					{
						sleep( TICK_MS );
					} catch ( InterruptedException e1 )
					{
					}

					if ( !queue.isEmpty() )
					{
						tmp = queue.peek();
					}
				}
			}
		}
		catch ( NoSuchElementException e )
		{
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}		
	}
	
	
	private void showText(final String text)
	{
	    SwingUtilities.invokeLater(new Runnable(){
	        public void run(){
			    textField.setText(text);
	        }
	    });
	}

	void enqueue(NotificationMessage message)
	{
		queue.enqueue( message );		
	}
}
