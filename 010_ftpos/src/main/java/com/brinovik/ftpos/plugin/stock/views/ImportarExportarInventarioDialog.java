/*
 * Shows a modal choice of where inventory is read from or written to: two HASAR devices, a barcode
 * CSV file or, only when importing, a product ID CSV file. show() seeds a Resultado with the first
 * device chosen, builds the widgets through createContents, blocks in open() and returns that
 * Resultado or null. The PT 10 radio is tied to the hasarPT10 flag through data binding, while the
 * two file radios write their flags from selection listeners. Aceptar and F10 close keeping the
 * result; Cancelar and ESC clear it before closing.
 */
package com.brinovik.ftpos.plugin.stock.views;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoObservables;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class ImportarExportarInventarioDialog extends Dialog {
	private final Logger logger = Logger.getLogger(this.getClass());
	private DataBindingContext m_bindingContext;
	/**
	 * Created lazily by getResultado and set to null on cancel, which is how show() reports a
	 * cancel. The binding made in initDataBindings keeps the instance that existed when it ran, so
	 * replacing this field does not move the binding.
	 */
	private ImportarExportarInventarioDialog.Resultado resultado = null;
	
	private Button btnHasarPT10;
	private Button btnHasarPT80;
	private Button btnArchivo;
	private Button btnArchivoIdProducto;
	
	private KeyListener keyListener = null;
	/**
	 * Set once by the constructor; picks the shell title and whether option 4 can be chosen.
	 */
	private Boolean importar = false;
	/**
	 * Holds the chosen source: hasarPT10 is filled by the binding, archivo and archivoIdProducto
	 * by the two file radio listeners.
	 */
	public class Resultado {
        private boolean hasarPT10;
        private boolean hasarPT80;
        private boolean archivo;
        private boolean archivoIdProducto;
        
        public boolean isHasarPT10() {
            return hasarPT10;
        }
        
        public boolean isHasarPT80() {
            return hasarPT80;
        }
        
        public boolean isArchivo() {
            return archivo;
        }
        
        
        public boolean isArchivoIdProducto() {
            return archivoIdProducto;
        }
        
        public void setHasarPT10(boolean hasarPT10) {
            this.hasarPT10 = hasarPT10;
        }
        
        public void setHasarPT80(boolean hasarPT80) {
            this.hasarPT80 = hasarPT80;
        }
        
        public void setArchivo(boolean archivo) {
            this.archivo = archivo;
        }
        
        public void setArchivoIdProducto(boolean archivoIdProducto) {
            this.archivoIdProducto = archivoIdProducto;
        }
        
        
	}

	/**
	 * @return the resultado
	 */
	public ImportarExportarInventarioDialog.Resultado getResultado() {
		// Creating on demand lets show() and initDataBindings share one instance before any widget
		// exists; after setResultado(null) the next call makes a fresh one with every flag false.
		if (resultado == null) 
			this.resultado = new ImportarExportarInventarioDialog.Resultado();
		return resultado;
	}

	/**
	 * @param resultado the resultado to set
	 */
	public void setResultado(ImportarExportarInventarioDialog.Resultado resultado) {
		this.resultado = resultado;
	}

	public ImportarExportarInventarioDialog(Shell parentShell, boolean importar) {
		super(parentShell);		
		this.importar = importar;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Composite container = (Composite) super.createContents(parent);
		if (importar) {
			getShell().setText("Importar Inventario");
		} else {
			getShell().setText("Exportar Inventario");
		}
		// With no layout on the container, the group and the two buttons sit at their setBounds
		// positions, sized to the 300 x 220 shell from getInitialSize.
		container.setLayout(null);
		
		Group grpTipoDeDispositivo = new Group(container, SWT.SHADOW_IN);
        grpTipoDeDispositivo.setText("Seleccione el dispositivo");
        grpTipoDeDispositivo.setBounds(10, 10, 275, 120);
        // RowLayout arranges the radios inside the group, so their own setBounds values are
        // replaced whenever the group lays out.
        RowLayout rl = new RowLayout();
        grpTipoDeDispositivo.setLayout(rl);
        
        
        btnHasarPT10 = new Button(grpTipoDeDispositivo, SWT.RADIO);
        // Starts selected to match the hasarPT10 = true that show() seeds before the widgets
        // exist.
        btnHasarPT10.setSelection(true);
        btnHasarPT10.setText("&1 - Dispositivo HASAR PT 10");
        btnHasarPT10.setBounds(10, 5, 275, 16);

        btnHasarPT80 = new Button(grpTipoDeDispositivo, SWT.RADIO);
        btnHasarPT80.setBounds(10, 30, 275, 16);
        btnHasarPT80.setText("&2 - Dispositivo HASAR PT 80");
        
        btnArchivo = new Button(grpTipoDeDispositivo, SWT.RADIO);
        btnArchivo.setBounds(10, 55, 275, 16);
        btnArchivo.setText("&3 - Archivo con Codigo Barras (csv)");
        btnArchivo.addSelectionListener(new SelectionAdapter() {
        	@Override
            public void widgetSelected(SelectionEvent e) {
        		logger.trace("Seleccionó opción 'Archivo con Codigo Barras' en diálogo importar/exportar inventario");
                // SWT radios also fire this when they lose selection, so archivo follows this
                // button's state: picking option 3 gives archivo true and archivoIdProducto false,
                // and leaving it sets archivo false.
                getResultado().setArchivo( ((Button)e.getSource()).getSelection());
                getResultado().setArchivoIdProducto(false);
            }
        });
        
        btnArchivoIdProducto = new Button(grpTipoDeDispositivo, SWT.RADIO);
        btnArchivoIdProducto.setBounds(10, 80, 275, 16);
        btnArchivoIdProducto.setText("&4 - Archivo con ID de Producto (csv)");
        // The product ID file is offered only for import; on export the radio stays disabled.
        if (this.importar) {
        	btnArchivoIdProducto.setEnabled(true);
        } else {
        	btnArchivoIdProducto.setEnabled(false);
        }
        btnArchivoIdProducto.addSelectionListener(new SelectionAdapter() {
        	@Override
            public void widgetSelected(SelectionEvent e) {
        		logger.trace("Seleccionó opción 'Archivo con ID de Producto' en diálogo importar/exportar inventario");
                // Picking option 4 gives archivo true and archivoIdProducto true, so option 4 is
                // told apart from option 3 only by archivoIdProducto.
                getResultado().setArchivo( ((Button)e.getSource()).getSelection());
                getResultado().setArchivoIdProducto(true);
            }
        });
        
		Button btnaceptar = new Button(container, SWT.NONE);
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				logger.trace("Presionó Aceptar en diálogo importar/exportar inventario");				
				// close() leaves the dialog's return code at its default OK, so show() returns the
				// filled Resultado.
				close();
			}
		});
		btnaceptar.setSelection(true);
		btnaceptar.setBounds(31, 137, 100, 30);
		btnaceptar.setText("Aceptar");

		Button btncancelar = new Button(container, SWT.NONE);
		btncancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				logger.trace("Presionó Cancelar en diálogo importar/exportar inventario");				
				// Clearing here is what makes show() return null, because close() alone does not
				// set a CANCEL return code.
				setResultado(null);
				close();
			}
		});
		btncancelar.setBounds(156, 137, 100, 30);
		btncancelar.setText("Cancelar");
		// Must run after btnHasarPT10 is created, since the binding observes that widget's
		// selection.
		m_bindingContext = initDataBindings();
		
		// Runs last so every widget built above gets the F10 and ESC handling.
		assignInnerControlKeyEvent(container);
		return container;
	}
	
	/**
	 * Recursivamente agrega el evento de KeyPress a todos los controles que
	 * se encuentran dentro de un control dado.
	 * 
	 * @param control control dado.
	 */	
	private void assignInnerControlKeyEvent(Control control) {
		// Se agrega KeyListener a cada control.
		control.addKeyListener(createKeyListener());
		
		if (control instanceof Composite) {
			// Si el control actual es Composite se agrega el listener a cada control interno.
			Composite composite = (Composite) control;
			// Recurses into children, so radios nested in the group are reached as well as direct
			// children.
			for(Control c : composite.getChildren()) {
				assignInnerControlKeyEvent(c);
			}
		} else {
			// Si no es Composite simplemente se retorna "void".
			return;
		}		
	}
	
	/**
	 * Crea un KeyListener para ser utilizado por varios componentes del dialogo.
	 * 
	 * @return keyListener creado.
	 */
	private KeyListener createKeyListener() {
		// Built once and cached in keyListener, so the same instance is attached to every control.
		if (keyListener == null) {
			
			keyListener = new KeyListener() {
				@Override
				public void keyReleased(KeyEvent arg0) {
					// No se necesita.
				}
				
				@Override
				public void keyPressed(KeyEvent e) {			
					// F10 behaves like Aceptar: the result is kept.
					if (e.keyCode == SWT.F10) {
						logger.trace("Presionó F10 en diálogo importar/exportar inventario");
						close();
					}
					
					// ESC behaves like Cancelar: the result is cleared first so show() returns
					// null.
					if (e.keyCode == SWT.ESC) {
						logger.trace("Presionó ESC en diálogo importar/exportar inventario");
						setResultado(null);
						close();
					}
				}
			};		
		}
		
		return keyListener;
	}
	
	/**
	 * Setea el resultado para retornarlo posteriormente mediante "getResultado".
	 * Muestra el dialogo al usuario y lo obliga a seleccionar cual es el dispositivo utilizado.
	 *
	 * <p>Si el usuario interrumpe la operacion (se escapa o presiona Cancelar), el
	 * resultado es "null".
	 * 
	 * @return resultado del dialogo.
	 */
	public ImportarExportarInventarioDialog.Resultado show() {
		// Seeding before create() gives the bound flag its starting value and makes the Resultado
		// exist before initDataBindings observes it.
		getResultado().setHasarPT10(true);
		create();
		getShell().forceActive();
		// Covers the Dialog's own cancel path, which returns CANCEL; the custom Cancel button and
		// ESC clear resultado themselves instead.
		if (open() == CANCEL) {
			setResultado(null);
		}
		
		m_bindingContext.updateTargets();
		
		// Reads the field rather than getResultado(), so a cleared result comes back as null
		// instead of a new empty Resultado.
		return resultado;
	}

	@Override
	protected Point getInitialSize() {
		// Fits the absolute bounds above: the group ends at y 130 and the buttons at y 167, and
		// the widest widgets reach x 285.
		return new Point(300, 220);
	}

	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Two-way link between the PT 10 radio's selection and the hasarPT10 property of the
		// current Resultado.
		IObservableValue btnDetalladoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnHasarPT10);
		IObservableValue getResultadoListadoDetalladoObserveValue = PojoObservables.observeValue(getResultado(), "hasarPT10");
		bindingContext.bindValue(btnDetalladoObserveSelectionObserveWidget, getResultadoListadoDetalladoObserveValue, null, null);
		return bindingContext;
	}
}
