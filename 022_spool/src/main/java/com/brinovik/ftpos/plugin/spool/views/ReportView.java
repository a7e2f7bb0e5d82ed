/*
 * Extends a report dialog by adding an "Id" label and text field, with a preset value, to the
 * inherited groupParam. Callers read the field through getCodigo.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.report.ReportDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;

public class ReportView extends ReportDialog {

  private Text txtCodigo;

  /**
   * @wbp.parser.constructor
   */
  protected ReportView(Shell parentShell) {
    super(parentShell, "");
  }

  @Override
  protected Control createContents(Composite parent) {
    // super.createContents runs first, so the added label and field follow the dialog's own
    // controls in groupParam.
    Control ret = super.createContents(parent);

    Label lblCodigoExterno = new Label(groupParam, SWT.FLAT);
    lblCodigoExterno.setText("Id");
    lblCodigoExterno.setFont(ApplicationConfigurations.FONT_MEDIUM);

    txtCodigo = new Text(groupParam, SWT.BORDER);
    txtCodigo.setLayoutData(new GridData());
    txtCodigo.setFont(ApplicationConfigurations.FONT_MEDIUM);
    txtCodigo.setText("1845712");
    return ret;
  }

  /**
   * Both setFocus and partOpened force keyboard focus into the Id field.
   */
  public void setFocus() {
    txtCodigo.forceFocus();
  }

  public void partOpened(IWorkbenchPart part) {
    txtCodigo.forceFocus();
  }

  /**
   * Returns null before createContents has created the field, and otherwise the field's current
   * text.
   */
  public String getCodigo() {
    if (txtCodigo == null) {
      return null;
    }

    return txtCodigo.getText();
  }
}
