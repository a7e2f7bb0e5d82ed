/*
 * Shows a modal dialog of checkboxes that choose which sections a cash summary report includes,
 * and returns the choices as a Resultado. createContents lays out four groups of checkboxes at
 * fixed pixel positions. It then binds each checkbox's selection to one boolean property of the
 * shared Resultado and attaches one key listener to every control. Aceptar, Cancelar, F10 and
 * Escape all set intResult and close the dialog. show() reads intResult after open() returns and
 * hands back the bound Resultado on accept, or null otherwise.
 */
package com.brinovik.ftpos.plugin.caja.views;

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

public class ReporteResumenCajaDialog extends Dialog {
	
	/**
	 * Keyed by the runtime class, so a subclass logs under its own name.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	/**
	 * Kept from createContents so that show() can reach the bindings after the dialog closes.
	 */
	private DataBindingContext m_bindingContext;
	
	/**
	 * Created lazily by getResultado. Whatever instance is held when initDataBindings runs is the
	 * one the checkboxes write into. Cancel resets it to null.
	 */
	private Resultado resultado = null;
	private Button btnOtro;
	private Button btnTiposValores;
	private Button btnConceptos;
	private Button btnOSP;
	private Button btnPlan;
	private Button btnCtaCte;
	private Button btnTarjetas;
	private Button btnRecetas;
	private Button btnAnulaciones;
	private Button btnRecibos;
	private Button btnMovEfe;
	private Button btnIncluirOtros;
	private Button btnObservaciones;
	private Button btnVales;
	private Button btnCtaCteListar;
	private Button btnTarjetasListar;
	private Button btnVueltos;

	/**
	 * Also used as the x offset of each checkbox inside its group, because child bounds are
	 * relative to the group. Checkbox rows sit 21 px apart (23, 44, 65, …), each altoCheck high.
	 */
	private final int posXElemGrupoiIzq = 10;
	private final int posXGrupoDer = 287;
	private final int anchoGrupo = 220;
	private final int anchoCheck = 200;
	private final int altoCheck = 16;

	/**
	 * Built once by createKeyListener and shared by every control in the dialog.
	 */
	private KeyListener keyListener = null;
	/**
	 * Is 1 after an accept and -1 otherwise. show() treats any negative value as "no result".
	 */
	private int intResult = -1;
	private final String title;

	/**
	 * Holds one flag per checkbox. The binding property names come from the accessors: for
	 * example, isMostrar_osp/setMostrar_osp give "mostrar_osp". The strings in initDataBindings
	 * must match these names, so renaming an accessor cuts that checkbox off from its field. This
	 * is a non-static inner class, so outside code needs a dialog instance to build one.
	 */
	public class Resultado {
		private boolean mostrar_osp;
		private boolean otro;
		private boolean mostrar_ctacte;
		private boolean mostrar_tarjetas;
		private boolean listar_ctacte;
		private boolean listar_cupones_tarjetas;
		private boolean mostrar_anulaciones;
		private boolean mostrar_movefe;
		private boolean incluirotros;
		private boolean mostrar_plan;
		private boolean mostrar_recetas;
		private boolean mostrar_recibos;
		private boolean mostrar_tipos_valores;
		private boolean mostrar_conceptos;
		private boolean mostrar_observaciones;
		private boolean mostrar_vales;
		private boolean mostrar_vuelto;

		public boolean isMostrar_osp() {
			return mostrar_osp;
		}

		public void setMostrar_osp(boolean mostrar_osp) {
			this.mostrar_osp = mostrar_osp;
		}

		public boolean isOtro() {
			return otro;
		}

		public void setOtro(boolean otro) {
			this.otro = otro;
		}

		public boolean isMostrar_ctacte() {
			return mostrar_ctacte;
		}

		public void setMostrar_ctacte(boolean mostrar_ctacte) {
			this.mostrar_ctacte = mostrar_ctacte;
		}

		public boolean isMostrar_tarjetas() {
			return mostrar_tarjetas;
		}

