/*
 * Search dialog that lists traceable units for the given products through a TzAsyncProvider and
 * returns the ones the user picks. On OK, actualizarRowsAcumuladas gathers the rows with a
 * non-zero quantity in lot mode, or the checked rows otherwise. In per-unit mode, INSERT switches
 * to capture mode: a tiny hidden composite takes focus and a DatamatrixKeyListener reads scanner
 * keystrokes. A scan whose GTIN, serial, lot and expiry match a grid row puts that row in the base
 * dialog's rowsAcumuladas and confirms at once. The listener is static, shared by every instance,
 * and is disposed when capture ends or the dialog closes.
 */
package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.IDatamatrixReaderCallback;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TzSearchDialog extends SimpleSearchDialog<TzSearchGridRow> {
    /**
     * Static, so at most one scanner listener exists across all dialog instances; every path that
     * drops it disposes it and sets it to null.
     */
    private static DatamatrixKeyListener datamatrixKeyListener;
    protected Control captureControl = null;
    /**
     * Result list of the normal OK path; it is refilled on each OK, unlike the base rowsAcumuladas
     * used by the scan path.
     */
    List<TzSearchGridRow> rowsAcumuladasTz = new ArrayList<>();

    public TzSearchDialog(Shell parentShell, IUnidadTrazableManager manager, ICoreManager coreManager,
            List<Producto> productos) {
        // The lot/unit mode is read once here, so the provider keeps the isLote value current at
        // construction.
        super(null, parentShell, TzSearchGridRow.class, null,
                new TzAsyncProvider(manager, coreManager, productos, IngresoTzDialog.isLote), "Unidades Trazables Lote", 0, null);
        setConfirmWhenUniqueResult(false);
        setOpenWhenNoResults(false);
    }

    @Override  
    public List<TzSearchGridRow> myShow() {     	     		
        return super.myShow();
    }

    protected void createDialogAreaControls(Composite dialogArea) {
        super.createDialogAreaControls(dialogArea);
        this.crearCaptureControl(dialogArea);
    }

    protected void addListeners() {
        // Capture mode can only be started in per-unit mode; in lot mode the key is ignored.
        this.searchGrid.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.keyCode == 16777225) { // tecla INSERT
                    if (!IngresoTzDialog.isLote) {
                        logger.trace("Se presionó la tecla INSERT en la búsqueda de unidades trazables (TzSearchDialog)");
                        TzSearchDialog.this.activateCaptureMode(true);
                    }
                }
            }
        });
        super.addListeners();
    }
    
    /**
     * Calls the base okPressed directly, skipping this class's override, so a scanned confirmation
     * returns the matched row in rowsAcumuladas without rebuilding rowsAcumuladasTz from the grid.
     */
    protected void okPressedConfirm() {
        super.setConfirm(false);
        super.okPressed();
    }


    protected void okPressed() {
        // Must run before super.okPressed so the accumulated list is filled before the dialog
        // finishes.
        this.actualizarRowsAcumuladas();
        super.okPressed();
    }

    protected void cancelPressed() {
        // Return code 1 marks cancellation; actualizarRowsAcumuladas treats any code other than 0
        // as no result.
        this.setReturnCode(1);
        this.close();
    }

	/**
	 * The list is cleared first, so repeated OK presses never duplicate rows. In lot mode a row
	 * counts when its selected quantity is neither null nor zero; otherwise its selection flag
	 * decides.
	 */
	private List<TzSearchGridRow> actualizarRowsAcumuladas() {
        this.rowsAcumuladasTz.clear();
        if (IngresoTzDialog.isLote) {
            List<TzSearchGridRow> list = this.searchGrid.getGridRows();
            for (TzSearchGridRow item : list) {
                if (!BigDecimalUtils.nullOrZero(item.getCantidadSeleccionada())) {
                    this.rowsAcumuladasTz.add(item);
                }
            }
        } else {
            List<TzSearchGridRow> list = this.searchGrid.getGridRows();
            for (TzSearchGridRow item : list) {
                if (item.isSelected()) {
                    this.rowsAcumuladasTz.add(item);
                }
            }
        }

        // okPressed discards this value and reads getRowsAcumuladasTz instead, so the list is
        // filled even when null is returned here.
        return this.getReturnCode() == 0 ? this.rowsAcumuladasTz : null;
    }

    public List<TzSearchGridRow> getRowsAcumuladasTz() {
        return this.rowsAcumuladasTz;
    }

    /**
     * Empty bodies that do not call super, so the base class's versions of these two methods do
     * not run for this dialog.
     */
    protected void addConfirmRowSelectionKeyEventListener() {
    }

    protected void addMouseListener() {
    }

    private DatamatrixKeyListener agregarControlTrazabilidad() {
        // Created lazily; activateCaptureMode nulls the field beforehand, so each activation gets
        // a fresh listener.
        if (datamatrixKeyListener == null) {
            datamatrixKeyListener = new DatamatrixKeyListener(new IDatamatrixReaderCallback() {
                public void done(final DatosTrazabilidad datos) {
                    // Capture is switched off first, which hides the control and disposes this
                    // listener before the scan is matched.
                    activateCaptureMode(false);
                    Display.getDefault().syncExec(new Runnable() {
                        public void run() {
                            rowsAcumuladas.clear();
                            // All four scanned fields must be present. Matching is exact on GTIN
                            // and expiry, case-insensitive on serial and lot, and only the first
                            // matching row is taken.
                            if (datos.gtin != null && datos.serie != null && datos.lote != null && datos.vencimiento != null) {
                                List<TzSearchGridRow> list = searchGrid.getGridRows();                                
                                for (TzSearchGridRow item : list) {
                                    if (datos.gtin.equals(item.getGtin())
                                            && datos.serie.equalsIgnoreCase(item.getSerie())
                                            && datos.lote.equalsIgnoreCase(item.getLote())
                                            && datos.vencimiento.equals(item.getFechaVencimiento())) {
                                        rowsAcumuladas.add(item);
                                        break;
                                    }
                                }                                
                                if (!rowsAcumuladas.isEmpty()) {
                                    TzSearchDialog.this.okPressedConfirm();
                                }
                            }
                            // Warns both when fields were missing and when no row matched, since
                            // rowsAcumuladas stays empty in either case.
                            if (rowsAcumuladas.isEmpty()) {
                                NotifierDialog.notify("@@Traceability", "@@NoMatchFound", NotificationType.WARN);
                            }
                        }
                    });
                }

                public void failed(String data) {
                    TzSearchDialog.this.activateCaptureMode(false);
                }

                public void done(String data) {
                    TzSearchDialog.this.activateCaptureMode(false);
                }
            }, "TzSearchDialog");
        }

        return datamatrixKeyListener;
    }

    private void activateCaptureMode(final boolean activar) {
        // Runs on the UI thread through syncExec, because it can be called from the scanner
        // callback as well as from the key listener.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                if (activar) {
                    // Any previous listener is detached and disposed before a new one is added, so
                    // the control never holds two listeners.
                    if (TzSearchDialog.datamatrixKeyListener != null) {
                        TzSearchDialog.this.captureControl.removeKeyListener(TzSearchDialog.datamatrixKeyListener);
                        TzSearchDialog.datamatrixKeyListener.dispose();
                        TzSearchDialog.datamatrixKeyListener = null;
                    }

                    TzSearchDialog.this.captureControl.setVisible(true);
                    TzSearchDialog.this.captureControl.setFocus();
                    TzSearchDialog.this.captureControl.addKeyListener(TzSearchDialog.this.agregarControlTrazabilidad());
                } else {
                    TzSearchDialog.this.captureControl.setVisible(false);
                    if (TzSearchDialog.datamatrixKeyListener != null) {
                        TzSearchDialog.this.captureControl.removeKeyListener(TzSearchDialog.datamatrixKeyListener);
                        TzSearchDialog.datamatrixKeyListener.dispose();
                        TzSearchDialog.datamatrixKeyListener = null;
                    }
                }
            }
        });
    }

    /**
     * Releases the shared static listener when the dialog closes, so a later dialog does not pick
     * up a disposed or stale listener.
     */
    protected void beforeClose() {
        if (datamatrixKeyListener != null) {
            datamatrixKeyListener.dispose();
            datamatrixKeyListener = null;
        }

    }

    private void crearCaptureControl(Composite composite) {
        // A 2x2-pixel composite, hidden until capture mode, whose only job is to hold focus and
        // receive the scanner's keystrokes.
        this.captureControl = new Composite(composite, 0);
        this.captureControl.setFont(ApplicationConfigurations.FONT_SMALL);
        this.captureControl.setBackground(GUIHelper.COLOR_LIGHT_GREEN);
        this.captureControl.setData("Capturador de teclas");
        GridData gd = new GridData();
        gd.heightHint = 2;
        gd.widthHint = 2;
        this.captureControl.setLayoutData(gd);
        this.captureControl.setVisible(false);
    }

}
