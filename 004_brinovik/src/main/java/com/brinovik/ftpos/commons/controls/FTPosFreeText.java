/*
 * A text-entry composite: an optional FTPosLabel caption sits to the left of an SWT Text, which is
 * single-line by default and multi-line when a height hint is given. The constructor chain funnels
 * every overload into the eight-argument constructor. That constructor builds the grid, calls the
 * overridable createTextField or createTextFieldMulti to obtain textField, and then installs a
 * verify listener that upper-cases typed text while upperCase is set. Most public methods forward
 * straight to textField, so listeners, focus, selection and limits act on the inner control rather
 * than on the composite.
 */
package com.brinovik.ftpos.commons.controls;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FTPosFreeText extends Composite
{
  /** Logger de la clase */
  //--------------------------------------------------------------------------
  protected final Logger logger = Logger.getLogger(getClass());

  /** Control de edición de texto */
  //--------------------------------------------------------------------------
  protected Text textField;
  protected FTPosLabel label;
  /**
   * Defaults to true. It is read on each edit by the verify listener and by setText, so changing
   * it affects only text entered after the change; text already in the field keeps its case.
   */
  protected boolean upperCase = true;

  /** Constructor */
  //--------------------------------------------------------------------------
  public FTPosFreeText(Composite parent)
  {
    this(parent, null, null, false);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeText(Composite parent, String title, String messageText)
  {
    this(parent, title, messageText, false);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeText(Composite parent, String labelTitle, String messageText, boolean required)
  {
    this(parent, labelTitle, messageText, required, null, null);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeText(Composite parent, String labelTitle, String messageText, boolean required, Integer widthHint)
  {
    this(parent, labelTitle, messageText, required, widthHint, null);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeText(Composite parent, String labelTitle, String messageText, boolean required, Integer widthHint, Integer heightHint)
  {
    this(parent, labelTitle, messageText, required, widthHint, heightHint, 0);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeText(Composite parent, String labelTitle, String messageText, boolean required, Integer widthHint, Integer heightHint, Integer anchoLabel)
  {
    this(parent, labelTitle, messageText, required, widthHint, heightHint, anchoLabel, null);
  }

  //--------------------------------------------------------------------------
  public FTPosFreeText(Composite parent, String labelTitle, String messageText, boolean required, Integer widthHint, Integer heightHint, Integer anchoLabel,
      Integer anchoText)
  {
    super(parent, SWT.NONE);

    // Rellena el titulo a la izquierda con espacios hasta el ancho indicado
    if (labelTitle != null && StringUtils.isNotBlank(labelTitle) && anchoLabel != null && anchoLabel > 0)
    {
      // For example, an anchoLabel of 10 and the title "Nombre" give "    Nombre" (four spaces,
      // then six letters). A title already 10 or more characters long comes back unchanged.
      labelTitle = String.format("%" + anchoLabel.toString() + "s", labelTitle);
    }

    // A non-null heightHint is the only thing that selects the multi-line Text. Callers that pass
    // null always get a single-line field.
    boolean multipleLine = heightHint != null;

    // The grid starts with one column for the text field. A label adds a second column, so the
    // caption and the field sit side by side on one row.
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 3;
    layout.verticalSpacing = 3;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    this.setLayout(layout);

    if (labelTitle != null)
    {
      label = new FTPosLabel(this, labelTitle, required);

      // widthHint sizes only the caption, not the text field; the field's width comes from
      // anchoText on the single-line path.
      if (widthHint != null)
      {
        GridData gridData = new GridData();
        gridData.widthHint = widthHint;

        label.setLayoutData(gridData);
      }

      layout.numColumns++;
    }

    if (multipleLine)
    {
      createTextFieldMulti();

      // The multi-line field grabs and fills both directions, so its real height comes from the
      // composite's own height hint set further down.
      textField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }
    else
    {
      createTextField();
      // A single-line field fills horizontally and is centred vertically. anchoText, when given,
      // becomes its preferred width.
      GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
      if (anchoText != null)
      {
        gd.widthHint = anchoText;
      }
      textField.setLayoutData(gd);
    }

    if (messageText != null)
    {
      // The hint passed to the constructor goes through MessagesManager.tra. setMessage below
      // passes its text as is.
      textField.setMessage(MessagesManager.tra(messageText));
    }

    if (multipleLine)
    {
      GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
      // The height hint goes on this composite's own layout data, not on the Text. It therefore
      // takes effect through whatever layout the parent applies.
      gridData.heightHint = heightHint;

      this.setLayoutData(gridData);
    }

    // The listener is added to whichever Text the create methods produced, including one taken
    // from a subclass's widget. A control later set with setTextField does not get this listener.
    textField.addVerifyListener(new VerifyListener()
    {
      public void verifyText(VerifyEvent e)
      {
        if (upperCase == true)
        {
          e.text = e.text.toUpperCase();
        }
      }
    });

  }

  //--------------------------------------------------------------------------
  protected void createTextField()
  {
    // Called from the superclass constructor, before a subclass's field initializers run. An
    // override must assign textField, because the lines after the call use it straight away.
    textField = new Text(this, SWT.BORDER);
    textField.setFont(ApplicationConfigurations.FONT_MEDIUM);
  }

  //--------------------------------------------------------------------------
  protected void createTextFieldMulti()
  {
    textField = new Text(this, SWT.BORDER | SWT.MULTI);
    textField.setFont(ApplicationConfigurations.FONT_MEDIUM);
  }

  public void setUpperCase(boolean upperCase)
  {
    this.upperCase = upperCase;
  }

  //--------------------------------------------------------------------------
  public void setEchoChar(char echo)
  {
    textField.setEchoChar(echo);
  }

  //--------------------------------------------------------------------------
  public void setFont(Font font)
  {
    super.setFont(font);

    textField.setFont(font);
  }

  /**
   * Setea el largo maximo del control
   * 
   * @param limit
   */
  //--------------------------------------------------------------------------
  public void setTextLimit(int limit)
  {
    textField.setTextLimit(limit);
  }

  //--------------------------------------------------------------------------
  @Override
  public boolean setFocus()
  {
    // Plain setFocus and forceFocus select all text first, so typing replaces the current value.
    return setFocus(true);
  }

  //--------------------------------------------------------------------------
  @Override
  public boolean forceFocus()
  {
    return forceFocus(true);
  }
  
  //--------------------------------------------------------------------------
  public boolean setFocus(boolean selectAll)
  {
    // Returns false without touching the widget when the field is missing or disposed. Otherwise
    // it returns the result of the inner control's focus call.
    if (textField != null && ! textField.isDisposed())
    {
      if (selectAll)
      {
        textField.selectAll();
      }
      return textField.setFocus();
    }
    
    return false;
  }

  //--------------------------------------------------------------------------
  public boolean forceFocus(boolean selectAll)
  {
    if (textField != null && ! textField.isDisposed())
    {
      if (selectAll)
      {
        textField.selectAll();
      }
      return textField.forceFocus();
    }
    
    return false;
  }
  
  //--------------------------------------------------------------------------
  public void setText(String text)
  {
    if (textField.isDisposed()) return;

    // null becomes an empty string. Otherwise the text is upper-cased when upperCase is set, so
    // "abc" is stored as "ABC" by default.
    textField.setText(text != null ? (upperCase ? text.toUpperCase() : text) : "");
  }

  //--------------------------------------------------------------------------
  public String getText()
  {
    return textField.getText();
  }

  //--------------------------------------------------------------------------
  public void setLabel(String text)
  {
    // Works only when the constructor received a title; without one, label stays null.
    label.setText(text);
  }

  //--------------------------------------------------------------------------
  public String getLabel()
  {
    return label.getText();
  }

  //--------------------------------------------------------------------------
  public void addSelectionListener(SelectionListener listener)
  {
    textField.addSelectionListener(listener);
  }

  //--------------------------------------------------------------------------
  public void removeSelectionListener(SelectionListener listener)
  {
    textField.removeSelectionListener(listener);
  }

  //--------------------------------------------------------------------------
  public void addKeyListener(KeyListener listener)
  {
    textField.addKeyListener(listener);
  }

  //--------------------------------------------------------------------------
  public void removeKeyListener(KeyListener listener)
  {
    textField.removeKeyListener(listener);
  }

  //--------------------------------------------------------------------------
  public void addFocusListener(FocusListener listener)
  {
    textField.addFocusListener(listener);
  }

  //--------------------------------------------------------------------------
  public void removeFocusListener(FocusListener listener)
  {
    textField.removeFocusListener(listener);
  }

  //--------------------------------------------------------------------------
  public void selectAll()
  {
    textField.selectAll();
  }

  //--------------------------------------------------------------------------
  public void clearSelection()
  {
    textField.clearSelection();
  }

  //--------------------------------------------------------------------------
  public Text getTextField()
  {
    return textField;
  }

  //--------------------------------------------------------------------------
  public void setTextField(Text textField)
  {
    // Only swaps the reference. Listeners added earlier, including the upper-casing one, stay on
    // the previous control.
    this.textField = textField;
  }

  //--------------------------------------------------------------------------
  public void setMessage(String text)
  {
    // Unlike the constructor's hint, this text is not translated.
    textField.setMessage(text);
  }

  //--------------------------------------------------------------------------
  @Override
  public void setToolTipText(String string)
  {
    if (textField.isDisposed()) return;
    
    textField.setToolTipText(string);
  }
  
  //--------------------------------------------------------------------------
  public void setSelection(int length)
  {
    textField.setSelection(length);
  }
  
  //--------------------------------------------------------------------------
  public String getMessage()
  {
    return textField.getMessage();
  }

  //--------------------------------------------------------------------------
  @Override
  public void addTraverseListener(TraverseListener listener)
  {
    textField.addTraverseListener(listener);
  }
  
  //--------------------------------------------------------------------------
  public void addModifyListener(ModifyListener modifyListener)
  {
    textField.addModifyListener(modifyListener);
  }

  //--------------------------------------------------------------------------
  @Override
  public void setEnabled(boolean enabled)
  {
    // Enables or disables only the inner Text. The composite and its caption keep their own state.
    this.textField.setEnabled(enabled);
  }

  /**
   * Retorna el label
   */
  //--------------------------------------------------------------------------
  public FTPosLabel getFTPosLabel()
  {
    return this.label;
  }
  
  //--------------------------------------------------------------------------
  @Override
  public String toString() 
  {
    if (textField.isDisposed()) return super.toString();
    // If the inherited string has an empty pair of braces, they are filled with the field's
    // current text. After disposal the inherited string is returned as is.
    return super.toString().replace("{}", "{" + textField.getText() + "}");
  }
}
