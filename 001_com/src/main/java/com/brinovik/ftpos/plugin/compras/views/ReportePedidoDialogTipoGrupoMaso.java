/*
 * Modal dialog that collects options for an order report: a sort order (four radio buttons), an
 * output format (PDF or TXT), and optionally a group type chosen in a search box. The search box
 * is enabled only while the group-type sort radio is selected. show() seeds defaults into the
 * shared Resultado, builds and opens the dialog, and returns that Resultado only if Aceptar or F10
 * set intResult to 1. Cancel and Esc null it and return null. Five of the radios are bound to
 * Resultado fields through JFace data binding, while the group type is copied into Resultado by
 * hand in the Aceptar handler.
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

/**
 * Dialog whose answer is read through show(); tipoDispositivo and tipoValor are only stored and
 * handed back through getters.
 */
public class ReportePedidoDialogTipoGrupoMaso extends Dialog {
	
	/**
	 * Options the caller reads after show(). isMuestraStock and isListadoDetallado return true
	 * whatever their fields hold, so isListadoTicket is false, and isOrdenUbicacion always returns
	 * false; the other getters return their fields.
	 */
	public class Resultado {
		
		private boolean muestraStock,listadoDetallado,listadoTicket;
		private boolean ordenUbicacion,ordenDescripcion,ordenFabricante,ordenPantalla;
		private boolean aTXT,aPDF;
		private TipoGrupo tipoGrupo;
		