		public void setMostrar_tarjetas(boolean mostrar_tarjetas) {
			this.mostrar_tarjetas = mostrar_tarjetas;
		}

		public boolean isMostrar_anulaciones() {
			return mostrar_anulaciones;
		}

		public void setMostrar_anulaciones(boolean mostrar_anulaciones) {
			this.mostrar_anulaciones = mostrar_anulaciones;
		}

		public boolean isMostrar_movefe() {
			return mostrar_movefe;
		}

		public void setMostrar_movefe(boolean mostrar_movefe) {
			this.mostrar_movefe = mostrar_movefe;
		}

		public boolean isIncluirotros() {
			return incluirotros;
		}

		public void setIncluirotros(boolean incluirotros) {
			this.incluirotros = incluirotros;
		}

		public boolean isMostrar_plan() {
			return mostrar_plan;
		}

		public void setMostrar_plan(boolean mostrar_plan) {
			this.mostrar_plan = mostrar_plan;
		}

		public boolean isMostrar_recetas() {
			return mostrar_recetas;
		}

		public void setMostrar_recetas(boolean mostrar_recetas) {
			this.mostrar_recetas = mostrar_recetas;
		}

		public boolean isMostrar_recibos() {
			return mostrar_recibos;
		}

		public void setMostrar_recibos(boolean mostrar_recibos) {
			this.mostrar_recibos = mostrar_recibos;
		}

		public boolean isMostrar_tipos_valores() {
			return mostrar_tipos_valores;
		}

		public void setMostrar_tipos_valores(boolean mostrar_tipos_valores) {
			this.mostrar_tipos_valores = mostrar_tipos_valores;
		}

		public boolean isMostrar_conceptos() {
			return mostrar_conceptos;
		}

		public void setMostrar_conceptos(boolean mostrar_conceptos) {
			this.mostrar_conceptos = mostrar_conceptos;
		}

		public boolean isMostrar_observaciones() {
			return mostrar_observaciones;
		}

		public boolean isMostrar_vales() {
			return mostrar_vales;
		}

		public void setMostrar_vales(boolean mostrar_vales) {
			this.mostrar_vales = mostrar_vales;
		}

		public void setMostrar_observaciones(boolean mostrar_observaciones) {
			this.mostrar_observaciones = mostrar_observaciones;
		}

		public boolean isListar_ctacte() {
			return listar_ctacte;
		}

		public void setListar_ctacte(boolean listar_ctacte) {
			this.listar_ctacte = listar_ctacte;
		}

		public boolean isListar_cupones_tarjetas() {
			return listar_cupones_tarjetas;
		}

		public void setListar_cupones_tarjetas(boolean listar_cupones_tarjetas) {
			this.listar_cupones_tarjetas = listar_cupones_tarjetas;
		}

		public boolean isMostrar_vuelto() {
			return mostrar_vuelto;
		}

		public void setMostrar_vuelto(boolean mostrar_vuelto) {
			this.mostrar_vuelto = mostrar_vuelto;
		}
	}

	/**
	 * Every binding in initDataBindings calls this method, so all bindings end up on the same
	 * instance. After a cancel has nulled the field, the next call starts a fresh all-false
	 * instance.
	 */
	public Resultado getResultado() {
		if (resultado == null)
			resultado = new Resultado();
		return resultado;
	}

	/**
	 * A Resultado set before show() pre-checks the boxes, because binding copies the model into
	 * each widget once at creation. Setting one after show() does not reach the widgets already
	 * bound.
	 */
	public void setResultado(Resultado resultado) {
		this.resultado = resultado;
	}


	/**
	 * The title is only stored here. It is applied to the shell in createContents.
	 */
	public ReporteResumenCajaDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// The layout is replaced with null, so every control added below must carry explicit
		// bounds or it stays invisible.
		Composite container = (Composite) super.createContents(parent);
		getShell().setText(title);
		container.setLayout(null);
		
