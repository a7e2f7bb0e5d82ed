/*
 * Shows a modal dialog where the user picks a listing format (two radio buttons plus a stock check
 * box) and one of three sort orders. JFace data binding ties each widget's selection to a boolean
 * of a Resultado bean. show() presets the bean, creates the shell, brings it to the front and
 * blocks in open() until Aceptar, Cancelar, F10 or Esc closes it. A shared int flag records how
 * the dialog closed: only the accept paths set it to 1, and show() returns the bean in that case
 * and null otherwise. One key listener instance is attached to every control, so F10 and Esc work
 * whichever widget has focus.
 */
package com.brinovik.ftpos.plugin.compras.views;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

@Deprecated
public class ReportePedidoSugeridoDialog extends Dialog {

	/**
	 * Logger named after the runtime class, used here only at trace level when a button is
	 * pressed.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Kept from createContents so show() can call updateTargets on the same bindings after an
	 * accepted close.
	 */
	private DataBindingContext m_bindingContext;

	
	/**
	 * Bean holding the dialog's choices, with every field starting false. As a non-static inner
	 * class, each instance belongs to a dialog instance. PojoObservables reaches these fields by
	 * property name through the getter/setter pairs, so the names passed in initDataBindings must
	 * match them.
	 */
	public class Resultado{
		
		private boolean muestraStock;
		private boolean listadoDetallado;
		private boolean listadoTicket;
		private boolean ordenDescripcion;
		private boolean ordenFabricante;
		private boolean ordenUbicacion;

		public boolean isMuestraStock() {
			return muestraStock;
		}
		public boolean isListadoDetallado() {
			return listadoDetallado;
		}
		public boolean isListadoTicket() {
			return listadoTicket;
		}
		public boolean isOrdenDescripcion() {
			return ordenDescripcion;
		}
		public boolean isOrdenFabricante() {
			return ordenFabricante;
		}
		public boolean isOrdenUbicacion() {
			return ordenUbicacion;
		}
		public void setMuestraStock(boolean muestraStock) {
			this.muestraStock = muestraStock;
		}
		public void setListadoDetallado(boolean listadoDetallado) {
			this.listadoDetallado = listadoDetallado;
		}
		public void setListadoTicket(boolean listadoTicket) {
			this.listadoTicket = listadoTicket;
		}
		public void setOrdenDescripcion(boolean ordenDescripcion) {
			this.ordenDescripcion = ordenDescripcion;
		}
		public void setOrdenFabricante(boolean ordenFabricante) {
			this.ordenFabricante = ordenFabricante;
		}
		public void setOrdenUbicacion(boolean ordenUbicacion) {
			this.ordenUbicacion = ordenUbicacion;
		}
		

	}
	/**
	 * Created lazily by getResultado(); the Cancelar button and Esc set it back to null.
	 */
	private Resultado resultado = null;
	/**
	 * The lazy creation means show() and initDataBindings() work on the same instance, unless
	 * something resets it between the two calls.
	 */
	public Resultado getResultado() {
		if (resultado==null){
			resultado = new Resultado();
		}
		return resultado;
	}
	public void setResultado(Resultado resultado) {
		this.resultado = resultado;
	}
	
	
	
	/**
	 * Create the dialog.
	 */
	public ReportePedidoSugeridoDialog(Shell parentShell, String title) {
		super(parentShell);
		// The title is only stored here; createContents applies it to the shell.
		this.title = title;
	}

	private Button btnMuestra;
	private Button btnDetallado;
	private Button btnTicket;
	private Button btnOrdenAlfabetico;
	private Button btnOrdenFabricante;
	private Button btnOrdenUbicacion;
	/**
	 * Cached by createKeyListener() so every control receives the same listener instance.
	 */
	private KeyListener keyListener = null;
	/**
	 * Holds 1 after Aceptar or F10 and -1 otherwise. Closing the window any other way leaves the
	 * -1 that show() set, so show() returns null.
	 */
	private int intResult = -1;
	private final String title;

