/*
 * Shows a modal dialog, titled for an inventory-difference report, where radios choose a detailed
 * or a ticket listing, and returns that choice as a Resultado. show() sets listadoDetallado true,
 * then create() calls createContents. That builds the fixed-position widgets, binds the Detallado
 * radio to the result and gives every control one shared key listener. Aceptar or F10 close with
 * the default OK code and keep the result. Cancelar, ESC or any non-OK code from open() make
 * show() return null.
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

public class ReporteRecibirMovimientosDepositosDialog extends Dialog {
	private final Logger logger = Logger.getLogger(getClass());
	private DataBindingContext m_bindingContext;
	
	/**
	 * Created lazily by getResultado and set to null on cancel; show() reads this field directly,
	 * so a cancel yields null.
	 */
	private Resultado resultado = null;
	private Button btnDetallado;
	private Button btnTicket;
	private Button btnOrdenAlfabetico;
	
	/**
	 * Carries the selected options; listadoDetallado tracks the Detallado radio through the data
	 * binding.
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
	
	/**
	 * Never returns null; replaces an empty field, such as after a cancel, with a new Resultado.
	 */
	public Resultado getResultado() {
		if (resultado == null) {
			resultado = new Resultado();
		}
		return resultado;
	}
	
	public void setResultado(Resultado resultado) {
		this.resultado = resultado;
	}
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ReporteRecibirMovimientosDepositosDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite container = (Composite) super.createContents(parent);
		getShell().setText("Reporte Diferencia de Inventario");
		// A null layout lets the setBounds pixel positions below take effect; getInitialSize is
		// chosen to enclose them.
		container.setLayout(null);
		
		Group grpTipoDeReporte = new Group(container, SWT.NONE);
		grpTipoDeReporte.setText("Formato de listado");
		grpTipoDeReporte.setBounds(10, 10, 179, 102);
		
		// The ampersand marks 1 as the mnemonic; the two radios share a Group, so selecting Ticket
		// clears Detallado.
		btnDetallado = new Button(grpTipoDeReporte, SWT.RADIO);
		btnDetallado.setSelection(true);
		btnDetallado.setText("&1 - Detallado");
		btnDetallado.setBounds(10, 23, 159, 16);
		
		btnTicket = new Button(grpTipoDeReporte, SWT.RADIO);
		btnTicket.setBounds(10, 44, 159, 16);
		btnTicket.setText("&2 - Ticket");
		
		Group grpOrdenDeListado = new Group(container, SWT.NONE);
		grpOrdenDeListado.setText("Orden de listado");
		grpOrdenDeListado.setBounds(195, 10, 202, 102);
		
		// As the only radio in its group it remains selected.
		btnOrdenAlfabetico = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenAlfabetico.setSelection(true);
		btnOrdenAlfabetico.setBounds(10, 25, 182, 16);
		btnOrdenAlfabetico.setText("&4 - Producto");
		
		Button btnaceptar = new Button(container, SWT.NONE);
		// close() leaves the return code at OK, so the result bound to the radios is returned.
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó Aceptar en diálogo Reporte Recibir Movimientos Depósitos");
				close();
			}
		});
		
		btnaceptar.setSelection(true);
		btnaceptar.setBounds(82, 137, 75, 25);
		btnaceptar.setText("Aceptar");
		
		Button btncancelar = new Button(container, SWT.NONE);
		// Clearing the result first makes show() return null.
		btncancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Presionó Cancelar en diálogo Reporte Recibir Movimientos Depósitos");
				setResultado(null);
				close();
			}
		});
		btncancelar.setBounds(222, 137, 75, 25);
		btncancelar.setText("Cancelar");

		// Has to follow the creation of btnDetallado, since the binding observes it.
		m_bindingContext = initDataBindings();

		// Called after all widgets exist so the listener reaches each of them, including radios
		// inside the Groups.
		assignInnerControlKeyEvent(container);
		
		return container;
	}

	/**
	 * Recursive walk: attaches the listener, then descends into the children of any Composite;
	 * non-Composite controls stop the walk.
	 */
	private void assignInnerControlKeyEvent(Control control) {
		control.addKeyListener(createKeyListener());
		if (control instanceof Composite) {
			for (Control cx : ((Composite) control).getChildren()) {
				assignInnerControlKeyEvent(cx);
			}
		} else {
			return;
		}
	}
	
	private KeyListener keyListener = null;
	/**
	 * Lazily creates a single listener and reuses it for every control it is attached to.
	 */
	private KeyListener createKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyListener() {
				@Override
				public void keyReleased(KeyEvent e) {
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
					// F10 mirrors Aceptar and keeps the result; ESC mirrors Cancelar and nulls it.
					if (e.keyCode == SWT.F10) {
						logger.trace("Presionó F10 en diálogo Reporte Recibir Movimientos Depósitos");
						close();
					}
					if (e.keyCode == SWT.ESC) {
						logger.trace("Presionó ESC en diálogo Reporte Recibir Movimientos Depósitos");
						setResultado(null);
						close();
					}
				}
			};
		}
		return keyListener;
	}

	/**
	 * listadoDetallado is set true before create() so the binding's initial model-to-widget sync
	 * matches the pre-selected Detallado radio. open() blocks until the dialog closes. Example:
	 * selecting Ticket then pressing F10 returns a Resultado with isListadoDetallado() false.
	 */
	public Resultado show() {
		getResultado().setListadoDetallado(true);
		create();
		getShell().forceActive();
		if (open() != OK) setResultado(null);
		m_bindingContext.updateTargets();
		return resultado;
	}
	
	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// 413 by 208 covers the groups, ending at x 397, and the buttons, ending at y 162.
		return new Point(413, 208);
	}
	/**
	 * Links btnDetallado's selection in both directions to listadoDetallado of the current
	 * Resultado; replacing it later through setResultado leaves the new object unbound.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue btnDetalladoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnDetallado);
		IObservableValue getResultadoListadoDetalladoObserveValue = PojoObservables.observeValue(getResultado(), "listadoDetallado");
		bindingContext.bindValue(btnDetalladoObserveSelectionObserveWidget, getResultadoListadoDetalladoObserveValue, null, null);
		return bindingContext;
	}
}
