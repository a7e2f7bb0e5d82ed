/*
 * Keeps the labelled layout of FTPosFreeText, but the edit control comes from a Nebula
 * FormattedText, driven by a MaskFormatter built from a mask string or by a formatter the caller
 * supplies. The superclass constructor calls the overridden createTextField, so formattedText
 * already exists by the time these constructors set its formatter. None of the chains passes a
 * height hint, so the field is always single-line.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import org.eclipse.nebula.widgets.formattedtext.AbstractFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.nebula.widgets.formattedtext.MaskFormatter;
import org.eclipse.swt.widgets.Composite;

public class FTPosFreeTextFormatted extends FTPosFreeText
{
  /** Control de edición con formato */
  //--------------------------------------------------------------------------
  protected FormattedText formattedText;
  /**
   * Set only by the mask-string constructor; it stays null when a formatter object is given.
   */
  protected String mask;

  /** Constructor */
  //--------------------------------------------------------------------------
  public FTPosFreeTextFormatted(Composite parent, String mask)
  {
    this(parent, null, null, false, mask);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeTextFormatted(Composite parent, String title, String messageText, String mask)
  {
    this(parent, title, messageText, false, mask);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeTextFormatted(Composite parent, String labelTitle, String messageText, boolean required, String mask)
  {
    super(parent, labelTitle, messageText, required);

    // Valid here because super() has already run createTextField, which assigned formattedText.
    // Adding an initializer to the formattedText declaration would reset it after super() and
    // break this call.
    formattedText.setFormatter(new MaskFormatter(mask));

    this.mask = mask;
  }

  //--------------------------------------------------------------------------
  public FTPosFreeTextFormatted(Composite parent, String title, String messageText, AbstractFormatter formatter)
  {
    this(parent, title, messageText, false, formatter);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeTextFormatted(Composite parent, String labelTitle, String messageText, boolean required, AbstractFormatter formatter)
  {
    this(parent, labelTitle, messageText, required, formatter, null);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeTextFormatted(Composite parent, String labelTitle, String messageText, boolean required, AbstractFormatter formatter, Integer widthHint)
  {
    this(parent, labelTitle, messageText, required, formatter, widthHint, null);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeTextFormatted(Composite parent, String labelTitle, String messageText, boolean required, AbstractFormatter formatter, Integer widthHint,
      Integer anchoText)
  {
    super(parent, labelTitle, messageText, required, widthHint, null, null, anchoText);

    formattedText.setFormatter(formatter);
  }

  //--------------------------------------------------------------------------
  @Override
  protected void createTextField()
  {
    // The widget's control becomes textField, so the base-class listeners, focus handling and
    // upper-casing all act on the formatted control.
    formattedText = new FormattedText(this);
    textField = formattedText.getControl();
    textField.setFont(ApplicationConfigurations.FONT_MEDIUM);
  }

  public void setValue(Object value)
  {
    // The value goes through the formatter rather than through setText, which writes raw text to
    // the control.
    formattedText.setValue(value);
  }

  public Object getValue()
  {
    return formattedText.getValue();
  }

  public FormattedText getFormattedTextField()
  {
    return formattedText;
  }

}
