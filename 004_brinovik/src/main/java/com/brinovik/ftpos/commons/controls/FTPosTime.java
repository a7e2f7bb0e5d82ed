/*
 * A time-of-day picker built on FTPosDate, with the pattern fixed to hours, minutes and seconds;
 * the pattern string also serves as the null text.
 */
package com.brinovik.ftpos.commons.controls;

import org.eclipse.swt.widgets.Composite;

public class FTPosTime extends FTPosDate
{

  //------------------------------------------------------------------------
  public FTPosTime(Composite parent)
  {
    super(parent, 16777219);
    
    this.setPattern("HH:mm:ss");
    this.setNullText(this.getPattern());
    
  }
  
}