		Group grpDetallesVarios = new Group(container, SWT.NONE);
		grpDetallesVarios.setText(" ");
		grpDetallesVarios.setBounds(posXElemGrupoiIzq, 10, anchoGrupo, 80);
		
		btnOtro = new Button(grpDetallesVarios, SWT.CHECK);
		btnOtro.setBounds(posXElemGrupoiIzq, 23, anchoCheck, altoCheck);
		// The & makes the next character, the first digit, the keyboard mnemonic. Labels such as
		// 10 to 13 therefore share the same mnemonic digit.
		btnOtro.setText("&01 - Arqueo con Otros");
		
		Group grpDetalleFormasDePago = new Group(container, SWT.NONE);
		grpDetalleFormasDePago.setText("Detalle por Entidad");
		// This group spans y 140 to 270, so its bottom lines up with the right-hand group, which
		// spans y 10 to 270.
		grpDetalleFormasDePago.setBounds(10, 140, anchoGrupo, 130);
		
		btnOSP = new Button(grpDetalleFormasDePago, SWT.CHECK);
		btnOSP.setBounds(posXElemGrupoiIzq, 23, anchoCheck, altoCheck);
		btnOSP.setText("&10 - Obras Sociales");

		btnPlan = new Button(grpDetalleFormasDePago, SWT.CHECK);
		btnPlan.setBounds(posXElemGrupoiIzq, 44, anchoCheck, altoCheck);
		btnPlan.setText("&11 - Planes");
		
		btnCtaCte = new Button(grpDetalleFormasDePago, SWT.CHECK);
		btnCtaCte.setBounds(posXElemGrupoiIzq, 65, anchoCheck, altoCheck);
		btnCtaCte.setText("&12 - Cuentas Corrientes");

		btnTarjetas = new Button(grpDetalleFormasDePago, SWT.CHECK);
		btnTarjetas.setBounds(posXElemGrupoiIzq, 86, anchoCheck, altoCheck);
		btnTarjetas.setText("&13 - Tarjetas de Crédito");

		// This group holds ten checkboxes at rows 23 through 212. The last one ends at 228 inside
		// the 260 px height, so one more row (at 233) still fits, and beyond that the group must
		// grow.
		Group grpIncluirDetalle = new Group(container, SWT.CHECK);
		grpIncluirDetalle.setText("Mostrar");
		grpIncluirDetalle.setBounds(posXGrupoDer, 10,anchoGrupo, 260);
		
		btnRecetas = new Button(grpIncluirDetalle, SWT.CHECK);
		btnRecetas.setBounds(posXElemGrupoiIzq, 23, anchoCheck, altoCheck);
		btnRecetas.setText("&20 - Recetas");

		// This checkbox binds to listar_ctacte, a separate field from the mostrar_ctacte set by
		// option 12 on the left.
		btnCtaCteListar = new Button(grpIncluirDetalle, SWT.CHECK);
		btnCtaCteListar.setText("&21 - Cuentas Corrientes");
		btnCtaCteListar.setBounds(posXElemGrupoiIzq, 44, anchoCheck, altoCheck);
		
		btnTarjetasListar = new Button(grpIncluirDetalle, SWT.CHECK);
		btnTarjetasListar.setText("&22 - Tarjetas de Crédito");
		btnTarjetasListar.setBounds(posXElemGrupoiIzq, 65, anchoCheck, altoCheck);
		
		btnAnulaciones = new Button(grpIncluirDetalle, SWT.CHECK);
		btnAnulaciones.setText("&23 - Anulaciones");
		btnAnulaciones.setBounds(posXElemGrupoiIzq, 86, anchoCheck, altoCheck);
		
		btnRecibos = new Button(grpIncluirDetalle, SWT.CHECK);
		btnRecibos.setText("&24 - Recibos");
		btnRecibos.setBounds(posXElemGrupoiIzq, 107, anchoCheck, altoCheck);
		
