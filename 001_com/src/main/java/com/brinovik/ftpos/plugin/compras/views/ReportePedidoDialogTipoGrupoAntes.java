/*
 * Shows a modal dialog of report options. Check and radio buttons choose the listing format, the
 * sort order and the output type, and a search box chooses a TipoGrupo when sorting by tipo grupo.
 * A caller uses show(), which seeds defaults on the shared Resultado and creates the widgets
 * through createContents. Most buttons are bound two-way to Resultado properties, and show() then
 * blocks in open() until a button or key closes the dialog. The intResult field records how it
 * closed: 1 makes show() return the Resultado, and -1 makes it return null.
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

public class ReportePedidoDialogTipoGrupoAntes extends Dialog {
	
	private final Logger logger=Logger.getLogger(this.getClass());
	 
	 /**
	  * Built at the end of createContents and used again by show() after the dialog closes.
	  */
	 private DataBindingContext m_bindingContext;	
	
	 /**
	  * Created lazily by getResultado(). Set to null by Cancelar and Esc, so the next
	  * getResultado() call yields a fresh instance.
	  */
	 private Resultado resultado = null;
	 
	 private Button btnMuestra;

	 /**
	  * Carries the chosen options back to the caller. The trailing numbers on the flags match the
	  * mnemonic digits on the buttons bound to them. Order by tipo grupo (8) has no flag here; it
	  * shows up only as a non-null tipoGrupo.
	  */
	 public class Resultado {
		 private boolean muestraStock;				// 3
		 private boolean listadoDetallado;			// 1
		 private boolean listadoTicket;				// 2
		 private boolean ordenDescripcion;			// 4
		 private boolean ordenFabricante;			// 5
		 private boolean ordenUbicacion;			// 6
		 private boolean ordenPantalla;				// 7
		 private boolean aTXT; 						// 10
		 private boolean aPDF; 						// 9
		 
		 private TipoGrupo tipoGrupo;
		 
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
		public boolean isOrdenPantalla() {
			return ordenPantalla;
		}
		public boolean isaTXT() {
			return aTXT;
		}
		public boolean isaPDF() {
			return aPDF;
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
		public void setOrdenPantalla(boolean ordenPantalla) {
			this.ordenPantalla = ordenPantalla;
		}
		public void setaTXT(boolean aTXT) {
			this.aTXT = aTXT;
		}
		public void setaPDF(boolean aPDF) {
			this.aPDF = aPDF;
		}
		public TipoGrupo getTipoGrupo() {
			return tipoGrupo;
		}
		public void setTipoGrupo(TipoGrupo tipoGrupo) {
			this.tipoGrupo = tipoGrupo;
		}
	 }
	 /**
	  * The instance returned here when initDataBindings runs is the one the bindings keep.
	  * Swapping it later through setResultado does not rebind the widgets.
	  */
	 public Resultado getResultado() {
		if (resultado==null) {
			resultado=new Resultado();		
		}
		return resultado;
	}

	public void setResultado(Resultado resultado) {
		this.resultado = resultado;
	}

	private Button btnDetallado;

	private Button btnTicket;

	private Button btnOrdenAlfabetico;

	private Button btnOrdenFabricante;

	private Button btnOrdenUbicacion;

	private Button btnOrdenPantalla;
	
	private Button btnOrdenTipoGrupo;


	private Button btnPDF;

	private Button btnTXT;

	/**
	 * Enabled only while the tipo grupo sort radio is selected; it is created disabled.
	 */
	private TipoBasicSearchBox<TipoGrupo> inTipoGrupoSearchBox;
	private final IBasicReadOnlyManager<TipoGrupo> tipoGrupoManager;

	/**
	 * One shared listener, built on first use and attached to every control by
	 * assignInnerControlKeyEvent.
	 */
	private KeyListener keyListener=null;

	/**
	 * -1 means cancelled or not accepted, and 1 means accepted. show() resets it to -1 before
	 * opening.
	 */
	private int intResult=-1;

	private final String title;

	private final TipoDispositivo tipoDispositivo;

	private final TipoValorBase tipoValor;
	
	public ReportePedidoDialogTipoGrupoAntes(Shell parentShell, String title,TipoDispositivo tipoDispositivo, TipoValorBase tipoValor, IBasicReadOnlyManager<TipoGrupo> tipoGrupoManager) {
		super(parentShell);
		this.title=title;
		this.tipoValor=tipoValor;
		this.tipoDispositivo=tipoDispositivo;
		this.tipoGrupoManager=tipoGrupoManager;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite container = (Composite) super.createContents(parent);
		getShell().setText(title);
		// With a null layout, every widget below is placed by its absolute setBounds rectangle.
		container.setLayout (null);

		Group grpTipoDeReporte = new Group(container, SWT.NONE);
		grpTipoDeReporte.setText("Formato de listado");
		grpTipoDeReporte.setBounds(10, 10, 179, 132);
		
		btnMuestra = new Button(grpTipoDeReporte, SWT.CHECK);
		btnMuestra.setBounds(10, 75, 159, 16);
		btnMuestra.setText("&3 - Muestra stock");
		
		// Labelled "&2 - Ticket" and bound in initDataBindings to listadoTicket, which matches the
		// // 2 field.
		btnDetallado = new Button(grpTipoDeReporte, SWT.RADIO);
		btnDetallado.setBounds(10, 44, 159, 16);
		btnDetallado.setText("&2 - Ticket");
		
		// Labelled "&1 - Detallado" and bound to listadoDetallado. It starts selected, which
		// agrees with the listadoDetallado=true default that show() sets.
		btnTicket = new Button(grpTipoDeReporte, SWT.RADIO);
		btnTicket.setSelection(true);
		btnTicket.setText("&1 - Detallado");
		btnTicket.setBounds(10, 23, 159, 16);
		
		Label label = new Label(grpTipoDeReporte, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setBounds(3, 66, 173, 4);
		
		Group grpOrdenDeListado = new Group(container, SWT.NONE);
		grpOrdenDeListado.setText("Orden de listado");
		grpOrdenDeListado.setBounds(195, 10, 202, 187);
		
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
		
		btnOrdenPantalla = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenPantalla.setText("&7 - Pantalla");
		btnOrdenPantalla.setBounds(10, 102, 182, 16);
		
		// This radio is not bound to any Resultado flag. It only drives whether the search box is
		// enabled.
		btnOrdenTipoGrupo = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenTipoGrupo.setText("&8 - Tipo de Grupos");
		btnOrdenTipoGrupo.setBounds(10, 127, 182, 16);
		btnOrdenTipoGrupo.addSelectionListener(new SelectionListener() {
			
			// SWT sends a selection event to a radio both when it is picked and when a sibling in
			// the same group is picked. The else branch therefore disables the box as soon as
			// another sort order is chosen.
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccionó orden por Tipo de Grupos en ReportePedidoTipoGrupoAntes");
				if (inTipoGrupoSearchBox != null) {
					if (btnOrdenTipoGrupo.getSelection() && (inTipoGrupoSearchBox != null)) {
						inTipoGrupoSearchBox.setEnabled(true);
					}else {
						inTipoGrupoSearchBox.setEnabled(false);
					}
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Group grpExtensionReporte = new Group(container, SWT.NONE);
		grpExtensionReporte.setText("Extensión del listado");
		grpExtensionReporte.setBounds(10, 150, 182, 140);
		
		btnPDF = new Button(grpExtensionReporte, SWT.RADIO);
		btnPDF.setBounds(10, 23, 159, 16);
		btnPDF.setText("&9 - PDF");
		
		btnTXT = new Button(grpExtensionReporte, SWT.RADIO);
		btnTXT.setBounds(10, 43, 159, 16);
		btnTXT.setText("&10 - TXT");
		
		Group grpTipoGrupo = new Group(container, SWT.NONE);
		grpTipoGrupo.setText("Tipo de Grupos");
		grpTipoGrupo.setBounds(195, 200, 202, 90);

		// Only groups whose description is not blank are offered. For example, a group with
		// description "   " is dropped.
		List<TipoGrupo> listaTipoGrupos=new ArrayList<TipoGrupo>();
		List<TipoGrupo> listaCompleta=tipoGrupoManager.list();
		for (int i=0; i<listaCompleta.size();i++) {
			if (StringUtils.isNotBlank(listaCompleta.get(i).getDescripcion())) {
				listaTipoGrupos.add(listaCompleta.get(i)); 
			}
		}
		// Local variable that shadows the resultado field inside this method; its zero is passed
		// as the search box's last argument.
		int resultado=0;
		inTipoGrupoSearchBox = new TipoBasicSearchBox<TipoGrupo>((Class) TipoBasicSearchGridRow.class, grpTipoGrupo,SWT.NONE,listaTipoGrupos,"Tipo", "Seleccione un tipo", "",resultado);
		inTipoGrupoSearchBox.setLayoutData(inTipoGrupoSearchBox);
		if (inTipoGrupoSearchBox != null) {
			inTipoGrupoSearchBox.setBounds(10, 25, 186, 22);
			// Starts disabled because the default sort is Producto, not tipo grupo.
			inTipoGrupoSearchBox.setEnabled(false);
		}
		
		Button btnaceptar = new Button(container, SWT.NONE);
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Aceptar en ReportePedidoTipoGrupoAntes");
				// Set first so that a plain close counts as accepted. Only the mismatch branch
				// below puts it back to -1.
				intResult=1;
				if (inTipoGrupoSearchBox != null && inTipoGrupoSearchBox.getValue()!=null) {
					// A value was chosen but another sort order is active. The dialog reports an
					// error and stays open. This happens, for example, after picking a group and
					// then switching to Fabricante.
					if (!btnOrdenTipoGrupo.getSelection()) {
						NotifierDialog.notify("Error de Selección", "Debe indicar un Tipo de Grupo Válido",
								NotificationType.ERROR);
						intResult=-1;
					}else {
						// The box's value is a grid row, and the TipoGrupo itself is taken from
						// its getTipo().
						TipoBasicSearchGridRow<TipoGrupo> tipoGrupo=(TipoBasicSearchGridRow<TipoGrupo>) (Object) inTipoGrupoSearchBox.getValue();
						if (inTipoGrupoSearchBox != null && inTipoGrupoSearchBox.getValue()!=null) {
							getResultado().setTipoGrupo(tipoGrupo.getTipo());
							close();
						}else {
							NotifierDialog.notify("Error de Selección", "Debe indicar un Tipo de Grupo Válido",
									NotificationType.ERROR);
						}
						
					}
				}else {
					// No group chosen: the dialog closes as accepted and leaves tipoGrupo unset.
					// This happens even when the tipo grupo sort radio is selected.
					close();
				}
				
			}
		});
		btnaceptar.setSelection(true);
		btnaceptar.setBounds(82, 300, 75, 25);
		btnaceptar.setText("Aceptar");
		
		Button btncancelar = new Button(container, SWT.NONE);
		btncancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se presionó Cancelar en ReportePedidoTipoGrupoAntes");
				// Dropping the Resultado together with intResult=-1 makes show() return null.
				setResultado(null);
				intResult=-1;
				close();
			}
		});
		btncancelar.setBounds(222, 300, 75, 25);
		btncancelar.setText("Cancelar");
		// Binding happens after all widgets exist. With the default strategies, each button is
		// first set from its Resultado flag; after that, user clicks write back to the flag.
		m_bindingContext = initDataBindings();
		assignInnerControlKeyEvent(container);
		// A programmatic setSelection fires no selection event, so the binding never sees it. The
		// model flag is therefore set by hand on the next line.
		btnPDF.setSelection(true);
		getResultado().setaPDF(true);
		container.setSize (parent.getSize().x-20, parent.getSize().y-20);
		// Ajusta el ancho del contenedor al borde derecho del hijo más alejado.
		int maxX=0;
		// Finds the rightmost edge of any child. For example, the two right-hand groups end at
		// 195+202=397, so maxX is 397 and the container width becomes 402.
		for (Control c : container.getChildren()) {
			int curX=c.getBounds().x+c.getBounds().width;
			if (curX>maxX) {
				maxX=curX;
			}
		}
		container.setSize (maxX+5, parent.getSize().y-20);
		container.getShell().setBounds ((maxX+5)/2, (parent.getSize().y-20)/2, 414, 370);
		return container;
	}
	
	/**
	 * Recurses through the whole widget tree, so F10 and Esc work whichever control has focus.
	 */
	private void assignInnerControlKeyEvent(Control control) {
		control.addKeyListener(createKeyListener());
		if (control instanceof Composite) {
			for (Control cx: ((Composite)control).getChildren()) {
				assignInnerControlKeyEvent(cx);
			}
		}
	}



	private KeyListener createKeyListener() {
		if (keyListener==null) {
			keyListener=new KeyListener() {
				
				public void keyReleased(KeyEvent e) {
				}
				
				public void keyPressed(KeyEvent e) {
					// Closes as accepted, with the bound flags as they stand. It skips the tipo
					// grupo checks that Aceptar makes and never sets tipoGrupo.
					if (e.keyCode==SWT.F10) {
						intResult=1;
						close();
					};
					// Behaves the same as Cancelar.
					if (e.keyCode==SWT.ESC) {
						setResultado(null);
						intResult=-1;
						close();
					};
				}
			};
		}
		
		return keyListener;
	}

	/**
	 * Must be the entry point. The defaults set here exist before create() builds the bindings, so
	 * the initial sync selects the Detallado and Producto radios from them.
	 */
	public Resultado show() {
		getResultado().setListadoDetallado(true);
		getResultado().setOrdenDescripcion(true);
		intResult=-1;
		create();
		getShell().forceActive();
		// A JFace Dialog blocks on open by default, so the code below runs only after close().
		open();
		// Both cancellation paths and a failed Aceptar check leave -1 here. Returning resultado
		// directly means a cancelled run cannot leak a stale instance.
		if (intResult<0) {
			return null;
		}else {
			// Pushes the model values to the target side before the Resultado is handed back.
			m_bindingContext.updateTargets();
			return resultado;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(413, 295);
	}
	/**
	 * Binds eight buttons to Resultado properties by property name. The names must match the
	 * getter and setter pairs, such as isaPDF and setaPDF for "aPDF".
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue btnMuestraObserveSelectionObserveWidget = SWTObservables.observeSelection(btnMuestra);
		IObservableValue getResultadoMuestraStockObserveValue = PojoObservables.observeValue(getResultado(), "muestraStock");
		// Passing null update strategies uses the defaults in both directions, so checking the box
		// sets muestraStock immediately.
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
		IObservableValue btnOrdenPantallaObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOrdenPantalla);
		IObservableValue getResultadoOrdenPantallaObserveValue = PojoObservables.observeValue(getResultado(), "ordenPantalla");
		bindingContext.bindValue(btnOrdenPantallaObserveSelectionObserveWidget, getResultadoOrdenPantallaObserveValue, null, null);
		IObservableValue btnPDFObserveSelectionObserveWidget = SWTObservables.observeSelection(btnPDF);
		IObservableValue getResultadoPDFObserveValue = PojoObservables.observeValue(getResultado(), "aPDF");
		bindingContext.bindValue(btnPDFObserveSelectionObserveWidget, getResultadoPDFObserveValue, null, null);
		IObservableValue btnTXTObserveSelectionObserveWidget = SWTObservables.observeSelection(btnTXT);
		IObservableValue getResultadoTXTObserveValue = PojoObservables.observeValue(getResultado(), "aTXT");
		bindingContext.bindValue(btnTXTObserveSelectionObserveWidget, getResultadoTXTObserveValue, null, null);
		return bindingContext;
	}

}
