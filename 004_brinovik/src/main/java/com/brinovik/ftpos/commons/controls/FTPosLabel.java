/*
 * A caption composite: a translated Label, optionally followed by a dark-red "*" when the field is
 * required, each in its own grid column. A right-click menu on the label copies its current text
 * to the clipboard as plain text. The Clipboard is created per instance and released when the
 * control is disposed.
 */
package com.brinovik.ftpos.commons.controls;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class FTPosLabel extends Composite
{

  private final Label label;
  private Label requiredMark;
  /**
   * Final, so it must be assigned in the constructor. The menu listener reads it only when the
   * menu item is chosen, which is after construction ends.
   */
  private final Clipboard clipboard;

  //------------------------------------------------------------------------------------------------------------------
  public FTPosLabel(final Composite parent, String text)
  {
    this(parent, text, false);
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public FTPosLabel(final Composite parent, String text, int style)
  {
    this(parent, text, false, style);
  }

  //------------------------------------------------------------------------------------------------------------------
  public FTPosLabel(final Composite parent, String text, boolean required)
  {
    this(parent, text, required, SWT.NONE);
  }
  
  //------------------------------------------------------------------------------------------------------------------
  public FTPosLabel(final Composite parent, String text, boolean required, int style)
  {
    super(parent, style);
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 3;
    layout.verticalSpacing = 3;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    this.setLayout(layout);

    label = new Label(this, 0x800000 | style);
    label.setLayoutData(new GridData(0, 0, false, false));
    label.setFont(ApplicationConfigurations.FONT_MEDIUM);

    // The required mark adds a second column, so the asterisk sits directly right of the caption.
    if (required)
    {
      this.requiredMark = new Label(this, 0x800000);
      requiredMark.setFont(ApplicationConfigurations.FONT_MEDIUM);
      requiredMark.setForeground(GUIHelper.COLOR_DARK_RED);
      requiredMark.setText("*");

      layout.numColumns++;
    }

    // An empty or null caption falls back to "label" before translation, so the caption never ends
    // up empty at this point.
    text = (StringUtils.isEmpty(text)) ? "label" : text;
    label.setText(MessagesManager.tra(text));

    
    Menu menu = new Menu(label);      
    MenuItem item = new MenuItem(menu, SWT.PUSH);
    item.setText("Copiar al portapapeles");
    
    label.setMenu(menu);
    
    item.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        TextTransfer textTransfer = TextTransfer.getInstance();
        // Copies getText() at the moment of selection, so it picks up any text set later with
        // setText.
        clipboard.setContents(new Object[]
        { getText() }, new Transfer[]
        { textTransfer });
      }
    });
    
    clipboard = new Clipboard(getDisplay());
    // A parent's dispose releases this control without calling its dispose(), but the Dispose
    // event fires either way.
    addDisposeListener(e -> clipboard.dispose());
    
  }

  //------------------------------------------------------------------------------------------------------------------
  @Override
  public void setFont(Font font)
  {
    super.setFont(font);

    this.label.setFont(font);
  }

  //------------------------------------------------------------------------------------------------------------------
  public void setText(String string)
  {
    // Unlike the constructor, this sets the text without running it through MessagesManager.tra.
    this.label.setText(string);
  }

  //------------------------------------------------------------------------------------------------------------------
  public String getText()
  {
    return this.label.getText();
  }

  //------------------------------------------------------------------------------------------------------------------
  @Override
  public void dispose()
  {
    super.dispose();
    
    this.clipboard.dispose();
  }

  //------------------------------------------------------------------------------------------------------------------
  @Override
  public void setEnabled(boolean enabled)
  {
    // Disables both the composite and the inner caption. The asterisk is a child of the composite,
    // so it is not touched directly here.
    super.setEnabled(enabled);
    
    this.label.setEnabled(enabled);
  }

  //------------------------------------------------------------------------------------------------------------------
  @Override
  public String toString() 
  {
    return super.toString().replace("{}", "{" + this.label.getText() + "}");
  }
 
  //------------------------------------------------------------------------------------------------------------------
  @Override
  public void addMouseListener(MouseListener listener)
  {
    // Registers the listener on both the composite and the inner label, so clicks on either
    // surface reach it.
    super.addMouseListener(listener);
    
    this.label.addMouseListener(listener);
  }
  
}