		btnMovEfe = new Button(grpIncluirDetalle, SWT.CHECK);
		btnMovEfe.setText("&25 - Ingresos y Egresos");
		btnMovEfe.setBounds(posXElemGrupoiIzq, 128, anchoCheck, altoCheck);
		
		btnVueltos = new Button(grpIncluirDetalle, SWT.CHECK);
		btnVueltos.setText("&25b - Vueltos");
		btnVueltos.setBounds(posXElemGrupoiIzq, 149, anchoCheck, altoCheck);

        btnIncluirOtros = new Button(grpIncluirDetalle, SWT.CHECK);
		btnIncluirOtros.setText("&26 - Otros");
		btnIncluirOtros.setBounds(posXElemGrupoiIzq, 170, anchoCheck, altoCheck);

		btnVales = new Button(grpIncluirDetalle, SWT.CHECK);
		btnVales.setText("&27 - Vales");
		btnVales.setBounds(posXElemGrupoiIzq, 191, anchoCheck, altoCheck);

		btnObservaciones = new Button(grpIncluirDetalle, SWT.CHECK);
		btnObservaciones.setText("&29 - Observaciones");
		btnObservaciones.setBounds(posXElemGrupoiIzq, 212, anchoCheck, altoCheck);

		// This group sits below the right-hand group, at y 305 to 405.
		Group grpVer = new Group(container, SWT.NONE);
		grpVer.setText("Ver");
		grpVer.setBounds(posXGrupoDer, 305, anchoGrupo, 100);

		btnTiposValores = new Button(grpVer, SWT.CHECK);
		btnTiposValores.setBounds(posXElemGrupoiIzq, 23, anchoCheck, altoCheck);
		btnTiposValores.setText("&31 - Tipos de Valores");

        btnConceptos = new Button(grpVer, SWT.CHECK);
        btnConceptos.setText("&32 - Detalle de Conceptos");
        btnConceptos.setBounds(posXElemGrupoiIzq, 44, anchoCheck, altoCheck);

