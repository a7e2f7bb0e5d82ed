/*
 * Shows a dialog where the user picks one of four targets for importing or exporting inventory,
 * and returns the choice as a Resultado of boolean flags. show() marks the PT10 flag, builds the
 * shell through create(), and blocks in open(). createContents places radio buttons whose
 * selection listeners write into the shared Resultado, and binds the PT10 radio to the hasarPT10
 * property. Aceptar and F10 close and keep the flags. Cancel and ESC null the result, so show()
 * returns null.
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
	 * Holds the user's choice and is created lazily by getResultado. The listeners and the binding
	 * write into whichever instance existed when createContents ran, and cancelling sets this
	 * field back to null.
	 */
	private Resultado resultado = null;
	
	private Button btnHasarPT10;
	private Button btnHasarPT80;
	private Button btnArchivo;
	private Button btnArchivoIdProducto;
	
	/**
	 * Built once by createKeyListener, and the same instance is attached to every control in the
	 * dialog.
	 */
	private KeyListener keyListener = null;
	
	/**
	 * Fixed at construction: true gives the import title and enables option 4, false gives the
	 * export title and disables it.
	 */
	private Boolean importar = false; //importar = true, exportar = false
	
	/**
	 * Flags read by the caller after show(). The PT10 flag is filled by the data binding and the
	 * others by radio listeners. Option 4 sets both archivo and archivoIdProducto, so archivo is
	 * true for either file option and archivoIdProducto tells the two apart.
	 */
	public class Resultado{
		/**
		 * Indica si se debe exportar inventario a dispositivo Hasar PT10
		 */
		private boolean hasarPT10;
		
		/**
		 * Indica si se debe exportar inventario a dispositivo Hasar PT80
		 */
		private boolean hasarPT80;
		
		/**
		 * Indica si se debe exportar inventario a un archivo con codigo barras
		 */
		private boolean archivo;
		
		/**
		 * Indica si se debe exportar inventario a un archivo con id producto
		 */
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
	 * After a reset to null, the next call returns a fresh instance with every flag false.
	 */
	public Resultado getResultado() {
		if(resultado==null)
			resultado = new Resultado();
		return resultado;
	}

	public void setResultado(Resultado resultado) {
		this.resultado = resultado;
	}

	public ImportarExportarInventarioDialog(Shell parentShell, boolean importar) {
		super(parentShell);
		this.importar = importar;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Composite container = (Composite) super.createContents(parent);
		if (importar)
			getShell().setText("Importar Inventario");
		else	
			getShell().setText("Exportar Inventario");
		
		// With no layout on the container, the absolute bounds below place the group and the two
		// push buttons.
		container.setLayout(null);
		
		Group grpTipoDeDispositivo = new Group(container, SWT.SHADOW_IN);
		grpTipoDeDispositivo.setText("Seleccione el dispositivo");
		grpTipoDeDispositivo.setBounds(10, 10, 275, 120);
		RowLayout rl = new RowLayout();
		// RowLayout positions the radios itself when the group is laid out, so the setBounds calls
		// on them hold only until then.
		grpTipoDeDispositivo.setLayout(rl);
	
		btnHasarPT10 = new Button(grpTipoDeDispositivo, SWT.RADIO);
		// Preselected, with no listener; the binding in initDataBindings keeps hasarPT10 in step
		// with this radio.
		btnHasarPT10.setSelection(true);
		btnHasarPT10.setText("&1 - Dispositivo HASAR PT 10");
		btnHasarPT10.setBounds(10, 5, 275, 16);
		
		btnHasarPT80 = new Button(grpTipoDeDispositivo, SWT.RADIO);
		btnHasarPT80.setBounds(10, 30, 275, 16);
		btnHasarPT80.setText("&2 - Dispositivo HASAR PT 80");
		btnHasarPT80.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Seleccionó opción 'Dispositivo HASAR PT 80' en diálogo importar/exportar inventario");
				// SWT sends selection events to the radio being deselected as well, so reading
				// getSelection() also clears the flag when the user moves off this option.
				getResultado().setHasarPT80(((Button)e.getSource()).getSelection());
			}
		});

		btnArchivo = new Button(grpTipoDeDispositivo, SWT.RADIO);
		btnArchivo.setBounds(10, 55, 275, 16);
		btnArchivo.setText("&3 - Archivo con Codigo Barras (csv)");
		btnArchivo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Seleccionó opción 'Archivo con Codigo Barras' en diálogo importar/exportar inventario");
				getResultado().setArchivo(((Button)e.getSource()).getSelection());
				// Option 3 means a barcode file, so the product-id flag is forced off even if
				// option 4 set it earlier.
				getResultado().setArchivoIdProducto(false);
			}
		});
		
		btnArchivoIdProducto = new Button(grpTipoDeDispositivo, SWT.RADIO);
		btnArchivoIdProducto.setBounds(10, 80, 275, 16);
		btnArchivoIdProducto.setText("&4 - Archivo con ID de Producto (csv)");
		// Option 4 is offered only in import mode.
		if (importar)
			btnArchivoIdProducto.setEnabled(true);
		else	
			btnArchivoIdProducto.setEnabled(false);
		
		btnArchivoIdProducto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Seleccionó opción 'Archivo con ID de Producto' en diálogo importar/exportar inventario");
				getResultado().setArchivo(((Button)e.getSource()).getSelection());
				// Both flags follow this radio, so selecting it gives archivo=true and
				// archivoIdProducto=true.
				getResultado().setArchivoIdProducto(((Button)e.getSource()).getSelection());
			}
		});
		
		Button btnaceptar = new Button(container, SWT.NONE);
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó Aceptar en diálogo importar/exportar inventario");
				// close() leaves the result in place and does not touch the return code, so open()
				// in show() still returns OK.
				close();
			}
		});
		btnaceptar.setSelection(true);
		btnaceptar.setBounds(31, 137, 100, 30);
		btnaceptar.setText("Aceptar");
		
		Button btncancelar = new Button(container, SWT.NONE);
		btncancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó Cancelar en diálogo importar/exportar inventario");
				// Clearing first makes show() return null for a cancelled dialog.
				setResultado(null);
				close();
			}
		});
		btncancelar.setBounds(156, 137, 100, 30);
		btncancelar.setText("Cancelar");

		// Must run after btnHasarPT10 exists, because the binding observes that widget.
		m_bindingContext = initDataBindings();
		
		// Runs after every control is built, so each one gets the key listener; controls added
		// later would not.
		assignInnerControlKeyEvent(container);
		
		return container;
	}

	/**
	 * Adds the listener to this control and recurses through every descendant, so F10 and ESC work
	 * whichever control has focus.
	 */
	private void assignInnerControlKeyEvent(Control control) {
		// Add key listener to dialog composite
		control.addKeyListener(createKeyListener());
		
		// Check if the control is a composite
		if(control instanceof Composite) {
			// Cast to composite and recurse to all children
			for(Control cx : ((Composite)control).getChildren()) {
				assignInnerControlKeyEvent(cx);
			}
		}
	}
	
	private KeyListener createKeyListener() {
		if(keyListener == null) {
			keyListener = new KeyListener() {
				
				@Override
				public void keyReleased(KeyEvent e) {
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
					// F10 acts like Aceptar: it closes and keeps the flags.
					if(e.keyCode == SWT.F10){
						logger.trace("Presionó F10 en diálogo importar/exportar inventario");
						close();
					}
					if (e.keyCode == SWT.ESC){
						logger.trace("Presionó ESC en diálogo importar/exportar inventario");
						setResultado(null);
						close();
						// Taken: else the workbench hands the key on to the window behind, whose ESC cancels its operation.
						e.doit = false;
					}
				}
			};
		}
		
		return keyListener;
	}

	public Resultado show() {
		// Set before create() so the model already agrees with the preselected PT10 radio when the
		// binding is built.
		getResultado().setHasarPT10(true);
		create();
		getShell().forceActive();
		// open() blocks until the dialog closes; any return code other than OK also discards the
		// result.
		if (open() != OK) setResultado(null);
		m_bindingContext.updateTargets();

		// Returns the field, not getResultado(), so a cancelled dialog yields null instead of a
		// new empty result.
		return resultado;
	}
	
	@Override
	protected Point getInitialSize() {
		// Sized to fit the absolute bounds: the group ends at x 285 and the push buttons end at y
		// 167.
		return new Point(300, 220);
	}
	
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue btnDetalladoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnHasarPT10);
		IObservableValue getResultadoListadoDetalladoObserveValue = PojoObservables.observeValue(getResultado(), "hasarPT10");
		// Null strategies give the default two-way update between the radio's selection and
		// Resultado.hasarPT10.
		bindingContext.bindValue(btnDetalladoObserveSelectionObserveWidget, getResultadoListadoDetalladoObserveValue, null, null);
		return bindingContext;
	}
}
