/*
 * Shows a modal options dialog for a purchase-order report and returns the chosen options as a
 * Resultado, or null when the user cancels. show() sets default flags on the Resultado and then
 * calls create(), which runs createContents. createContents builds the widgets, and
 * initDataBindings ties each radio button's selection to a Resultado flag. open() blocks until
 * Aceptar, F10, Cancelar or ESC sets intResult and closes. A tipo-de-grupo picker is filled from
 * the injected manager; the order-by-group radio enables it and the Remitos listing disables it,
 * and Aceptar copies the picked group into the Resultado.
 */
package com.brinovik.ftpos.plugin.compras.views;

import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchBox;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ReportePedidoDialogTipoGrupo extends Dialog {
	private final Logger  logger = Logger.getLogger(getClass());
	private DataBindingContext m_bindingContext;


	/**
	 * Holds the dialog's answer, and each boolean mirrors one radio button through
	 * initDataBindings, so within a radio group at most one flag is true; for example, choosing
	 * listing 3 leaves noRecibidos true and the other six listing flags false. Order 13 has no
	 * flag, so picking it leaves ordenDescripcion, ordenFabricante and ordenPantalla all false.
	 */
	public class Resultado {
		private boolean ordenDescripcion;
		private boolean ordenFabricante;
		private boolean ordenPantalla;

		/**
		 * Bound by the property names aTXT and aPDF, which bean introspection derives from
		 * setaTXT/isaTXT; renaming these accessors breaks the string-keyed bindings in
		 * initDataBindings.
		 */
		private boolean aTXT;
		private boolean aPDF;

		/**
		 * Written only by Aceptar when the picker has a value; F10, or Aceptar with an empty
		 * picker, leaves it as it was (null on a fresh Resultado).
		 */
		private TipoGrupo tipoGrupo;

		private boolean todosLosProductos;
		private boolean soloRecibidos;
		private boolean noRecibidos;
		private boolean faltas;

		private boolean detallado;
		private boolean totales;

		private boolean remitos;

		public boolean isOrdenDescripcion() {
			return ordenDescripcion;
		}

		public boolean isOrdenFabricante() {
			return ordenFabricante;
		}

		public boolean isOrdenPantalla() {
			return ordenPantalla;
		}

		public boolean isaTXT() {
			return aTXT;
		}

		public boolean isaPDF() {
			return aPDF;
		}

		public boolean isTodosLosProductos() {
			return todosLosProductos;
		}

		public boolean isSoloRecibidos() {
			return soloRecibidos;
		}

		public boolean isNoRecibidos() {
			return noRecibidos;
		}

		public boolean isFaltas() {
			return faltas;
		}

		public boolean isDetallado() {
			return detallado;
		}

		public boolean isTotales() {
			return totales;
		}

		public boolean isRemitos() {
			return remitos;
		}


		public void setOrdenDescripcion(boolean ordenDescripcion) {
			this.ordenDescripcion = ordenDescripcion;
		}

		public void setOrdenFabricante(boolean ordenFabricante) {
			this.ordenFabricante = ordenFabricante;
		}

		public void setOrdenPantalla(boolean ordenPantalla) {
			this.ordenPantalla = ordenPantalla;
		}

		public void setaTXT(boolean aTXT) {
			this.aTXT = aTXT;
		}

		public void setaPDF(boolean aPDF) {
			this.aPDF = aPDF;
		}


		public void setTodosLosProductos(boolean todosLosProductos) {
			this.todosLosProductos = todosLosProductos;
		}

		public void setSoloRecibidos(boolean soloRecibidos) {
			this.soloRecibidos = soloRecibidos;
		}

		public void setNoRecibidos(boolean noRecibidos) {
			this.noRecibidos = noRecibidos;
		}

		public void setFaltas(boolean faltas) {
			this.faltas = faltas;
		}

		public void setDetallado(boolean detallado) {
			this.detallado = detallado;
		}

		public void setTotales(boolean totales) {
			this.totales = totales;
		}

		public void setRemitos(boolean remitos) {
			this.remitos = remitos;
		}

		public TipoGrupo getTipoGrupo() {
			return tipoGrupo;
		}

		public void setTipoGrupo(TipoGrupo tipoGrupo) {
			this.tipoGrupo = tipoGrupo;
		}


	}

	/**
	 * Created lazily by getResultado and set to null by Cancelar and ESC; show() returns this same
	 * object, not a copy.
	 */
	private Resultado resultado = null;

	private Button btnOrdenAlfabetico;
	private Button btnOrdenFabricante;
	private Button btnOrdenPantalla;
	private Button btnPDF;
	private Button btnTXT;
	private Button btnOrdenTipoGrupo;

	private Button btnRepoTodosLosProductos;
	private Button btnRepoSoloRecibidos;
	private Button btnRepoNoRecibidos;
	private Button btnRepoFaltas;
	private Button btnRepoDetallado;
	private Button btnRepoTotales;
	private Button btnRepoRemitos;


	private TipoBasicSearchBox<TipoGrupo> inTipoGrupoSearchBox;



	private final IBasicReadOnlyManager<TipoGrupo> tipoGrupoManager;


	private KeyListener keyListener = null;
	/**
	 * -1 means cancelled and 1 accepted; show() resets it to -1 before opening, so closing the
	 * window by any path that does not set it returns null.
	 */
	private int intResult = -1;

	private final String title;
	private final TipoDispositivo tipoDispositivo;
	private final TipoValorBase tipoValor;


	/**
	 * Read only while createContents builds the Remitos radio, so setHayRemito must be called
	 * before show().
	 */
	private Boolean hayRemito = null;

	/**
	 * initDataBindings calls this, so the bindings attach to whichever instance exists when the
	 * dialog is created.
	 */
	public Resultado getResultado() {
		if (this.resultado == null) {
			this.resultado = new Resultado();
		}
		return this.resultado;
	}

	public void setResultado(Resultado resultado) {
		this.resultado = resultado;
	}

	/**
	 * Only stores its arguments; the manager is first queried in createContents, when the picker
	 * is filled.
	 */
	public ReportePedidoDialogTipoGrupo(Shell parentShell, String title,
			TipoDispositivo tipoDispositivo, TipoValorBase tipoValor, IBasicReadOnlyManager<TipoGrupo> tipoGrupoManager) {
		super(parentShell);
		this.title = title;
		this.tipoValor = tipoValor;
		this.tipoDispositivo = tipoDispositivo;
		this.tipoGrupoManager = tipoGrupoManager;
	}



	@Override
	protected Control createContents(Composite parent) {
		// The null layout below makes every setBounds call place widgets at fixed pixel positions
		// inside this composite.
		Composite container = (Composite) super.createContents(parent);
		getShell().setText(this.title);
		container.setLayout(null);

		Group grpTipoDeListado = new Group(container, SWT.NONE);
		grpTipoDeListado.setText("Tipo de listado");
		grpTipoDeListado.setBounds(10, 10, 300, 235);

		// All seven listing radios share grpTipoDeListado as parent, so SWT treats them as one
		// radio group despite the separator: choosing Totales deselects, for example, Faltas.
		btnRepoTodosLosProductos = new Button(grpTipoDeListado, SWT.RADIO);
		btnRepoTodosLosProductos.setSelection(true);
		btnRepoTodosLosProductos.setBounds(10, 23, 280, 16);
		btnRepoTodosLosProductos.setText("&1 - Todos los Productos");

		btnRepoSoloRecibidos = new Button(grpTipoDeListado, SWT.RADIO);
		btnRepoSoloRecibidos.setBounds(10, 44, 280, 16);
		btnRepoSoloRecibidos.setText("&2 - Sólo los Productos Recibidos");

		btnRepoNoRecibidos = new Button(grpTipoDeListado, SWT.RADIO);
		btnRepoNoRecibidos.setBounds(10, 65, 280, 16);
		btnRepoNoRecibidos.setText("&3 - Sólo los Productos NO Recibidos");

		btnRepoFaltas = new Button(grpTipoDeListado, SWT.RADIO);
		btnRepoFaltas.setBounds(10, 86, 280, 16);
		btnRepoFaltas.setText("&4 - Sólo los Productos con Faltas");

		Label label = new Label(grpTipoDeListado, SWT.SEPARATOR|SWT.HORIZONTAL);
		label.setBounds(10, 109, 270, 4);

		btnRepoDetallado = new Button(grpTipoDeListado, SWT.RADIO);
		btnRepoDetallado.setBounds(10, 124, 280, 16);
		btnRepoDetallado.setText("&5 - Resumen Detallado");

		btnRepoTotales = new Button(grpTipoDeListado, SWT.RADIO);
		btnRepoTotales.setBounds(10, 145, 280, 16);
		btnRepoTotales.setText("&6 - Sólo los Totales");

		btnRepoRemitos = new Button(grpTipoDeListado, SWT.RADIO);
		btnRepoRemitos.setBounds(10, 183, 280, 16);
		btnRepoRemitos.setText("&7 - Por Remitos");
		// Enabled only if setHayRemito(true) ran before the dialog was created; later calls do not
		// change this widget.
		btnRepoRemitos.setEnabled(isHayRemito());



		Group grpOrdenDeListado = new Group(container, SWT.NONE);
		grpOrdenDeListado.setText("Orden de listado");
		grpOrdenDeListado.setBounds(320, 10, 250, 235);

		btnOrdenAlfabetico = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenAlfabetico.setSelection(true);
		btnOrdenAlfabetico.setBounds(10, 23, 182, 16);
		btnOrdenAlfabetico.setText("&10 - Producto");

		btnOrdenFabricante = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenFabricante.setText("&11 - Fabricante");
		btnOrdenFabricante.setBounds(10, 44, 182, 16);

		btnOrdenPantalla = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenPantalla.setText("&12 - Pantalla");
		btnOrdenPantalla.setBounds(10, 65, 182, 16);

		Label label2 = new Label(grpOrdenDeListado, SWT.SEPARATOR|SWT.HORIZONTAL);
		label2.setBounds(10, 109, 220, 4);

		// Has no data binding; its only effects are enabling the picker and allowing a picked
		// group to be accepted on Aceptar.
		btnOrdenTipoGrupo = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenTipoGrupo.setText("&13 - Tipo de Grupos");
		btnOrdenTipoGrupo.setBounds(10, 124, 182, 16);


		btnOrdenTipoGrupo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				logger.trace("Se seleccionó orden por Tipo de Grupos en ReportePedidoTipoGrupo");
				// SWT sends selection events to both the newly selected and the deselected radio,
				// so picking Producto, Fabricante or Pantalla runs this handler with
				// getSelection() false and disables the picker.
				if(inTipoGrupoSearchBox!=null) {
					if(btnOrdenTipoGrupo.getSelection() && inTipoGrupoSearchBox!=null) {
						inTipoGrupoSearchBox.setEnabled(true);
					}
					else {
						inTipoGrupoSearchBox.setEnabled(false);
					}
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Group grpExtensionReporte = new Group(container, SWT.NONE);
		grpExtensionReporte.setText("Extensión del listado");
		grpExtensionReporte.setBounds(10, 255, 300, 110);

		btnPDF = new Button(grpExtensionReporte, SWT.RADIO);
		btnPDF.setSelection(true);
		btnPDF.setBounds(10, 23, 159, 16);
		btnPDF.setText("&8 - PDF");

		btnTXT = new Button(grpExtensionReporte, SWT.RADIO);
		btnTXT.setBounds(10, 44, 159, 16);
		btnTXT.setText("&9 - TXT");

		Group grpTipoGrupo = new Group(container, SWT.NONE);
		grpTipoGrupo.setText("Tipo de Grupos");
		grpTipoGrupo.setBounds(320, 255, 250, 110);

		// Groups whose description is null, empty or whitespace are left out of the picker; the
		// manager's list order is kept.
		List<TipoGrupo> listaTipoGrupos = new ArrayList<TipoGrupo>();
		List<TipoGrupo> listaCompleta = this.tipoGrupoManager.list();
		for(int i =0;i<listaCompleta.size();i++) {
			if(StringUtils.isNotBlank(listaCompleta.get(i).getDescripcion())) {
				listaTipoGrupos.add(listaCompleta.get(i));
			}
		}
		int resultado = 0;
		inTipoGrupoSearchBox = new TipoBasicSearchBox<TipoGrupo>((Class) TipoBasicSearchGridRow.class, grpTipoGrupo, SWT.NONE, listaTipoGrupos,"Tipo","Seleccione un tipo", "" ,resultado);
		inTipoGrupoSearchBox.setLayoutData(inTipoGrupoSearchBox);
		if(inTipoGrupoSearchBox!=null) {
			inTipoGrupoSearchBox.setBounds(10, 25, 186, 22);
			// Starts disabled because Producto, not order 13, is the default order.
			inTipoGrupoSearchBox.setEnabled(false);
		}
		
		
		
		Button btnaceptar = new Button(container, SWT.NONE);
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Aceptar en ReportePedidoTipoGrupo");

				// Set only right before close(). If validation fails and the dialog stays open, a
				// later close by any path other than Aceptar or F10 counts as cancelled.

				if(inTipoGrupoSearchBox==null || inTipoGrupoSearchBox.getValue() == null) {
					// With no group picked, Aceptar accepts at once and Resultado.tipoGrupo keeps
					// its previous value.
					ReportePedidoDialogTipoGrupo.this.intResult = 1;
					ReportePedidoDialogTipoGrupo.this.close();
				}
				else {
					// A picked group is accepted only while order 13 is selected; otherwise the
					// error is shown and the dialog stays open.
					if(!btnOrdenTipoGrupo.getSelection()) {
						NotifierDialog.notify("Error de Selección", "Debe indicar un Tipo de Grupo Válido", NotificationType.ERROR);										
					}
					else {
						TipoBasicSearchGridRow<TipoGrupo> tipoGrupo = inTipoGrupoSearchBox.getValue();
						if(inTipoGrupoSearchBox==null || inTipoGrupoSearchBox.getValue() == null) {
							NotifierDialog.notify("Error de Selección", "Debe indicar un Tipo de Grupo Válido", NotificationType.ERROR);					
						}
						else {
							// The TipoGrupo inside the picked row is what the caller receives.
							getResultado().setTipoGrupo(tipoGrupo.getTipo());
							ReportePedidoDialogTipoGrupo.this.intResult = 1;
							ReportePedidoDialogTipoGrupo.this.close();
						}
					}


				}
			}
		});
		btnaceptar.setSelection(true);
		btnaceptar.setBounds(180, 380, 75, 25);
		btnaceptar.setText("Aceptar");

		Button btncancelar = new Button(container, SWT.NONE);
		btncancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Cancelar en ReportePedidoTipoGrupo");
				// Dropping the Resultado means a later getResultado() builds a fresh one with
				// every flag false.
				setResultado(null);
				ReportePedidoDialogTipoGrupo.this.intResult = -1;
				ReportePedidoDialogTipoGrupo.this.close();
			}
		});
		btncancelar.setBounds(320, 380, 75, 25);
		btncancelar.setText("Cancelar");

		SelectionListener selLisHabilitarOrdenTipoGrupo = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccionó tipo de listado: " + (e.widget instanceof Button ? ((Button)e.widget).getText() : ""));

				boolean filtrosTipoGrupoValidos = !btnRepoRemitos.getSelection();

				btnOrdenTipoGrupo.setEnabled(filtrosTipoGrupoValidos);

				inTipoGrupoSearchBox.setEnabled(filtrosTipoGrupoValidos);

			}
		};

		btnRepoTodosLosProductos.addSelectionListener(selLisHabilitarOrdenTipoGrupo);
		btnRepoSoloRecibidos.addSelectionListener(selLisHabilitarOrdenTipoGrupo);
		btnRepoNoRecibidos.addSelectionListener(selLisHabilitarOrdenTipoGrupo);
		btnRepoFaltas.addSelectionListener(selLisHabilitarOrdenTipoGrupo);
		btnRepoRemitos.addSelectionListener(selLisHabilitarOrdenTipoGrupo);

		// Must run after every bound button exists, since it observes the button fields directly.
		m_bindingContext = initDataBindings();

		// Runs after all widgets are built; a control added later would not get the F10/ESC
		// listener.
		assignInnerControlKeyEvent(container);

		// setSelection from code sends no selection event, so neither the bindings nor the
		// listeners above run; the Resultado matches only because show() set the same defaults.
		btnPDF.setSelection(true);
		btnRepoTodosLosProductos.setSelection(true);


		container.setSize(parent.getSize().x-20, parent.getSize().y-20);
		// Worked example: the rightmost edge among the direct children is grpOrdenDeListado at 320
		// + 250 = 570, so the container becomes 575 wide and the shell is placed at x = 287 with a
		// fixed 585 by 465 size.
		int maxX = 0;
		for (Control c : container.getChildren()) {
			int curX = c.getBounds().x+c.getBounds().width;
			if(curX > maxX) {
				maxX = curX;
			}
		}
		container.setSize(maxX + 5, parent.getSize().y-20);
		container.getShell().setBounds((maxX + 5)/2, (parent.getSize().y-20)/2, 585, 465);
		



		return container;
	}


	/**
	 * Walks the widget tree depth first and adds the one shared key listener to every control, so
	 * F10 and ESC work whichever widget has focus.
	 */
	private void assignInnerControlKeyEvent(Control control) {
		control.addKeyListener(createKeyListener());
		if(control instanceof Composite) {
			for (Control cx : ((Composite)control).getChildren()) {
				this.assignInnerControlKeyEvent(cx);
			}
		}
	}

	/**
	 * Built once and reused, so every control holds the same instance.
	 */
	private KeyListener createKeyListener() {
		if(this.keyListener == null) {
			this.keyListener = new KeyListener() {
				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					// F10 accepts without the checks Aceptar makes, so no group is stored in the
					// Resultado.
					if (e.keyCode==SWT.F10) {
						ReportePedidoDialogTipoGrupo.this.intResult = 1;
						ReportePedidoDialogTipoGrupo.this.close();
					}
					if (e.keyCode==SWT.ESC) {
						setResultado(null);
						ReportePedidoDialogTipoGrupo.this.intResult = -1;
						ReportePedidoDialogTipoGrupo.this.close();
					}
				}
			};
		}
		return this.keyListener;
	}

	public  Resultado show() {
		this.getResultado().setOrdenDescripcion(true);
		this.getResultado().setaPDF(true);
		this.getResultado().setTodosLosProductos(true);

		this.intResult = -1;

		create();
		getShell().forceActive();
		open();					


		// Cancelar, ESC and closing the window without Aceptar or F10 all leave intResult at -1.
		if(intResult < 0)
		{
			return null;

		}

		m_bindingContext.updateTargets();

		return this.resultado;
	}
	@Override
	protected Point getInitialSize() {
		return new Point(413, 295);
	}
	/**
	 * Each bindValue call passes null strategies, so the library's default update strategies apply
	 * in both directions; property names are resolved by reflection against the Resultado
	 * accessors.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<?> btnOrdenAlfabeticoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOrdenAlfabetico);
		IObservableValue<?> getResultadoOrdenDescripcionObserveValue = PojoObservables.observeValue(this.getResultado(), "ordenDescripcion");
		bindingContext.bindValue(btnOrdenAlfabeticoObserveSelectionObserveWidget, getResultadoOrdenDescripcionObserveValue, null, null);
		IObservableValue<?> btnOrdenFabricanteObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOrdenFabricante);
		IObservableValue<?> getResultadoOrdenFabricanteObserveValue = PojoObservables.observeValue(this.getResultado(), "ordenFabricante");
		bindingContext.bindValue(btnOrdenFabricanteObserveSelectionObserveWidget, getResultadoOrdenFabricanteObserveValue, null, null);
		IObservableValue<?> btnOrdenPantallaObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOrdenPantalla);
		IObservableValue<?> getResultadoOrdenPantallaObserveValue = PojoObservables.observeValue(this.getResultado(), "ordenPantalla");
		bindingContext.bindValue(btnOrdenPantallaObserveSelectionObserveWidget, getResultadoOrdenPantallaObserveValue, null, null);
		IObservableValue<?> btnPDFObserveSelectionObserveWidget = SWTObservables.observeSelection(btnPDF);
		IObservableValue<?> getResultadoPDFObserveValue = PojoObservables.observeValue(this.getResultado(), "aPDF");
		bindingContext.bindValue(btnPDFObserveSelectionObserveWidget, getResultadoPDFObserveValue, null, null);
		IObservableValue<?> btnTXTObserveSelectionObserveWidget = SWTObservables.observeSelection(btnTXT);
		IObservableValue<?> getResultadoTXTObserveValue = PojoObservables.observeValue(this.getResultado(), "aTXT");
		bindingContext.bindValue(btnTXTObserveSelectionObserveWidget, getResultadoTXTObserveValue, null, null);
		IObservableValue<?> btnRepoTodosLosProductosObserveSelectionObserveWidget = SWTObservables.observeSelection(btnRepoTodosLosProductos);
		IObservableValue<?> getResultadoTodosLosProductosObserveValue = PojoObservables.observeValue(this.getResultado(), "todosLosProductos");
		bindingContext.bindValue(btnRepoTodosLosProductosObserveSelectionObserveWidget, getResultadoTodosLosProductosObserveValue, null, null);
		IObservableValue<?> btnRepoSoloRecibidosObserveSelectionObserveWidget = SWTObservables.observeSelection(btnRepoSoloRecibidos);
		IObservableValue<?> getResultadoSoloRecibidosObserveValue = PojoObservables.observeValue(this.getResultado(), "soloRecibidos");
		bindingContext.bindValue(btnRepoSoloRecibidosObserveSelectionObserveWidget, getResultadoSoloRecibidosObserveValue, null, null);
		IObservableValue<?> btnRepoNoRecibidosObserveSelectionObserveWidget = SWTObservables.observeSelection(btnRepoNoRecibidos);
		IObservableValue<?> getResultadoNoRecibidosObserveValue = PojoObservables.observeValue(this.getResultado(), "noRecibidos");
		bindingContext.bindValue(btnRepoNoRecibidosObserveSelectionObserveWidget, getResultadoNoRecibidosObserveValue, null, null);
		IObservableValue<?> btnRepoFaltasObserveSelectionObserveWidget = SWTObservables.observeSelection(btnRepoFaltas);
		IObservableValue<?> getResultadoFaltasObserveValue = PojoObservables.observeValue(this.getResultado(), "faltas");
		bindingContext.bindValue(btnRepoFaltasObserveSelectionObserveWidget, getResultadoFaltasObserveValue, null, null);
		IObservableValue<?> btnRepoDetalladoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnRepoDetallado);
		IObservableValue<?> getResultadoDetalladoObserveValue = PojoObservables.observeValue(this.getResultado(), "detallado");
		bindingContext.bindValue(btnRepoDetalladoObserveSelectionObserveWidget, getResultadoDetalladoObserveValue, null, null);
		IObservableValue<?> btnRepoTotalesObserveSelectionObserveWidget = SWTObservables.observeSelection(btnRepoTotales);
		IObservableValue<?> getResultadoTotalesObserveValue = PojoObservables.observeValue(this.getResultado(), "totales");
		bindingContext.bindValue(btnRepoTotalesObserveSelectionObserveWidget, getResultadoTotalesObserveValue, null, null);
		IObservableValue<?> btnRepoRemitosObserveSelectionObserveWidget = SWTObservables.observeSelection(btnRepoRemitos);
		IObservableValue<?> getResultadoRemitosObserveValue = PojoObservables.observeValue(this.getResultado(), "remitos");
		bindingContext.bindValue(btnRepoRemitosObserveSelectionObserveWidget, getResultadoRemitosObserveValue, null, null);
		return bindingContext;
	}

	/**
	 * @return the tipoDispositivo
	 */
	public TipoDispositivo getTipoDispositivo() {
		// Stored from the constructor and not used by the dialog itself.
		return this.tipoDispositivo;
	}

	/**
	 * @return the tipoValor
	 */
	public TipoValorBase getTipoValor() {
		// Stored from the constructor and not used by the dialog itself.
		return this.tipoValor;
	}

	/**
	 * A hayRemito never set counts as false, which keeps the Remitos radio disabled.
	 */
	public boolean isHayRemito() {
		if (this.hayRemito == null)
			return false;
		else
			return this.hayRemito;
	}

	public void setHayRemito(boolean hayRemito) {
		this.hayRemito = hayRemito;
	}


}
