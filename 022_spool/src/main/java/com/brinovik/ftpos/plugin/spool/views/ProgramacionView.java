/*
 * Builds a view with an editable programming grid, a read-only output area and four buttons. Each
 * button press, and each confirmed save or undo, becomes a ProgramacionActionEvent sent to every
 * registered listener in the order they were added. On "save" the event carries the grid rows
 * packed into one pipe-separated string. Data comes back through setHeaderTrailer, which rebuilds
 * twenty rows from newline-separated text, and through setResult, which shows text on the display
 * thread. create must run first, since the grid and button methods return early while their
 * widgets are null.
 */
package com.brinovik.ftpos.plugin.spool.views;

import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.plugin.spool.controls.IToolbarListener;
import com.brinovik.ftpos.plugin.spool.listener.ProgramacionActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.ProgramacionActionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProgramacionView extends ControlledView<ProgramacionView>
  implements IToolbarListener {

  /**
   * getId returns this value, and setId ignores changes, so the id stays fixed.
   */
  public static final String ID =
    "com.brinovik.ftpos.plugin.spool.views.programacionview";

  /**
   * The list allows duplicates, so a listener added twice receives each event twice.
   */
  private final List<ProgramacionActionListener> listeners =
    new ArrayList<ProgramacionActionListener>();
  private GridAnnotatedBuilder<ProgramacionRow> gridProgramacion;
  private Text output;
  private FTPosButton btnEstado;
  private FTPosButton btnDiagnostico;
  private FTPosButton btnLeer;
  private FTPosButton btnCancelar;

  /**
   * Create contents of the view part.
   */
  public void create(Composite parent) {
    // Any exception while building widgets is logged rather than thrown, so the view may open
    // partly built.
    try {
      parent.setLayout(new GridLayout(1, false));

      Composite body = new Composite(parent, SWT.NONE);
      body.setLayout(new GridLayout(1, true));
      body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

      Group programacionGroup = new Group(body, SWT.NONE);
      programacionGroup.setText("Programación");
      programacionGroup.setLayout(new GridLayout(2, false));
      programacionGroup.setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      // The grid's columns, labels, editors and validator come from the annotations on
      // ProgramacionRow.
      gridProgramacion = new GridAnnotatedBuilder<ProgramacionRow>(
        programacionGroup, ProgramacionRow.class);
      gridProgramacion.build();
      gridProgramacion.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
        true));

      Group diagnosticoGroup = new Group(body, SWT.NONE);
      diagnosticoGroup.setText("Estado/Diagnóstico");
      diagnosticoGroup.setLayout(new GridLayout(1, false));
      diagnosticoGroup.setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

      // Read-only multi-line area that setResult fills.
      output = new Text(diagnosticoGroup, SWT.BORDER | SWT.READ_ONLY
        | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
      output.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

      // The button row sits directly in parent below body, which grabs the vertical space, so the
      // row keeps its natural height.
      Composite botonera = new Composite(parent, SWT.NONE);
      botonera.setLayout(new RowLayout(SWT.HORIZONTAL));
      botonera.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

      btnLeer = new FTPosButton(botonera);
      btnLeer.setLayoutData(new RowData());
      btnLeer.setText("@@Read", "c9");
      btnLeer.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          logger.trace("Presionó LEER en programación de impresora");
          // Each button sends a fixed command name (read, stat, diag or cancel) as the event's
          // button name.
          fireToolbarEvent("read");
        }
      });

      btnEstado = new FTPosButton(botonera);
      btnEstado.setLayoutData(new RowData());
      btnEstado.setText("@@Status", "F11");
      btnEstado.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          logger.trace("Presionó ESTADO en programación de impresora");
          fireToolbarEvent("stat");
        }
      });

      btnDiagnostico = new FTPosButton(botonera);
      btnDiagnostico.setLayoutData(new RowData());
      btnDiagnostico.setText("@@Diagnostic", "F12");
      btnDiagnostico.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          logger.trace("Presionó DIAGNÓSTICO en programación de impresora");
          fireToolbarEvent("diag");
        }
      });

      btnCancelar = new FTPosButton(botonera);
      btnCancelar.setLayoutData(new RowData());
      btnCancelar.setText("@@CancelH", "cH");
      btnCancelar.addSelectionListener(new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
          logger.trace("Presionó CANCELAR en programación de impresora");
          fireToolbarEvent("cancel");
        }
      });

      // Sent once the widgets exist, so only listeners registered before create see this "refresh"
      // event.
      fireToolbarEvent("refresh");
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Invoca al método {@link #fireToolbarEvent(String)}.
   * <p>
   * <strong>SINCRÓNICO</strong>.
   * </p>
   */
  public void onConfirm() {
    // Sends "save" only after the user answers yes, and "save" is the one command whose event
    // carries the grid contents.
    logger.trace("Presionó CONFIRMAR en programación de impresora");
    if (OptionDialog.openQuestion("Confirmación",
      "¿Está seguro de que desea modificar?")) {
      fireToolbarEvent("save");
    }
  }

  /**
   * Invoca al método {@link #fireToolbarEvent(String)}
   * <p>
   * <strong>SINCRÓNICO</strong>.
   * </p>
   */
  public void onCancel() {
    // Undo sends "read" again, the same command as the Read button, once the user confirms.
    logger.trace("Presionó DESHACER en programación de impresora");
    if (OptionDialog.openQuestion("Confirmación",
      "¿Está seguro de que desea deshacer los cambios?")) {
      fireToolbarEvent("read");
    }
  }

  @Override
  public void fireToolbarEvent(String buttonName) {
    // For "save" in any case, the packed grid text is attached as parameters, while other commands
    // carry only their name.
    final ProgramacionActionEvent event = new ProgramacionActionEvent(
      buttonName);
    if ("save".equalsIgnoreCase(buttonName)) {
      event.setParametros(getHeaderTrailer());
    }
    // Listeners run synchronously on the caller's thread, one after another.
    for (final ProgramacionActionListener l : listeners) {
      l.perform(event);
    }
  }

  /**
   * Packs rows in grid order as the attribute letter followed by the text, joined by "|". A null
   * attribute becomes N, and empty or null text yields just "N". For example, rows (E,"HOLA"),
   * (null,"X") and an empty row give "EHOLA|NX|N". Line numbers and H/T are not included.
   */
  private String getHeaderTrailer() {
    final StringBuilder retval = new StringBuilder();
    for (ProgramacionRow row : gridProgramacion.getGridRows()) {
      if (retval.length() > 0) {
        retval.append("|");
      }
      if (row.getTexto() == null || row.getTexto().isEmpty()) {
        retval.append("N");
        retval.append("");
      } else {
        retval.append(row.getAtributo() == null ? "N" : row.getAtributo());
        retval.append(row.getTexto());
      }
    }
    return retval.toString();
  }

  /**
   * Does nothing before create, and null or empty input leaves the grid with no rows. Otherwise it
   * builds exactly 20 rows, the i-th taken from the i-th newline-separated entry in the form
   * number|H-or-T|attribute+text.
   */
  public void setHeaderTrailer(String values) {
    if (gridProgramacion == null) {
      return;
    }
    List<ProgramacionRow> rows = new ArrayList<ProgramacionRow>();
    if (values != null && !values.isEmpty()) {
      String[] lines = values.split("\n");
      for (int i = 0; i < 20; i++) {
        String aux = "";
        if (i < lines.length) {
          aux = lines[i];
        }
        // A missing entry becomes "", which splits into one empty field, so parsing fields[0]
        // throws and the fallback row is used.
        String[] fields = aux.split("\\|");
        ProgramacionRow r = new ProgramacionRow();
        try {
          // For example, "3|H|EHOLA" gives linea 3, headerTrailer H, atributo E and texto HOLA.
          // "3|H" and "3|H|" both split into two fields, leaving attribute and text null.
          r.setLinea(new Integer(fields[0]));
          r.setHeaderTrailer(fields[1]);
          if (fields.length > 2) {
            r.setAtributo(fields[2].substring(0, 1));
            r.setTexto(fields[2].substring(1));
          }
        } catch (Exception e) {
          r.setLinea(i + 1);
          r.setHeaderTrailer(i < 10 ? "H" : "T");
          r.setAtributo("");
          r.setTexto("");
        }
        rows.add(r);
      }
    }
    gridProgramacion.setGridRows(rows);
  }

  /**
   * Posts the update to the display thread with asyncExec, and does nothing when the view has no
   * site. The pipe-separated pieces are concatenated, so "OK|PAPEL" shows "OKPAPEL", and null
   * shows empty text.
   */
  public void setResult(final String value) {
    if (this.getViewSite() == null) {
      return;
    }
    this.getViewSite().getShell().getDisplay().asyncExec(new Runnable() {
      public void run() {
        StringBuilder sb = new StringBuilder();
        if (value != null) {
          for (String line : value.split("\\|")) {
            sb.append(line);
          }
        }
        // The view may be closed before the posted runnable runs, so a disposed widget is left
        // alone.
        if (! output.isDisposed()) {
          output.setText(sb.toString());
        }
      }
    });
  }

  public void addProgramacionActionListener(
    final ProgramacionActionListener listener) {
    listeners.add(listener);
  }

  public void removeProgramacionActionListener(
    final ProgramacionActionListener listener) {
    listeners.remove(listener);
  }

  /**
   * Non-null while a status-line task is active, and showProgress and hideProgress use it as the
   * on/off flag.
   */
  private IProgressMonitor progressMonitor = null;

  /**
   * Starts an indeterminate task in the status line, and calls made while one is already shown do
   * nothing.
   */
  public void showProgress() {
    if (progressMonitor == null) {
      progressMonitor = this.getViewSite().getActionBars().getStatusLineManager().getProgressMonitor();
      progressMonitor.beginTask("Motor", IProgressMonitor.UNKNOWN);
    }
  }

  /**
   * The monitor is finished and cleared later on the display thread, so a showProgress call before
   * that runs still sees the old monitor and starts nothing.
   */
  public void hideProgress() {
    if (progressMonitor != null) {
      this.getViewSite().getShell().getDisplay().asyncExec(new Runnable() {
        public void run() {
          progressMonitor.done();
          progressMonitor = null;
        }
      });
    }
  }

  /**
   * Returns early until create has assigned the buttons, and then disables only the cancel button.
   */
  public void disableButtonCancel() {
    if (btnEstado == null) {
      return;
    }
    btnCancelar.setEnabled(false);
  }

  /**
   * Disables all four buttons, and enableButton turns them all back on.
   */
  public void disableButton() {
    if (btnEstado == null) {
      return;
    }
    btnEstado.setEnabled(false);
    btnDiagnostico.setEnabled(false);
    btnLeer.setEnabled(false);
    btnCancelar.setEnabled(false);
  }

  public void enableButton() {
    if (btnEstado == null) {
      return;
    }
    btnEstado.setEnabled(true);
    btnDiagnostico.setEnabled(true);
    btnLeer.setEnabled(true);
    btnCancelar.setEnabled(true);
  }

  @Override
  public String getId() {
    return ID;
  }

  /**
   * Ignored, so getId always returns ID.
   */
  @Override
  public void setId(String id) {
    // no hacer nada
  }

  /**
   * Standalone run that creates its own Display and Shell, builds the view into it and loops until
   * the shell closes, then disposes the display. No listeners are registered here.
   */
  public void run() {
    final Display display = new Display();
    final Shell shell = new Shell(display);
    create(shell);
    shell.open();
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    display.dispose();
  }

  public static void main(String[] args) {
    new ProgramacionView().run();
  }
}
