/*
 * A read-only "caption: value" row for a detail area. Each row installs a vertical, wrapping
 * RowLayout on its parent, so rows created on the same parent stack one under another. Inside, a
 * two-column grid holds a fixed-width caption Label and a bold FTPosLabel value. The value's width
 * is capped at 300 pixels when setFieldText is called.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import org.apache.commons.lang.WordUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

public class FTPosRow extends Composite
{
  /**
   * Created with no text, so it shows FTPosLabel's translated "label" default until setFieldText
   * is called or blank is set.
   */
  private final FTPosLabel field;

  //------------------------------------------------------------------------------------------------------------------
  public FTPosRow(Composite parent, String labelText, int labelWidth)
  {
    this(parent, labelText, labelWidth, true, false);
  }

  //------------------------------------------------------------------------------------------------------------------
  public FTPosRow(Composite parent, String labelText, int labelWidth, boolean capitalize)
  {
    this(parent, labelText, labelWidth, capitalize, false);
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public FTPosRow(Composite parent, String labelText, int labelWidth, boolean capitalize, boolean blank)
  {
    super(parent, SWT.NONE);

    /** Layout general */
    // -----------------------------------------------------------------------------------------------------------------
    Layout parentLayout = parent.getLayout();
    // An existing RowLayout is kept and then reconfigured, so settings a caller placed on it are
    // overwritten here.
    if (!(parentLayout instanceof RowLayout))
    {
      RowLayout rowLayout = new RowLayout();
      rowLayout.fill = true;

      parent.setLayout(rowLayout);
    }

    // Vertical, wrapping, with no spacing or margins: every row on this parent stacks top to
    // bottom, flush against the next.
    RowLayout dataAreaLayout = (RowLayout) parent.getLayout();
    dataAreaLayout.type = SWT.VERTICAL;
    dataAreaLayout.wrap = true;
    dataAreaLayout.spacing = 0;
    dataAreaLayout.marginTop = 0;
    dataAreaLayout.marginBottom = 0;
    dataAreaLayout.marginLeft = 0;
    dataAreaLayout.marginRight = 0;

    parent.setLayout(dataAreaLayout);

    GridLayout rowLayout = new GridLayout(2, false);
    rowLayout.verticalSpacing = 5;
    rowLayout.horizontalSpacing = 5;
    rowLayout.marginHeight = 0;
    rowLayout.marginWidth = 0;

    this.setLayout(rowLayout);

    /** Etiqueta de campo */
    // -----------------------------------------------------------------------------------------------------------------

    String labelTextFinal;
    if (capitalize)
    {
      // With capitalize, "FECHA DE ALTA" becomes "Fecha de Alta:". Without it, the text is used as
      // given, plus the colon.
      labelTextFinal = capitalize(labelText) + ":";
    }
    else
    {
      labelTextFinal = labelText + ":";
    }

    Label etiqueta = new Label(this, 8519680);
    etiqueta.setText(labelTextFinal);

    // labelWidth is the fixed preferred width of the caption column, which keeps captions aligned
    // across rows with equal widths.
    GridData gd = new GridData(labelWidth, -1);

    etiqueta.setLayoutData(gd);
    etiqueta.setFont(ApplicationConfigurations.FONT_LARGE);

    /** Campo de datos */
    // -----------------------------------------------------------------------------------------------------------------
    field = new FTPosLabel(this, null, SWT.WRAP);
    field.setLayoutData(new GridData());
    field.setFont(ApplicationConfigurations.FONT_LARGE_B);
    
    if (blank)
    {
      etiqueta.setText("");
      // The caption is cleared after it has been built, leaving an empty row that still takes up
      // space.
      field.setText("");
    }
  }

  //------------------------------------------------------------------------------------------------------------------
  public String capitalize(String text)
  {
    // capitalizeFully lower-cases each word and then capitalizes its first letter. The loop then
    // returns listed short words to lower case, but only where a space appears on both sides.
    String capText = WordUtils.capitalizeFully(text);

    String articulos[] =
    { "y", "o", "a", "al", "de", "del", "e", "el", "en", "la", "lo" };

    for (String articulo : articulos)
    {
      String art = " " + articulo + " ";
      // Example: "Fecha De Alta Y Baja" becomes "Fecha de Alta y Baja". A leading word such as
      // "El" has no space before it, so it stays capitalized.
      capText = capText.replaceAll(WordUtils.capitalizeFully(art), art);
    }

    return capText;
  }
  
  //------------------------------------------------------------------------------------------------------------------
  /**
   * Setea el texto del campo, limitando su ancho a 300 pixeles
   * 
   * @param text
   */
  public void setFieldText(String text)
  {
    // null is shown as an empty value.
    field.setText(text != null ? text : "");

    GridData gd = (GridData) field.getLayoutData();
    // The hint is reset before pack(), so a short text after a long one is measured at its own
    // width and not held at an earlier 300 cap.
    gd.widthHint = -1;
    
    field.pack();
    // Example: a packed width of 420 sets the hint to 300, so the text wraps. A width of 180
    // leaves the hint reset.
    if (field.getSize().x > 300)
    {
      gd.widthHint = 300;
    }
  }

  /**
   * Obtiene el texto del campo <code>field</code>
   * 
   * @return <code>String</code> con el texto del campo.
   */
  //------------------------------------------------------------------------------------------------------------------
  public String getFieldText()
  {
    return this.field.getText();
  }

}
