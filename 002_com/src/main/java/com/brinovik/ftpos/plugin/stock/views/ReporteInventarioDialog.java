/*
 * Shows a modal options dialog for the inventory report and hands back the chosen listing format.
 * show() presets the detailed format on a Resultado, builds the shell and waits in open().
 * createContents positions the groups and buttons with fixed bounds, binds the Detallado radio to
 * Resultado.listadoDetallado, and attaches one key listener to every control. Aceptar and F10
 * close the dialog and keep the result. Cancelar and ESC set resultado to null before closing,
 * which callers treat as a cancellation.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class ReporteInventarioDialog extends Dialog {
	
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Set in createContents and used by show() after open() returns.
	 */
	private DataBindingContext m_bindingContext;
	
	/**
	 * Written only by the binding on listadoDetallado; a false value means the Ticket radio was
	 * chosen instead.
	 */
	public class Resultado {
		private boolean listadoDetallado;
		private boolean listadoTicket;
		public boolean isListadoDetallado() {
			return listadoDetallado;
		}
		public boolean isListadoTicket() {
			return listadoTicket;
		}
		public void setListadoDetallado(boolean listadoDetallado) {
			this.listadoDetallado = listadoDetallado;
		}
		public void setListadoTicket(boolean listadoTicket) {
			this.listadoTicket = listadoTicket;
		}
	}
	
	private Resultado resultado = null;
	
	/**
	 * Lazily creates the result so that show() and initDataBindings share the same object; after a
	 * cancel, a fresh unbound object is created on the next call.
	 */
	public Resultado getResultado() {
		if(resultado == null) resultado = new Resultado();
		return resultado;
	}
	public void setResultado(Resultado resultado) {
		this.resultado = resultado;
	}
	private Button btnDetallado;
	private Button btnTicket;
	private Button btnOrdenAlfabetico;
	/**
	 * Held so that createKeyListener returns the same instance for every control.
	 */
	private KeyListener keyListener = null;

	public ReporteInventarioDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = (Composite) super.createContents(parent);
		getShell().setText("Reporte Inventario");
		// A null layout leaves each control at exactly its setBounds position and size.
		container.setLayout(null);
		
		Group grpTipoDeReporte = new Group(container, SWT.NONE);
		grpTipoDeReporte.setText("Formato de listado");
		grpTipoDeReporte.setBounds(10, 10, 179, 102);
		
		btnDetallado = new Button(grpTipoDeReporte, SWT.RADIO);
		// Matches the listadoDetallado value of true that show() sets before the binding's first
		// sync.
		btnDetallado.setSelection(true);
		btnDetallado.setText("&1 - Detallado");
		btnDetallado.setBounds(10, 23, 159, 16);
		
		btnTicket = new Button(grpTipoDeReporte, SWT.RADIO);
		btnTicket.setBounds(10, 44, 159, 16);
		btnTicket.setText("&2 - Ticket");
		
		
		Group grpOrdenDeListado = new Group(container, SWT.NONE);
		grpOrdenDeListado.setText("Orden de listado");
		grpOrdenDeListado.setBounds(195, 10, 202, 102);
		
		btnOrdenAlfabetico = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenAlfabetico.setSelection(true);
		btnOrdenAlfabetico.setBounds(10, 25, 182, 16);
		btnOrdenAlfabetico.setText("&4 - Producto");
		
		
		
		
		
		/* BOTON ACEPTAR */
		Button btnaceptar = new Button(container, SWT.NONE);
		// Only closes, because resultado already carries the bound radio choice.
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó Aceptar en diálogo Reporte Inventario");
				close();
			}
		});
		btnaceptar.setSelection(true);
		btnaceptar.setBounds(82, 137, 75, 25);
		btnaceptar.setText("Aceptar");
		
		
		/* BOTON CANCELAR */
		Button btncancelar = new Button(container, SWT.NONE);
		btncancelar.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó Cancelar en diálogo Reporte Inventario");
				// close() does not change the OK return code, so nulling resultado is what marks
				// this as a cancel.
				setResultado(null);
				close();
			}
		});
		btncancelar.setBounds(222, 137, 75, 25);
		btncancelar.setText("Cancelar");
		
		
		
		// Has to follow the creation of btnDetallado, which the binding observes.
		m_bindingContext = initDataBindings();
		
		// Called after every control exists so the recursion covers the buttons too.
		assignInnerControlKeyEvent(container);
		
		return container;
	}

	/**
	 * Depth-first walk that adds the shared listener to each control and each Composite's
	 * children, so the shortcuts fire whichever widget has focus.
	 */
	private void assignInnerControlKeyEvent(Control control) {

		KeyListener listener = createKeyListener();

		control.addKeyListener(listener);
		
		if (control instanceof Composite) {
			Composite composite = (Composite) control;
			for (Control childControl : composite.getChildren()) {
				assignInnerControlKeyEvent(childControl);
			}
		}

	}
	
	private KeyListener createKeyListener() {
		
		if (keyListener == null) {
			keyListener = new KeyListener() {
	            public void keyPressed(KeyEvent e) {
	            	// F10 acts like Aceptar and ESC below acts like Cancelar; both checks run on
	            	// each key press.
	            	if (e.keyCode == SWT.F10) {
	            		logger.trace("Presionó F10 en diálogo Reporte Inventario");
	            		close();
	            	}
	            	
	            	if (e.keyCode == SWT.ESC) {
	            		logger.trace("Presionó ESC en diálogo Reporte Inventario");
	            		setResultado(null);
	            		close();
	            	}
	            }
	
	            public void keyReleased(KeyEvent e) {
	            }
	        };
		}
        return keyListener;
	}
	
	/**
	 * The preset makes the Detallado radio start selected. The result is the bound Resultado, or
	 * null when Cancel, ESC or a non-OK close such as the title-bar button ended the dialog.
	 */
	public Resultado show() {
		getResultado().setListadoDetallado(true);
		
		create();
		this.getShell().forceActive();
		if (open() != OK) setResultado(null);
		m_bindingContext.updateTargets();
		return resultado;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Covers the fixed layout: the right group ends at 397 px wide and the buttons end at 162
		// px down, plus a margin for the frame.
		return new Point(413, 208);
	}
	/**
	 * Links the Detallado radio selection to the listadoDetallado property both ways, and pushes
	 * the model value to the widget when the binding is created.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue btnDetalladoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnDetallado);
		IObservableValue getResultadoListadoDetalladoObserveValue = PojoObservables.observeValue(getResultado(), "listadoDetallado");
		bindingContext.bindValue(btnDetalladoObserveSelectionObserveWidget, getResultadoListadoDetalladoObserveValue, null, null);
		return bindingContext;
	}
}
