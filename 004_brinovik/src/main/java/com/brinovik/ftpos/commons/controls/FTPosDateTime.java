/*
 * Date-time variant of FTPosDate that uses its own style value and the application's date-time
 * pattern, which it also shows as the empty-field placeholder.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;

import org.eclipse.swt.widgets.Composite;

public class FTPosDateTime extends FTPosDate
{

	
	/**
	 * Constructor por defecto
	 * 
	 * @param parent El compuesto padre
	 */
    public FTPosDateTime( Composite parent )
    {
        super(parent, 18874371 );
        this.setPattern( ApplicationConfigurationsFormatters.DATE_TIME_FORMAT_PATTERN );
        // The placeholder is set again because the parent constructor set it to the date-only
        // pattern.
        this.setNullText( this.getPattern() );
    } 
	   
	
}
