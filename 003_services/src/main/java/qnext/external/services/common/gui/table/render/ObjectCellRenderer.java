/*
 * Table renderer that turns JLabels, Files, FileFilters and other objects into text and an icon on
 * one reused JLabel. It applies BaseCellRenderer's zebra colors and focus borders. The static
 * install helpers register a single instance for String, JLabel and Number columns. Its border
 * color is taken from the table's existing String renderer. The platform FileSystemView is looked
 * up once. If that fails, files show only their name and no icon.
 */
package qnext.external.services.common.gui.table.render;

import com.qnext.skin.SkinUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.logging.AppLogger;

public class ObjectCellRenderer extends BaseCellRenderer
{
	/**
	 * Paints a 1-pixel line but reports the fixed insets it was given. Layout therefore keeps the
	 * cell margin no matter how thick the line is.
	 */
	static class MarginLineBorder extends LineBorder
	{
		private final Insets insets;

		public MarginLineBorder( Color color, Insets insets, boolean roundedCorners )
		{
			super( color, 1, roundedCorners );
			this.insets = insets;
		}

		public Insets getBorderInsets( Component c )
		{
			return getBorderInsets( c, new Insets( 0, 0, 0, 0 ) );
		}

		/**
		 * Ignores the Insets passed in and returns the stored object itself.
		 */
		public Insets getBorderInsets( Component c, Insets insets )
		{
			return this.insets;
		}
	}

	public ObjectCellRenderer( com.qnext.skin.SkinUtility skinner, int alignment )
	{
		// Uses the accent color for the line border.
		this( skinner, alignment, new MarginLineBorder( accentColor, cellMargin, false ) );
	}

	public ObjectCellRenderer( com.qnext.skin.SkinUtility skinner, int alignment, Border cellBorder )
	{
		super( skinner );
		this.cellBorder = cellBorder;
		component = new JLabel();

		// Negative alignments fall back to 2, which setHorizontalAlignment reads as
		// SwingConstants.LEFT.
		if( alignment < 0 ) alignment = 2;
		if( component instanceof javax.swing.JLabel )
		{
			((javax.swing.JLabel)component).setHorizontalAlignment( alignment );
		}
		else if( component instanceof com.qnext.skin.InstanceLabel )
		{
			((com.qnext.skin.FrameLabel)((com.qnext.skin.InstanceLabel)component).getFrameComponent()).setJustification( alignment );
		}

		setOpaque( true );
		stripeColor = skinner.getSkin().resolveColor( "Service.Color.List.Alternate", Color.WHITE );
	}

	/**
	 * Forwards opacity to the real component. Any call made before component is assigned, such as
	 * one during superclass construction, is skipped.
	 */
	public void setOpaque( boolean z )
	{
		if( null != component ) component.setOpaque( z );
	}

	/**
	 * Colors come first and the border last, with text and icon chosen by the value's type in
	 * between. The same label is returned for every cell, so callers must not keep it.
	 */
	public Component getTableCellRendererComponent(	JTable table,
													Object value,
													boolean isSelected,
													boolean hasFocus,
													int row,
													int rowColIndex )
	{
		component.setEnabled( table.isEnabled() );
		applyColors( table, component, isSelected, row, rowColIndex );
		component.setFont( table.getFont() );

		javax.swing.Icon icon = null;
		String text = "";

		if( value instanceof JLabel )
		{
			JLabel labelSrc = (JLabel)value;
			// A disabled source label shows its disabled icon, or its normal icon when it has
			// none.
			if( false == labelSrc.isEnabled() ) icon = labelSrc.getDisabledIcon();
			if( null == icon ) icon = labelSrc.getIcon();
			text = labelSrc.getText();
		}
		else if( value instanceof File )
		{
			File file = (File)value;
			// With a FileSystemView, files show the platform display name and icon. Without one,
			// they show only the file name.
			if( null != fileSystemView )
			{
				text = fileSystemView.getSystemDisplayName( file );
				icon = fileSystemView.getSystemIcon( file );
			}
			else
				text = file.getName();
		}
		else if( null != value && value instanceof FileFilter )
		{
			text = ((FileFilter)value).getDescription();
		}
		else
		{
			// A null value shows as empty text.
			text = (null == value) ? "" : value.toString();
		}
		applyBorder( table, component, row, rowColIndex, hasFocus );
		setLabelContent( text, icon );
		return component;
	}

	/**
	 * The icon is set only on JLabel and InstanceToolIcon components. InstanceLabel gets text
	 * alone, written to both the wrapper and its frame label.
	 */
	private final void setLabelContent( String text, javax.swing.Icon icon )
	{
		if( component instanceof javax.swing.JLabel )
		{
			javax.swing.JLabel jLabel = (javax.swing.JLabel)component;
			jLabel.setText( text );
			jLabel.setIcon( icon );
		}
		else if( component instanceof com.qnext.skin.InstanceLabel )
		{
			com.qnext.skin.InstanceLabel instLabel = (com.qnext.skin.InstanceLabel)component;
			instLabel.setText( text );
			((com.qnext.skin.FrameLabel)instLabel.getFrameComponent()).setText( text );
		}
		else if( component instanceof com.qnext.skin.InstanceToolIcon )
		{
			com.qnext.skin.InstanceToolIcon instIcon = (com.qnext.skin.InstanceToolIcon)component;
			instIcon.setIcon( icon );
			instIcon.setText( text );
			((com.qnext.skin.FrameToolIcon)instIcon.getFrameComponent()).setText( text );
		}
	}

	/**
	 * Returns null when the table's String renderer is not a JComponent. Otherwise it reuses that
	 * renderer's line color, or the accent color when its border is not a LineBorder.
	 */
	private final static Border createDefaultBorder( JTable table )
	{
		MarginLineBorder customBorder = null;
		TableCellRenderer renderer = table.getDefaultRenderer( String.class );
		if( renderer instanceof JComponent )
		{
			Color borderColor = null;
			Border dflt = ((JComponent)renderer).getBorder();
			if( dflt instanceof LineBorder )
			{
				borderColor = ((LineBorder)dflt).getLineColor();
			}
			else
			{
				borderColor = accentColor;
			}
			customBorder = new MarginLineBorder( borderColor, cellMargin, false );
		}
		return customBorder;
	}

	/**
	 * Registers one shared instance, so String, JLabel and Number columns all render alike,
	 * including the given alignment.
	 */
	private final static void installRenderer( JTable table, TableCellRenderer renderer )
	{
		table.setDefaultRenderer( String.class, renderer );
		table.setDefaultRenderer( JLabel.class, renderer );
		table.setDefaultRenderer( Number.class, renderer );
	}

	/**
	 * Alignment 2 is SwingConstants.LEFT.
	 */
	public static final void install( SkinUtility skinner, JTable table )
	{
		installWithAlignment( skinner, table, 2 );
	}

	public static final void installWithAlignment( SkinUtility skinner, JTable table, int alignment )
	{
		installRenderer( table, new ObjectCellRenderer( skinner, alignment, createDefaultBorder( table ) ) );
	}

	private final static FileSystemView fileSystemView;

	/**
	 * Errors while getting the platform file view are logged rather than thrown, so the class
	 * still loads.
	 */
	static
	{
		FileSystemView fs = null;
		try
		{
			fs = FileSystemView.getFileSystemView();
		}
		catch( Exception e )
		{
			AppLogger.log( e, AppLogger.LogLevel.WARNING );
		}
		fileSystemView = fs;
	}
}
