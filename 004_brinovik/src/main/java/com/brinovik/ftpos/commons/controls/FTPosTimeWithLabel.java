/*
 * The labelled date composite, switched to a time field: createTextField is overridden so cDate
 * holds an FTPosTime. The two constructors pass no title or a given title, with the remaining
 * arguments fixed at false and null.
 */
package com.brinovik.ftpos.commons.controls;

import org.eclipse.swt.widgets.Composite;

public class FTPosTimeWithLabel extends FTPosDateWithLabel
{

  //--------------------------------------------------------------------------------------------
  public FTPosTimeWithLabel(Composite parent)
  {
    super(parent, null, false, null);
  }

  //--------------------------------------------------------------------------------------------
  public FTPosTimeWithLabel(Composite parent, String title)
  {
    super(parent, title, false, null);
  }

  //--------------------------------------------------------------------------
  protected void createTextField()
  {
    cDate = new FTPosTime(this);
  }

}
