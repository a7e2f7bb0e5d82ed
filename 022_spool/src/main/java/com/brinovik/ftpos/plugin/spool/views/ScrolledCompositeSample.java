/*
 * Standalone SWT window that lays out a settings form inside a scrollable pane. The form has text
 * fields, editable port and baud-rate combos, a folder field with a chooser button, and a group of
 * six buttons. All buttons are made by one helper that records them by id in a map and routes
 * presses to buttonPressed. buttonPressed acts only on the OK and Cancel ids, calling empty
 * overridable hooks. run opens the window and blocks until it closes.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.PrinterUtil;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class ScrolledCompositeSample {

  /**
   * Kept as a field so the folder button's listener can read and write it.
   */
  private FTPosFreeText txtCarpetaImpresiones = null;
  private FTPosButton btnInstall;
  private FTPosButton btnStart;
  private FTPosButton btnNew;
  private FTPosButton btnCancel;
  private FTPosButton btnOk;
  private FTPosButton btnDelete;

  /**
   * The values 100 to 103 differ from IDialogConstants.OK_ID and CANCEL_ID, so all six buttons get
   * distinct keys in buttons.
   */
  private static final int BUTTON_ID_NEW = 100;
  private static final int BUTTON_ID_DELETE = 101;
  private static final int BUTTON_ID_INSTALL = 102;
  private static final int BUTTON_ID_START = 103;
  /**
   * Maps each button id to its button, and put replaces the entry if an id repeats.
   */
  private final HashMap<Integer, FTPosButton> buttons = new HashMap<Integer, FTPosButton>();;

  /**
   * Blocks in the SWT event loop until the shell is closed, then disposes the display.
   */
  public void run() {
    Display display = new Display();
    Shell shell = new Shell(display);
    createContents(shell);
    shell.open();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    display.dispose();
  }

  private void createContents(Composite parent) {
    boolean requerido = true;
    int anchoSugerido = 180;
    int altoSugerido = 30;

    // create the page container
    parent.setLayout(new FillLayout());
    // Shows child and adds scroll bars when the window is smaller than the minimum size set at the
    // end.
    final ScrolledComposite sc =
        new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);

    // create the form pane
    final Composite child = new Composite(sc, SWT.NONE);
    child.setLayout(new GridLayout(1, false));
    // Used only by the port combo, and the baud combo gets its own GridData because SWT layout
    // data must not be shared between controls.
    GridData gridDataFill2Cols = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridDataFill2Cols.horizontalSpan = 2;

    Group edicionGroup = new Group(child, SWT.NONE);
    edicionGroup.setText("Motor");
    edicionGroup.setLayout(new GridLayout(2, false));

    // Id
    new FTPosFreeText(edicionGroup, strFormat("Código", 34), null, requerido,
        anchoSugerido);

    // Codigo Externo
    new FTPosFreeText(edicionGroup, strFormat("Código Externo", 34), null,
        false, anchoSugerido);

    // Nombre corto
    new FTPosFreeText(edicionGroup, strFormat("Nombre Corto", 34), null,
        requerido, anchoSugerido);

    // Nombre
    new FTPosFreeText(edicionGroup, strFormat("Nombre", 34), null, requerido,
        anchoSugerido);

    // Puerto
    new FTPosLabel(edicionGroup, "Puerto:");
    Combo cmbPuerto = new Combo(edicionGroup, SWT.BORDER);
    cmbPuerto.setLayoutData(gridDataFill2Cols);
    List<String> puertos = new ArrayList<String>();
    // Installed printer names come first, followed by fixed Windows COM and Linux tty device
    // names.
    puertos.addAll(Arrays.asList(PrinterUtil.getPrintNames()));
    puertos.addAll(Arrays.asList("COM1", "COM2", "COM3",
        "COM4", "/dev/ttyS0", "/dev/ttyS1", "/dev/ttyS2", "/dev/ttyS3",
        "/dev/ttyS4", "/dev/ttyS5", "/dev/ttyUSB0", "/dev/ttyUSB1",
        "/dev/ttyUSB2", "/dev/ttyUSB3"));
    cmbPuerto.setItems(puertos.toArray(new String[0]));
    cmbPuerto.setFont(ApplicationConfigurations.FONT_MEDIUM);

    // Baudios
    new FTPosLabel(edicionGroup, "Velocidad: (baudios)");
    Combo cmbBaudios = new Combo(edicionGroup, SWT.BORDER);
    GridData gridDataBaudios = new GridData(SWT.FILL, SWT.FILL, true, false);
    gridDataBaudios.horizontalSpan = 2;
    cmbBaudios.setLayoutData(gridDataBaudios);

    List<String> baudios = new ArrayList<String>();
    // Standard baud rates are offered, and because the combo lacks SWT.READ_ONLY the user can also
    // type another value.
    baudios.addAll(Arrays.asList("9600", "14400", "19200", "28800",
        "38400", "56000", "57600", "115200"));
    cmbBaudios.setItems(baudios.toArray(new String[0]));

    cmbBaudios.setFont(ApplicationConfigurations.FONT_MEDIUM);

    // Carpeta Impresiones
    new FTPosLabel(edicionGroup, "Carpeta Impresiones:");
    txtCarpetaImpresiones = new FTPosFreeText(edicionGroup);
    txtCarpetaImpresiones.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
        false));
    // Upper-casing is turned off so typed folder paths keep their case.
    txtCarpetaImpresiones.setUpperCase(false);

    Button btnFolder = new Button(edicionGroup, SWT.NONE);
    btnFolder.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false,
        false));
    btnFolder.setText("...");
    btnFolder.setFont(ApplicationConfigurations.FONT_MEDIUM);
    // Opens a directory chooser at the current folder text. A cancelled dialog returns null, and
    // null or blank results are ignored, so the field keeps its value.
    btnFolder.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        DirectoryDialog directoryDialog =
            new DirectoryDialog(RCPUtils.getActiveShell());
        directoryDialog.setFilterPath(txtCarpetaImpresiones.getText());
        directoryDialog
            .setMessage("Seleccione la carpeta donde se guardarán los archivos de impresiones:");
        directoryDialog.setText("Carpeta");
        String selectedDirectory = directoryDialog.open();
        if (StringUtils.isNotBlank(selectedDirectory)) {
          txtCarpetaImpresiones.setText(selectedDirectory);
        }
      }
    });

    Group botonesGroup = new Group(child, SWT.HORIZONTAL);
    botonesGroup.setText("Botones");
    // The grid starts at 3 columns, and createFTPosButton adds one per button, so the six buttons
    // end up in one row of 9 columns.
    botonesGroup.setLayout(new GridLayout(3, true));

    createButtonsForButtonBar(botonesGroup);

    sc.setContent(child);

    // set the size of the scrolled content
    parent.setSize(600, 400);
    // With both expand flags set, child stretches to fill the pane, and scroll bars appear only
    // below 550x360.
    sc.setMinSize(550, 360);
    sc.setExpandHorizontal(true);
    sc.setExpandVertical(true);
  }

  /**
   * Left-pads texto with spaces to ancho characters through %Ns, so ("Nombre", 34) gives 28 spaces
   * then "Nombre". Longer texts are not cut. Null or blank text, or a null or non-positive width,
   * returns texto unchanged.
   */
  private String strFormat(final String texto, final Integer ancho) {
    if (texto == null || !StringUtils.isNotBlank(texto)
      || ancho == null || ancho <= 0) {
      return texto;
    }
    return String.format("%" + ancho.toString() + "s", texto);
  }

  /**
   * The call order here is the left-to-right order of the buttons in the row.
   */
  protected void createButtonsForButtonBar(Composite parent) {
    btnNew = createFTPosButton(parent, BUTTON_ID_NEW, "Nuevo", "sIns");
    btnDelete = createFTPosButton(parent, BUTTON_ID_DELETE, "Eliminar", "sSupr");
    btnInstall = createFTPosButton(parent, BUTTON_ID_INSTALL, "Instalar", "c5");
    btnStart = createFTPosButton(parent, BUTTON_ID_START, "Arrancar", "c7");
    btnOk = createFTPosButton(parent, IDialogConstants.OK_ID, "Confirmar",
        "F10");
    btnCancel =
        createFTPosButton(parent, IDialogConstants.CANCEL_ID, "Deshacer", "cZ");
  }

  private FTPosButton createFTPosButton(Composite parent, int id, String label,
      String keyName) {
    // increment the number of columns in the button bar
    ((GridLayout) parent.getLayout()).numColumns++;
    final FTPosButton button = new FTPosButton(parent);
    button.setText(label, keyName);
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        // Clearing doit marks the event as handled, so this listener calls buttonPressed at most
        // once per event.
        if (event.doit) {
          event.doit = false;
          buttonPressed(id);
        }
      }
    });
    buttons.put(id, button);
    return button;
  }

  /**
   * Only the OK and Cancel ids do anything, and presses of New, Delete, Install and Start fall
   * through with no effect.
   */
  protected void buttonPressed(int buttonId) {
    if (buttonId == IDialogConstants.OK_ID) {
      okPressed();
    } else if (IDialogConstants.CANCEL_ID == buttonId) {
      cancelPressed();
    }
  }

  /**
   * Called for the OK button, and does nothing here unless a subclass overrides it.
   */
  protected void okPressed() {

  }

  /**
   * Called for the Cancel button, and does nothing here unless a subclass overrides it.
   */
  protected void cancelPressed() {

  }

  public static void main(String[] args) {
    new ScrolledCompositeSample().run();
  }

}
