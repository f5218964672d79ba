package qnext.external.services.sphoto.cell;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import qnext.external.services.common.gui.SkinProgressBar;
import qnext.external.services.common.gui.skin.SkinComponent;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.sphoto.ui.model.Photo;
import qnext.external.services.sphoto.core.photo.PhotoOverlay;
import qnext.services.api.SkinAPI;

public class ProgressPanel implements Overlay, ProgressView
{
	/** Container for progress bar and indicator */
	private JPanel container;
	
	/** Loading progress */
	private SkinProgressBar progressBar;
	
	/** Latest loading values */
	private Photo progressValue;
	
	/** Registered photo listeners */
	private PhotoOverlay listeners = new PhotoOverlay();
    
    private boolean initialized = false;

	/** The photo indicator icon */
    private Icon icon;

    /** The label showing the indicator icon */
    private JLabel iconLabel;
    
    /** skin used to build the progress bar */
    private SkinAPI skinApi;
    
    /** the indicator icon is shown on completion only when this is 100 */
    private int completionPercent;
	
	public ProgressPanel( SkinAPI apiIn, JPanel containerIn )
	{
		this.container = containerIn;
		this.skinApi = apiIn;

		// Built with no extra components, so the branch for extra parts is skipped here.
		this.buildLayout( null );
	}
	
	private void buildLayout( Object[] args )
	{
		// setup progress bar
		progressBar = new SkinProgressBar( skinApi );
		progressBar.setOpaque( false );
		progressBar.setBorder( BorderFactory.createLineBorder( SkinComponent.getDefaultAttributes().getForeground() ) );
		progressBar.setVisible( false );
    	GridBagLayout layout = new GridBagLayout();
		container.setLayout( layout );
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		// A 20-pixel right inset leaves room for the indicator icon in the next column.
		c.insets = new Insets( 0, 1, 2, 20 );
		c.ipadx = 0;
		c.ipady = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		container.add( progressBar );
		layout.setConstraints( progressBar, c );
		
		/** add extra components below */
		if ( null != args )
		{
			JPanel panel = new JPanel();
			for ( int i = 0; i < args.length; i++ )
			{
				if ( args[ i ] instanceof Component ) panel.add( (Component)args[ i ] );
			}
    		container.add( panel, BorderLayout.SOUTH );
		}
	}
	
    public void initIndicator( Icon notifyLaterLoaded )
    {
    	if ( initialized ) return;
    	// Checked again under the lock so that two callers cannot both add a label.
    	synchronized( this ) { if ( initialized ) return; initialized = true; }
    	
    	this.icon = notifyLaterLoaded;
		
		this.iconLabel = new JLabel();
		this.iconLabel.setPreferredSize( new Dimension( 6, 6 ) );
		this.iconLabel.setOpaque( false );
		this.iconLabel.setBorder( null );
		container.add( iconLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 8, 0, 0), 0, 0) );
    }
    
    /** Turn on completion indicator icon */
    public void showIcon()
    {
    	// The icon calls do nothing until initIndicator has run.
    	if ( false == initialized ) return;
    	iconLabel.setIcon( icon );
    }
    
    /** Turn off completion indicator icon */
    public void hideIcon()
    {
    	if ( false == initialized ) return;
    	iconLabel.setIcon( null );
    }

    /** Add a Photo listener */
	public void addListener( PhotoOverlay notifyLater )
	{
		this.listeners.add( notifyLater );
	}
	
	/* The indicator icon is shown on completion only at 100 */
	public void setCompletionPercent( int value )
	{
		this.completionPercent = value;
	}
	
    /** Applies progress values to the bar and the indicator icon */
	public void onProgressChanged( Photo value )
	{   	
		/** show current values */
		setProgressValue( value );

		/** parse current values */
		int minimum = progressValue.getMinimum();
		int currentPosition = progressValue.getValue();
		int maximum = progressValue.getMaximum();

		/** apply to bar components */
		progressBar.setMinimum( minimum );
		progressBar.setMaximum( maximum );
		progressBar.setValue( currentPosition );
		
		/** progress has started */
		if ( currentPosition != minimum || minimum < 0 )
		{
			/** release a destroyable glass pane */
			Component cp = container.getRootPane().getGlassPane();
			if ( cp instanceof Destroyable )
			{
				((Destroyable)cp).destroy();
			}
		}
		
    	/** turn off progress bar */
		if ( progressBar.getValue() == progressBar.getMaximum() )
		{
			progressBar.setVisible( false );
			progressBar.repaint();

			/** maybe show completion indicator */
			if ( 100 == completionPercent )
			{
				showIcon();
			}
			else
			{
				hideIcon();
			}
		}
		else
		{
			hideIcon();
			progressBar.setVisible( true );
		} 
    }

	public Photo getProgressValue()
	{
		return progressValue;
	}

	public void setProgressValue( Photo progressValue )
	{
		this.progressValue = progressValue;
	}

	public SkinProgressBar getProgressBar()
	{
		return progressBar;
	}
}