		public boolean isMuestraStock() {
			return true;
		}
		public boolean isListadoDetallado() {
			return true;
		}
		public boolean isListadoTicket() {
			return !isListadoDetallado();
		}
		public boolean isOrdenDescripcion() {
			return ordenDescripcion;
		}
		public boolean isOrdenFabricante() {
			return ordenFabricante;
		}
		public boolean isOrdenUbicacion() {
			return false;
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
	 * Log output only goes to trace level, one entry per button press.
	 */
	private final Logger logger = Logger.getLogger(this.getClass());
	private DataBindingContext m_bindingContext;
	/**
	 * Created lazily by getResultado and set to null on cancel, so show() can signal cancellation
	 * by returning it.
	 */
	private Resultado resultado = null;
	private Button btnOrdenAlfabetico;
	private Button btnOrdenFabricante;
	private Button btnOrdenPantalla;
	private Button btnOrdenTipoGrupo;
	private Button btnPDF;
	private Button btnTXT;
	private TipoBasicSearchBox<TipoGrupo> inTipoGrupoSearchBox;
	private final IBasicReadOnlyManager<TipoGrupo> tipoGrupoManager;
	
	/**
	 * Built once by createKeyListener and shared by every control in the dialog.
	 */
	private KeyListener keyListener = null;
	/**
	 * 1 means accepted and -1 means cancelled or still open; show() decides what to return from
	 * this value.
	 */
	private int intResult = -1;
	private final String title ;
	private final TipoDispositivo tipoDispositivo;
	private final TipoValorBase tipoValor;

	/**
	 * Creates the instance on first use, including after a cancel has cleared it; the bindings
	 * keep observing whichever instance existed when initDataBindings ran.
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

	public ReportePedidoDialogTipoGrupoMaso(final Shell parentShell,
			final String title,
			final TipoDispositivo tipoDispositivo,
			final TipoValorBase tipoValor,final IBasicReadOnlyManager<TipoGrupo> tipoGrupoManager) {
		super(parentShell);
		this.title = title;
		this.tipoValor = tipoValor;
		this.tipoDispositivo = tipoDispositivo;
		this.tipoGrupoManager = tipoGrupoManager;
	}

	/**
	 * Lays out every widget with absolute bounds (null layout), then wires the bindings and key
	 * handling and sizes the shell.
	 */
	@Override
	protected Control createContents(final Composite parent) {
		final Composite container = (Composite) super.createContents(parent);
		
		getShell().setText(title);
		container.setLayout(null);
		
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
		
		btnOrdenPantalla = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenPantalla.setText("&7 - Pantalla");
		btnOrdenPantalla.setBounds(10, 76, 182, 16);
		
		btnOrdenTipoGrupo = new Button(grpOrdenDeListado, SWT.RADIO);
		btnOrdenTipoGrupo.setText("&8 - Tipo de Grupos");
		btnOrdenTipoGrupo.setBounds(10, 132, 182, 16);
		
		// SWT sends selection events both to the radio that gains the selection and to the one
		// that loses it, so this handler also disables the box when another sort order is picked.
		btnOrdenTipoGrupo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("Se seleccion\u00F3 orden por Tipo de Grupos en ReportePedidoTipoGrupoMaso");
				//si fue seleco Tipo grupos, desbloqueo el seachTipoGruposSearchBox
				if(inTipoGrupoSearchBox != null)
				{
					if(btnOrdenTipoGrupo.getSelection() && inTipoGrupoSearchBox != null )
					{
						inTipoGrupoSearchBox.setEnabled(true);
						
					}
					//caso contrario lo bloqueo
					else
					{
						inTipoGrupoSearchBox.setEnabled(false);
					}
				}				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Label label = new Label(grpOrdenDeListado, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setBounds(13, 110, 170, 4);
		
		Group grpExtensionReporte = new Group(container, SWT.NONE);
		grpExtensionReporte.setText("Extensi\u00F3n del listado");
		grpExtensionReporte.setBounds(10, 10, 179, 280);
		
		btnPDF = new Button(grpExtensionReporte, SWT.RADIO);
		btnPDF.setBounds(10, 23, 159, 16);
		btnPDF.setText("&9 - PDF");
		
		btnTXT = new Button(grpExtensionReporte, SWT.RADIO);
		btnTXT.setBounds(10, 43, 159, 16);
		btnTXT.setText("&10 - TXT");
		
		
		Group grpTipoGrupo = new Group(container, SWT.NONE);
		grpTipoGrupo.setText("Tipo de Grupos");
		grpTipoGrupo.setBounds(195, 200, 202, 90);
		
		
		// Only group types with a non-blank description are offered; the manager is queried each
		// time the contents are built, and an empty result leaves the box with nothing to choose.
		List<TipoGrupo> listaTipoGrupos = new ArrayList<TipoGrupo>();
		
		List<TipoGrupo> listaCompleta = this.tipoGrupoManager.list();
		
		for (int i = 0 ; i < listaCompleta.size() ; i++) {
			
			if(StringUtils.isNotBlank(listaCompleta.get(i).getDescripcion()))
			{
				listaTipoGrupos.add(listaCompleta.get(i));
			}
		
		}
		
		int resultado = 0;
		
		
		// The raw Class cast is needed to pass the generic row type as a class literal.
		inTipoGrupoSearchBox = new TipoBasicSearchBox<TipoGrupo>((Class) TipoBasicSearchGridRow.class, grpTipoGrupo,SWT.NONE, listaTipoGrupos, "Tipo", "Seleccione un tipo","", resultado);
		
		inTipoGrupoSearchBox.setLayoutData(inTipoGrupoSearchBox);
		
		if(inTipoGrupoSearchBox != null)
		{
			// Starts disabled because the default sort is by product, not by group type.
			inTipoGrupoSearchBox.setBounds(10, 25, 186, 22);
			//trabo el seachGruposSearchBox	
			inTipoGrupoSearchBox.setEnabled(false);
		}
		
		
		Button btnaceptar = new Button(container, SWT.NONE);
		// Validation for Aceptar. If the box holds a value but the group-type sort is not
		// selected, an error is shown and the dialog stays open. If both are set, the group type
		// goes into Resultado and the dialog closes with 1. If the box is empty, the dialog closes
		// with 1 and no group type is set.
		btnaceptar.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(final SelectionEvent e) {
				
				logger.trace("Se presion\u00F3 Aceptar en ReportePedidoTipoGrupoMaso");
				// Set only just before closing. If an error is shown the dialog stays open with -1.
				
				//controlo que haya seleccionado por tipo de grupo y seleccion un tipo de grupo
				if(inTipoGrupoSearchBox != null && inTipoGrupoSearchBox.getValue() != null)
				{	
					if(!btnOrdenTipoGrupo.getSelection()){
						NotifierDialog.notify("Error de Selecci\u00F3n", "Debe indicar un Tipo de Grupo V\u00E1lido",
								NotificationType.ERROR);
						
					}
					else
					{
						
						// The value is treated as its grid row through a cast via Object, and
						// getTipo yields the TipoGrupo stored in Resultado.
						TipoBasicSearchGridRow<TipoGrupo> tipoGrupo = (TipoBasicSearchGridRow<TipoGrupo>) (Object) inTipoGrupoSearchBox.getValue();
						
						if(inTipoGrupoSearchBox != null && inTipoGrupoSearchBox.getValue() != null)
						{
							getResultado().setTipoGrupo(tipoGrupo.getTipo());
							intResult = 1;
							close();
						}
						else{
							NotifierDialog.notify("Error de Selecci\u00F3n", "Debe indicar un Tipo de Grupo V\u00E1lido",
									NotificationType.ERROR);
						}
					}
				}
				else
				{
					intResult = 1;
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
			public void widgetSelected(final SelectionEvent e) {
				logger.trace("Se presion\u00F3 Cancelar en ReportePedidoTipoGrupoMaso");
				// Clearing the result, together with -1, makes show() return null.
				setResultado(null);
				intResult = -1;
				close();
			}
		});
		btncancelar.setBounds(222, 300, 75, 25);
		btncancelar.setText("Cancelar");

		// Must run after all bound radio fields are assigned, because initDataBindings reads them
		// directly.
		m_bindingContext = initDataBindings();
		
		// Attaches the listener to the container and, recursively, to every child, so F10 and Esc
		// work whichever control has focus.
		assignInnerControlKeyEvent(container);
		
		// Selected after initDataBindings, because the binding's initial model-to-target update
		// would otherwise set this radio from the model's aPDF value, which is still false.
		btnPDF.setSelection(true);
		
		//Ajustar la pantalla
		container.setSize(parent.getSize().x - 20,parent.getSize().y - 20);
		// Finds the rightmost child edge. Example: the groups at x 195 with width 202 reach 397,
		// beyond the Cancelar button at 222+75=297. The container is then 402 wide and the shell
		// is placed at x 201.
		int maxX = 0;
		for(Control c : container.getChildren()){
			int curX = c.getBounds().x + c.getBounds().width;
			if (curX > maxX){
				maxX = curX;
			}
		}
		container.setSize(maxX + 5, parent.getSize().y - 20);
		
		container.getShell().setBounds((maxX + 5) / 2 , (parent.getSize().y - 20) / 2, 414,370);
		return container;
	}

	/**
	 * Recurses through nested composites, so controls inside groups also get the listener.
	 */
	private void assignInnerControlKeyEvent(final Control control) {
		control.addKeyListener(createKeyListener());
		if (control instanceof Composite){
			for(Control cx : ((Composite)control).getChildren())
			{
				assignInnerControlKeyEvent(cx);
			}
		}
	}
	
	/**
	 * The shared listener handles two keys. F10 closes as accepted without the checks Aceptar
	 * makes, so no group type is copied from the search box. Esc behaves like Cancelar.
	 */
	private KeyListener createKeyListener() {
		if (keyListener == null) {
			keyListener = new KeyListener() {

				@Override
				public void keyPressed(final KeyEvent e) {
					if (e.keyCode == SWT.F10) {
						intResult = 1;
						close();
					}
					if (e.keyCode == SWT.ESC) {							
						setResultado(null);
						intResult = -1;
						close();
					}
				}

				@Override
				public void keyReleased(final KeyEvent e) {
					
				}
				
			};
		}
		return keyListener;
	}
	
	/**
	 * Defaults are written before create() so the initial binding sync selects the product-order
	 * radio. create() is called explicitly so the shell exists for forceActive. JFace dialogs
	 * block in open() by default, so intResult is final when it returns.
	 */
	public Resultado show() {
		getResultado().setListadoDetallado(true);
		getResultado().setOrdenDescripcion(true);
		intResult = -1;
		create();		
		getShell().forceActive();
		open();		
		if (intResult < 0) {
			return null;
		}
		// Pushes model values back to the radios before the stored Resultado is returned; the
		// field is returned directly, not through the lazy getter.
		m_bindingContext.updateTargets();
		return resultado;
	}
	
	@Override
	protected Point getInitialSize(){
		// Fixed size; createContents also sets the shell's bounds directly to 414 by 370.
		return new Point(413, 295);
	}
	
	/**
	 * Binds each radio's selection to a Resultado boolean via reflection. The property strings
	 * must match the accessor suffixes (for example "aPDF" for isaPDF/setaPDF), or the binding
	 * fails at runtime. The group-type radio has no binding; its value reaches Resultado only
	 * through the Aceptar handler.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue btnOrdenAlfabeticoObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOrdenAlfabetico);
		IObservableValue getResultadoOrdenDescripcionObserveValue = PojoObservables.observeValue(getResultado(), "ordenDescripcion");
		bindingContext.bindValue(btnOrdenAlfabeticoObserveSelectionObserveWidget, getResultadoOrdenDescripcionObserveValue, null, null);
		IObservableValue btnOrdenFabricanteObserveSelectionObserveWidget = SWTObservables.observeSelection(btnOrdenFabricante);
		IObservableValue getResultadoOrdenFabricanteObserveValue = PojoObservables.observeValue(getResultado(), "ordenFabricante");
		bindingContext.bindValue(btnOrdenFabricanteObserveSelectionObserveWidget, getResultadoOrdenFabricanteObserveValue, null, null);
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

	/**
	 * Returned as passed to the constructor; nothing else in this class reads it.
	 */
	public TipoDispositivo getTipoDispositivo() {
		return tipoDispositivo;
	}
	public TipoValorBase getTipoValor() {
		return tipoValor;
	}
}
