/*
 * Lets the user pick a report listing format in a modal dialog and returns the pick as a
 * Resultado, or null on cancel. show() seeds the detailed format and calls create(). That triggers
 * createContents, which places widgets by absolute bounds, binds the Detallado radio to
 * Resultado.listadoDetallado and gives every control the same key listener. open() then blocks
 * until close. Aceptar and F10 leave the bound object in place, while Cancelar, ESC or a non-OK
 * return code null the field that show() returns.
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
	private DataBindingContext m_bindingContext;

	/**
	 * The binding finds listadoDetallado by its name string, so renaming the getter or setter
	 * breaks it. listadoTicket has no binding and keeps false unless a caller sets it.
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
		};
		
	}
	/**
	 * Lazily created by getResultado(); null after cancellation, which show() returns as the
	 * cancel signal.
	 */
	private Resultado resultado  = null;
	private Button btnDetallado;
	private Button btnTicket;
	private Button btnOrdenAlfabetico;
	/**
	 * Returns a non-null holder, creating one if the field is null, for instance when show() runs
	 * again after a cancel.
	 */
	public Resultado getResultado(){
		if(resultado == null ){
			resultado = new Resultado();
		}
		return resultado;
	}
	public void setResultado(Resultado resultado){
		this.resultado = resultado;
	}
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ReporteInventarioDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Because setLayout(null) follows, the composite from Dialog has no layout and each widget
		// sits only where its setBounds places it.
		Composite container = (Composite) super.createContents(parent);
		getShell().setText("Reporte Inventario");
		container.setLayout(null);

		Group grpTipoDeReporte = new Group(container, SWT.NONE);
		grpTipoDeReporte.setText("Formato de listado");
		grpTipoDeReporte.setBounds(10, 10, 179, 102);
		{
			btnDetallado = new Button(grpTipoDeReporte, SWT.RADIO);
			// Selected at start to match the seeded true value. Selecting Ticket deselects it, and
			// the binding then stores false.
			btnDetallado.setSelection(true);
			btnDetallado.setText("&1 - Detallado");
			btnDetallado.setBounds(10, 23, 159, 16);
		}
		{
			btnTicket = new Button(grpTipoDeReporte, SWT.RADIO);
			btnTicket.setBounds(10, 44, 159, 16);
			btnTicket.setText("&2 - Ticket");
		}
		
		Group grpOrdenDeListado = new Group(container, SWT.NONE);
		grpOrdenDeListado.setText("Orden de listado");
		grpOrdenDeListado.setBounds(195, 10, 202, 102);
		{
			// As the sole radio in its group it stays selected, and its value is not bound into
			// Resultado.
			btnOrdenAlfabetico = new Button(grpOrdenDeListado, SWT.RADIO);
			btnOrdenAlfabetico.setSelection(true);
			btnOrdenAlfabetico.setBounds(10, 25, 182, 16);
			btnOrdenAlfabetico.setText("&4 - Producto");
		}

		Button btnaceptar = new Button(container, SWT.NONE);
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó Aceptar en diálogo Reporte Inventario");

				// close() without a return code leaves JFace's initial OK in place, so show()
				// keeps the Resultado.
				close();
			}
		});
		btnaceptar.setSelection(true);
		btnaceptar.setBounds(82, 137, 75, 25);
		btnaceptar.setText("Aceptar");

		Button btncancelar = new Button(container, SWT.NONE);
		btncancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó Cancelar en diálogo Reporte Inventario");
				// Clearing first makes show() return null no matter what open() reports.
				setResultado(null);
				close();
			}
		});
		btncancelar.setBounds(222, 137, 75, 25);
		btncancelar.setText("Cancelar");
		// Depends on btnDetallado already existing, since that widget is observed.
		m_bindingContext = initDataBindings();
		
		// Done last, so no widget created above misses the key listener.
		assignInnerControlKeyEvent(container);
		
		return container;
	}
	/**
	 * Walks the widget tree depth-first, adding the listener to the control and then to each child
	 * of any Composite. Focus anywhere in the dialog still routes keys to the handler.
	 */
	private void assignInnerControlKeyEvent(Control control) {
		// Asignar el mismo handler del keyevent al control
		control.addKeyListener(createKeyListener());

		// Árbol recursivo
		if(control instanceof Composite){
			Composite compositeinternal = (Composite) control;
			for(Control cx : compositeinternal.getChildren()){
				assignInnerControlKeyEvent(cx);
			}
		}
		
	}
	private KeyListener keyListener = null;
	
	/**
	 * Created on first use and then shared by every control.
	 */
	private KeyListener createKeyListener() {
		if(keyListener == null){
			keyListener = new KeyListener() {
				
				@Override
				public void keyReleased(KeyEvent e) {	
					// No es necesario
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
					// F10 matches Aceptar, closing with the bound Resultado intact.
					if(e.keyCode==SWT.F10){
						logger.trace("Presionó F10 en diálogo Reporte Inventario");

						close();					
					}
					// ESC matches Cancelar, nulling the result before closing so show() returns
					// null.
					if(e.keyCode==SWT.ESC){
						logger.trace("Presionó ESC en diálogo Reporte Inventario");

						setResultado(null);					
						close();					
					}
				}
			};
		}
		return keyListener;
	}
	/**
	 * Seeding before create() lets the binding start at true on the returned object. open() blocks
	 * until close, and a result other than OK clears resultado; a frame close, which JFace turns
	 * into CANCEL, therefore yields null.
	 */
	public Resultado show() {
		getResultado().setListadoDetallado(true);		
		create();
		getShell().forceActive();
		if (open() != OK) {
			setResultado(null);
		}
		m_bindingContext.updateTargets();
		return resultado;
	}
	@Override
	protected Point getInitialSize() {
		return new Point(413, 208);
	}
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue btnDetalladoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnDetallado);
		IObservableValue getResultadoListadoDetalladoObserveValue = PojoObservables.observeValue(getResultado(), "listadoDetallado");
		// With null strategies the radio and listadoDetallado stay in two-way sync. The binding
		// holds the Resultado that exists now, and setResultado later does not retarget it.
		bindingContext.bindValue(btnDetalladoObserveSelectionObserveWidget, getResultadoListadoDetalladoObserveValue, null, null);
		return bindingContext;
	}
}
