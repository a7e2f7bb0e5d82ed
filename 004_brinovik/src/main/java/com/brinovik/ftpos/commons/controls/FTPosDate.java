/*
 * Extends the Nebula CDateTime with the application's medium font and date pattern. It shows the
 * pattern as its placeholder while empty.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import java.util.Date;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Composite;

public class FTPosDate extends CDateTime
{
    
    
    /**
     * Constructor por defecto
     * 
     * @param parent El compuesto padre
     */
    public FTPosDate( Composite parent )
    {
        // A fixed style value is passed to the protected constructor, which FTPosDateTime also
        // uses with its own style.
        this( parent, 136314883 );
    }
    
    protected FTPosDate( Composite parent, int style )
    {
        super( parent, style );
        this.setFont( ApplicationConfigurations.FONT_MEDIUM );
        this.setPattern( ApplicationConfigurationsFormatters.DATE_FORMAT_PATTERN );
        this.setNullText( this.getPattern() );
        this.setSelection( null );
    }
    
    @Override
    public void setSelection( Date selection )
    {
    	// Null selections are ignored, so the constructor's setSelection(null) and any later null
    	// leave the current value unchanged.
    	if ( selection != null )
    		super.setSelection( selection );
    }
	
}
