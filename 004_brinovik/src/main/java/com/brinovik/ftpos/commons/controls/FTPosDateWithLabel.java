/*
 * Composite that pairs an optional FTPosLabel with an FTPosDate laid out in one row, forwarding
 * date, listener, tooltip and enable calls to the date control. Listeners added to the composite
 * are attached to the inner date field, so events come from the date control and not from the
 * composite.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class FTPosDateWithLabel extends Composite
{

    
    protected FTPosLabel label;
    protected FTPosDate cDate;
    protected boolean upperCase = true;
   
    public FTPosDateWithLabel( Composite parent )
    {
        this(parent, null, false, null);
    }

    public FTPosDateWithLabel( Composite parent, String labelTitle )
    {
        this(parent, labelTitle, false, null);
    }

    public FTPosDateWithLabel( Composite parent, String labelTitle, boolean required, final Integer widthHint )
    {
        super(parent, SWT.NONE);

        final GridLayout layout = new GridLayout( 1, false );
        layout.horizontalSpacing = 3;
        layout.verticalSpacing = 3;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        this.setLayout( layout );

        if ( labelTitle != null )
        {
            this.label = new FTPosLabel( this, labelTitle, required );
            if ( widthHint != null && widthHint > 0 )
            {
                final GridData gridData = new GridData();
                gridData.widthHint = widthHint;
                this.label.setLayoutData( gridData );          	
            }
            // The layout goes to two columns only when a label is present, which places the label
            // to the left of the date.
            layout.numColumns++;
        }
        // Called from the constructor, so a subclass override runs before the subclass's own field
        // initializers and must assign cDate before the font is set.
        this.createTextField();
        this.cDate.setFont( ApplicationConfigurations.FONT_MEDIUM );

        // The date fills the row and grabs extra width, while the label keeps its hint or natural
        // size.
        this.cDate.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
    }

    protected void createTextField()
    {
        this.cDate = new FTPosDate( this );
    }
    
    public void setUpperCase( final boolean upperCase )
    {
        this.upperCase = upperCase;
    }
     
    public void setDate( final Date date )
    {
        // FTPosDate ignores null, so passing null does not clear a date that is already shown.
        this.cDate.setSelection( date );
    }
    
    public Date getDate()
    {
    	return this.cDate.getSelection();
    }

    public void setLabel( final String text )
    {
        // label exists only when a title was passed to the constructor.
        this.label.setText( text );
    }
    
    public String getLabel()
    {
    	return  this.label.getText();
    }
        
    public void addSelectionListener( final SelectionListener listener )
    {
        this.cDate.addSelectionListener( listener );
    }

    public void removeSelectionListener( final SelectionListener listener )
    {
        this.cDate.removeSelectionListener( listener );
    }

    @Override
    public void addKeyListener( final KeyListener listener )
    {
        this.cDate.addKeyListener( listener );

    }

    @Override
    public void removeKeyListener( final KeyListener listener )
    {
        this.cDate.removeKeyListener( listener );
    }

    @Override
    public void addFocusListener( final FocusListener listener )
    {
        this.cDate.addFocusListener( listener );
    }
    
    public void removeFocusListener( final FocusListener listener )
    {
        this.cDate.removeFocusListener( listener );
    }

    @Override
    public void setToolTipText( final String string )
    {
        this.cDate.setToolTipText( string );            
    }

    @Override
	public void addTraverseListener( final TraverseListener listener )
    {
        this.cDate.addTraverseListener( listener );
    }
    
    @Override
    public void setEnabled( final boolean enabled )
    {
        // Only the date control is enabled or disabled, and the label keeps its state.
        this.cDate.setEnabled( enabled );
    }

	public FTPosLabel getFTPosLabel()
	{
		return this.label;
	}
    
    
}