		// intResult is set before close() so that show() sees an accept once open() returns. The
		// Resultado is left as the bindings filled it.
		Button btnaceptar = new Button(container, SWT.NONE);
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Aceptar en el diálogo de reporte resumen de caja");
				intResult = 1;
				close();
			}
		});

		// Buttons sit at y 440 to 465, inside the 500 px initial height.
		btnaceptar.setBounds(140, 440, 75, 25);
		btnaceptar.setText("Aceptar");
		btnaceptar.setSelection(true);
		btnaceptar.setFocus();

		// Clearing resultado and intResult here makes show() return null.
		Button btncancelar = new Button(container, SWT.NONE);
		btncancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Cancelar en el diálogo de reporte resumen de caja");
				setResultado(null);
				intResult = -1;
				close();
			}
		});
		btncancelar.setBounds(291, 440, 75, 25);
		btncancelar.setText("Cancelar");
		
		// This must run after every checkbox exists, because each binding observes a widget field
		// that is null before creation.
		m_bindingContext = initDataBindings();
		// This runs last, so the listener reaches every control created above. Controls added
		// after this line would not answer to F10 or Escape.
		assignInnerControlKeyEvent(container);
		return container;
	}
	
	/**
	 * Adds the same listener to the control and, recursively, to all its descendants. Key events
	 * go to the focused control, so this lets F10 and Escape work whichever checkbox holds focus.
	 */
	private void assignInnerControlKeyEvent(final Control control) {
		control.addKeyListener(createKeyListener());
		if (control instanceof Composite)
			for (Control cx: ((Composite)control).getChildren())
				assignInnerControlKeyEvent(cx);
	}
	
	/**
	 * Returns the cached instance after the first call, so the recursive attachment never builds
	 * more than one listener.
	 */
	private KeyListener createKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyListener() {
				
				@Override
				public void keyReleased(KeyEvent e) {
					
				}
				
				@Override
				public void keyPressed(KeyEvent e) {
					// F10 repeats the Aceptar path and Escape repeats the Cancelar path, including
					// nulling resultado.
					if (e.keyCode == SWT.F10) {
						logger.trace("Se presionó F10 para aceptar el diálogo de reporte resumen de caja");
						intResult = 1;
						close();
					}
					if (e.keyCode == SWT.ESC) {
						logger.trace("Se presionó Escape para cancelar el diálogo de reporte resumen de caja");
						setResultado(null);
						intResult = -1;
						close();
					}
				}
			};
		}
		return keyListener;
	}
	
	/**
	 * Muestra el diálogo
	 * @return un objeto Resultado con los filtros si se presionó Aceptar o null si no.
	 */
	public Resultado show() {
		// Reset so that a dialog closed any other way, such as by the window's close button, is
		// read as a cancel.
		intResult = -1;
		// create() runs createContents, which builds the widgets and bindings. The shell exists
		// only from this point on.
		create();
		getShell().forceActive();
		// Returns once the dialog is closed, since JFace dialogs block on open by default.
		// intResult is read only after that.
		open();
		if (intResult < 0)
			return null;
		else {
			m_bindingContext.updateTargets();
			// Returns the instance the checkboxes updated on each toggle while the dialog was
			// open.
			return resultado;
		}
	}
	
	@Override
    protected Point getInitialSize() {
		// 518 px wide leaves room for the right-hand groups, which end at x 507.
		return new Point(518, 500);
	}
	/**
	 * Pairs each checkbox selection with one Resultado property. With null strategies, each
	 * binding copies the model into the widget once and then writes each toggle back to the model.
	 * An exception stops the remaining bindings, leaves earlier ones active, and still returns the
	 * context.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		try {
			IObservableValue btnOtroObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOtro);
			// The property name must match the isOtro/setOtro accessors.
			IObservableValue getResultadoMuestraOtroObserveValue = PojoObservables.observeValue(getResultado(), "otro");
			bindingContext.bindValue(btnOtroObserveSelectionObserveWidget, getResultadoMuestraOtroObserveValue, null, null);

			IObservableValue btnTiposValoresObserveSelectionObserveWidget = SWTObservables.observeSelection(btnTiposValores);
			IObservableValue getResultadoMuestraTiposValoresObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_tipos_valores");
			bindingContext.bindValue(btnTiposValoresObserveSelectionObserveWidget, getResultadoMuestraTiposValoresObserveValue, null, null);

			IObservableValue btnConceptosObserveSelectionObserveWidget = SWTObservables.observeSelection(btnConceptos);
			IObservableValue getResultadoMuestraConceptosObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_conceptos");
			bindingContext.bindValue(btnConceptosObserveSelectionObserveWidget, getResultadoMuestraConceptosObserveValue, null, null);

			IObservableValue btnOSPObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOSP);
			IObservableValue getResultadoFormaPagoOSPObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_osp");
			bindingContext.bindValue(btnOSPObserveSelectionObserveWidget, getResultadoFormaPagoOSPObserveValue, null, null);

			IObservableValue btnPlanObserveSelectionObserveWidget = SWTObservables.observeSelection(btnPlan);
			IObservableValue getResultadoFormaPagoPlanObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_plan");
			bindingContext.bindValue(btnPlanObserveSelectionObserveWidget, getResultadoFormaPagoPlanObserveValue, null, null);

			IObservableValue btnCtaCteObserveSelectionObserveWidget = SWTObservables.observeSelection(btnCtaCte);
			IObservableValue getResultadoFormaPagoCtaCteObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_ctacte");
			bindingContext.bindValue(btnCtaCteObserveSelectionObserveWidget, getResultadoFormaPagoCtaCteObserveValue, null, null);

			IObservableValue btnTarjetasObserveSelectionObserveWidget = SWTObservables.observeSelection(btnTarjetas);
			IObservableValue getResultadoFormaPagoTarjetasObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_tarjetas");
			bindingContext.bindValue(btnTarjetasObserveSelectionObserveWidget, getResultadoFormaPagoTarjetasObserveValue, null, null);

			IObservableValue btnCtaCteListarObserveSelectionObserveWidget = SWTObservables.observeSelection(btnCtaCteListar);
			IObservableValue getResultadoFormaPagoCtaCteListarObserveValue = PojoObservables.observeValue(getResultado(), "listar_ctacte");
			bindingContext.bindValue(btnCtaCteListarObserveSelectionObserveWidget, getResultadoFormaPagoCtaCteListarObserveValue, null, null);

			IObservableValue btnTarjetasListarObserveSelectionObserveWidget = SWTObservables.observeSelection(btnTarjetasListar);
			IObservableValue getResultadoFormaPagoTarjetasListarObserveValue = PojoObservables.observeValue(getResultado(), "listar_cupones_tarjetas");
			bindingContext.bindValue(btnTarjetasListarObserveSelectionObserveWidget, getResultadoFormaPagoTarjetasListarObserveValue, null, null);

			IObservableValue btnRecetasObserveSelectionObserveWidget = SWTObservables.observeSelection(btnRecetas);
			IObservableValue getResultadoDetalleRecetasObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_recetas");
			bindingContext.bindValue(btnRecetasObserveSelectionObserveWidget, getResultadoDetalleRecetasObserveValue, null, null);

			IObservableValue btnAnulacionesObserveSelectionObserveWidget = SWTObservables.observeSelection(btnAnulaciones);
			IObservableValue getResultadoDetalleAnulacionesObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_anulaciones");
			bindingContext.bindValue(btnAnulacionesObserveSelectionObserveWidget, getResultadoDetalleAnulacionesObserveValue, null, null);

			IObservableValue btnRecibosObserveSelectionObserveWidget = SWTObservables.observeSelection(btnRecibos);
			IObservableValue getResultadoDetalleRecibosObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_recibos");
			bindingContext.bindValue(btnRecibosObserveSelectionObserveWidget, getResultadoDetalleRecibosObserveValue, null, null);

			IObservableValue btnMovEfeObserveSelectionObserveWidget = SWTObservables.observeSelection(btnMovEfe);
			IObservableValue getResultadoDetalleMovEfeObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_movefe");
			bindingContext.bindValue(btnMovEfeObserveSelectionObserveWidget, getResultadoDetalleMovEfeObserveValue, null, null);

			IObservableValue btnVueltosObserveSelectionObserveWidget = SWTObservables.observeSelection(btnVueltos);
			IObservableValue getResultadoDetalleVueltosObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_vuelto");
			bindingContext.bindValue(btnVueltosObserveSelectionObserveWidget, getResultadoDetalleVueltosObserveValue, null, null);

			IObservableValue btnIncluirOtrosObserveSelectionObserveWidget = SWTObservables.observeSelection(btnIncluirOtros);
			IObservableValue getResultadoDetalleIncluirOtrosObserveValue = PojoObservables.observeValue(getResultado(), "incluirotros");
			bindingContext.bindValue(btnIncluirOtrosObserveSelectionObserveWidget, getResultadoDetalleIncluirOtrosObserveValue, null, null);

			IObservableValue btnObservacionesObserveSelectionObserveWidget = SWTObservables.observeSelection(btnObservaciones);
			IObservableValue getResultadoObservacionesObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_observaciones");
			bindingContext.bindValue(btnObservacionesObserveSelectionObserveWidget, getResultadoObservacionesObserveValue, null, null);

			IObservableValue btnValesObserveSelectionObserveWidget = SWTObservables.observeSelection(btnVales);
			IObservableValue getResultadoValesObserveValue = PojoObservables.observeValue(getResultado(), "mostrar_vales");
			bindingContext.bindValue(btnValesObserveSelectionObserveWidget, getResultadoValesObserveValue, null, null);
		} catch (Exception e) {
			System.out.println("Error al crear pantalla"+e);
			logger.debug("Error al crear pantalla", e);
		}
		return bindingContext;
	}
}