	@Override
	protected Control createContents(Composite parent) {
		final Composite container = (Composite) super.createContents(parent);
		getShell().setText(this.title);
		// With no layout, the setBounds calls below are the only positioning, and getInitialSize()
		// is sized to fit them.
		container.setLayout(null);

		Group grpTipoDeReporte = new Group(container, SWT.NONE);
		grpTipoDeReporte.setText("Formato de listado");
		grpTipoDeReporte.setBounds(10, 10, 179, 102);

		btnMuestra = new Button(grpTipoDeReporte, SWT.CHECK);
		btnMuestra.setBounds(10, 75, 159, 16);
		btnMuestra.setText("&3 - Muestra stock");

		// Labelled '2 - Ticket' and bound to listadoTicket in initDataBindings; the '&' before
		// each digit makes that digit the mnemonic key.
		btnDetallado = new Button(grpTipoDeReporte, SWT.RADIO);
		btnDetallado.setBounds(10, 44, 159, 16);
		btnDetallado.setText("&2 - Ticket");

		// Labelled '1 - Detallado' and bound to listadoDetallado. It starts selected, which
		// matches the listadoDetallado preset that show() makes.
		btnTicket = new Button(grpTipoDeReporte, SWT.RADIO);
		btnTicket.setSelection(true);
		btnTicket.setText("&1 - Detallado");
		btnTicket.setBounds(10, 23, 159, 16);
		
		Label label = new Label(grpTipoDeReporte, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setBounds(3, 66, 173, 4);

		Group grpOrdenDeListado = new Group(container, SWT.NONE);
		grpOrdenDeListado.setText("Orden de listado");
		grpOrdenDeListado.setBounds(195, 10, 202, 102);
		
		// Default order, bound to ordenDescripcion, which show() also presets to true. The three
		// order radios share this group, so SWT keeps only one of them selected.
		btnOrdenAlfabetico = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenAlfabetico.setSelection(true);
		btnOrdenAlfabetico.setBounds(10, 25, 182, 16);
		btnOrdenAlfabetico.setText("&4 - Producto");
		
		btnOrdenFabricante = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenFabricante.setText("&5 - Fabricante");
		btnOrdenFabricante.setBounds(10, 51, 182, 16);
		
		btnOrdenUbicacion = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenUbicacion.setText("&6 - Ubicación");
		btnOrdenUbicacion.setBounds(10, 76, 182, 16);
		{
			Button btnaceptar = new Button(container, SWT.NONE);
			btnaceptar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se presionó Aceptar en ReportePedidoSugerido");
					// Sets the flag before close() so that show(), which resumes when open()
					// returns, hands back the bean.
					intResult = 1;
					close();
				}
			});
			btnaceptar.setSelection(true);
			btnaceptar.setBounds(82, 137, 75, 25);
			btnaceptar.setText("Aceptar");
		}
		{
			Button btncancelar = new Button(container, SWT.NONE);
			btncancelar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					logger.trace("Se presionó Cancelar en ReportePedidoSugerido");
					// Drops the bean and keeps -1, so show() returns null.
					setResultado(null);
					intResult = -1;
					close();
				}
			});
			btncancelar.setBounds(222, 137, 75, 25);
			btncancelar.setText("Cancelar");
		}
		
		// Must run after every bound button exists, because the observables wrap these fields. It
		// observes the bean that show() has already preset.
		m_bindingContext = initDataBindings();
		
		// Called last so the recursion reaches every widget created above; a control added after
		// this point would get no F10/Esc handling.
		assignInnerControlKeyEvent(container);
		
		return container;
	}
	
	
	/**
	 * Depth-first walk that adds the one shared key listener to the control and all its
	 * descendants: the container first, then each group, then the group's buttons.
	 */
	private void assignInnerControlKeyEvent(Control control){
		
		control.addKeyListener(createKeyListener());
		
		if(control instanceof Composite){
			for (Control child : ((Composite) control).getChildren()) {
				assignInnerControlKeyEvent(child);
			}
		}
		
	}

	private KeyListener createKeyListener(){
		
		if(this.keyListener==null){
			
			this.keyListener = new KeyListener() {
				@Override
				public void keyReleased(KeyEvent e) {}

				@Override
				public void keyPressed(KeyEvent e) {
					
					// F10 acts like Aceptar and Esc like Cancelar, leaving the same flag value and
					// bean state as those buttons.
					if(e.keyCode==SWT.F10){
						intResult = 1;
						close();
					}

					if(e.keyCode==SWT.ESC){
						setResultado(null);
						intResult = -1;
						close();
					}
					
				}
			};
			
		}
		
		return this.keyListener;
		
	}
	
	/**
	 * Presets detailed listing and description order on the bean before the widgets exist, so the
	 * bindings' initial model-to-widget sync shows those choices. create() runs ahead of open() so
	 * the shell already exists for forceActive(), and open() blocks until close(). A later call
	 * reuses the bean if one is still held, or gets a fresh one after a cancel.
	 */
	public Resultado show() {

		getResultado().setListadoDetallado(true);
		getResultado().setOrdenDescripcion(true);
		intResult = -1;
		create();
		getShell().forceActive();
		open();
		// A negative flag means no accept path ran, whatever closed the window.
		if (intResult<0)
			return null;
		else {
			m_bindingContext.updateTargets();
			return resultado;
		}
	}

	@Override
	protected Point getInitialSize() {
		// Fixed size that fits the absolute layout: the second group ends at x 195+202 = 397 and
		// the buttons end at y 137+25 = 162, which leaves room inside 413 x 208 for margins and
		// window trim.
		return new Point(413, 208);
	}
	/**
	 * Binds each widget's selection to its bean property using the default strategies, so a click
	 * writes the boolean straight into the bean. SWT also signals the radio that loses selection,
	 * so that radio's boolean returns to false. PojoObservables reads properties by name through
	 * reflection and does not listen for bean changes, so changes made to the bean while the
	 * dialog is open do not reach the widgets by themselves.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue btnMuestraObserveSelectionObserveWidget = SWTObservables.observeSelection(btnMuestra);
		IObservableValue getResultadoMuestraStockObserveValue = PojoObservables.observeValue(getResultado(), "muestraStock");
		bindingContext.bindValue(btnMuestraObserveSelectionObserveWidget, getResultadoMuestraStockObserveValue, null, null);
		IObservableValue btnDetalladoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnDetallado);
		IObservableValue getResultadoListadoTicketObserveValue = PojoObservables.observeValue(getResultado(), "listadoTicket");
		bindingContext.bindValue(btnDetalladoObserveSelectionObserveWidget, getResultadoListadoTicketObserveValue, null, null);
		IObservableValue btnTicketObserveSelectionObserveWidget = SWTObservables.observeSelection(btnTicket);
		IObservableValue getResultadoListadoDetalladoObserveValue = PojoObservables.observeValue(getResultado(), "listadoDetallado");
		bindingContext.bindValue(btnTicketObserveSelectionObserveWidget, getResultadoListadoDetalladoObserveValue, null, null);
		IObservableValue btnOrdenAlfabeticoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOrdenAlfabetico);
		IObservableValue getResultadoOrdenDescripcionObserveValue = PojoObservables.observeValue(getResultado(), "ordenDescripcion");
		bindingContext.bindValue(btnOrdenAlfabeticoObserveSelectionObserveWidget, getResultadoOrdenDescripcionObserveValue, null, null);
		IObservableValue btnOrdenFabricanteObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOrdenFabricante);
		IObservableValue getResultadoOrdenFabricanteObserveValue = PojoObservables.observeValue(getResultado(), "ordenFabricante");
		bindingContext.bindValue(btnOrdenFabricanteObserveSelectionObserveWidget, getResultadoOrdenFabricanteObserveValue, null, null);
		IObservableValue btnOrdenUbicacionObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOrdenUbicacion);
		IObservableValue getResultadoOrdenUbicacionObserveValue = PojoObservables.observeValue(getResultado(), "ordenUbicacion");
		bindingContext.bindValue(btnOrdenUbicacionObserveSelectionObserveWidget, getResultadoOrdenUbicacionObserveValue, null, null);
		return bindingContext;
	}
}
