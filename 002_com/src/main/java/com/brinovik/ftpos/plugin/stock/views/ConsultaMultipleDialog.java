/*
 * Shows a maximized dialog where the user picks filters for a multiple stock query and, on OK,
 * hands them to the controller's helper. The constructor copies the deposit and core managers from
 * the StockController. createDialogAreaControls then builds the search boxes from lists made by
 * the obtener* helpers, and check-box listeners keep each pair of date pickers and its
 * fGeneracion, fTransmision or fRecepcion flag in step. okPressed reads the controls, turns each
 * enabled date pair into a day-aligned range and requires an operation type. It then calls
 * filterByThisParameters with the session node's related nodes before calling the base okPressed.
 * The tipoOperacion field is written both by the operation box's listeners and by okPressed.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.dialog.AbstractOkCancelOnlyFTPosDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchBox;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchBox;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchBox;
import com.brinovik.ftpos.commons.search.tipo.transmision.TipoTransmisionSearchBox;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorSearchBox;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.stock.Constants;
import com.brinovik.ftpos.plugin.stock.controllers.StockController;
import com.brinovik.ftweb.app.manager.TipoBasic;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Overrides okPressed from the OK/Cancel-only base, so validation and the call to the helper's
 * filter happen only when OK is pressed and every check passes.
 */
public class ConsultaMultipleDialog extends AbstractOkCancelOnlyFTPosDialog {

	/**
	 * Supplies every manager the dialog uses (product, node, group, deposit, core) and the helper
	 * that receives the chosen filters.
	 */
	private final StockController		controller;
	private IDepositoManager 			depositoManager;
	private ICoreManager coreManager;
	
	// Campos de la ventana
	private TipoBasicSearchBox<TipoBasic> depositoOrigen, depositoDestino;
	/**
	 * Resolved in okPressed from the selected rows through depositoManager.findById, and reset to
	 * null on each OK press so a cleared box does not keep an earlier choice.
	 */
	private Deposito 					depositoOri, depositoDes;
	private TipoOperacionSearchBox 		tipoOperacionSearchBox; 
	/**
	 * Set by the operation box's listeners and reassigned from the box at the start of okPressed
	 * before it is validated or passed on.
	 */
	private TipoOperacion 				tipoOperacion;
	private TipoTransmisionSearchBox 	tipoTransmision;
	private ProductoMultipleSearchBox	producto;
	
	/**
	 * Mirrors the generation check box; okPressed reads the generation pickers only while this is
	 * true, and the pickers are enabled only in that state.
	 */
	private Boolean fGeneracion = false ;
	private FTPosDate fGeneracionDesde;
	private FTPosDate fGeneracionHasta;
	/**
	 * Mirrors the reception check box in the same way as fGeneracion.
	 */
	private Boolean fRecepcion = false;
	private FTPosDate fRecepcionDesde;
	private FTPosDate fRecepcionHasta;
	/**
	 * Mirrors the transmission check box in the same way as fGeneracion.
	 */
	private Boolean fTransmision = false;
	private FTPosDate fTransmisionDesde;
	private FTPosDate fTransmisionHasta;
	
	private Boolean hayRemito = false;
	/**
	 * Read into nroRemito on OK; an SWT Text returns an empty string when blank, and that string
	 * is passed to the helper as is.
	 */
	private Text nro_remito;
	private Text nro_pedido;
	private String nroRemito;
	private String nroPedido;
	
	private EstadoValorSearchBox estadoValorSearchBox;
	private EstadoValor estadoValor;
	
	/**
	 * The managers are copied here because the obtener* helpers, run while the dialog area is
	 * built, read them through depositoManager and getCoreManager.
	 */
	public ConsultaMultipleDialog(Shell parentShell,StockController controller) {
		super(parentShell);
		setForceMaximizedWindow(true);
		this.controller = controller;
		setDepositoManager(controller.getDepositoManager());
		setCoreManager(controller.getCoreManager());
	}
	
	protected void createDialogAreaControls(Composite parent) {

		getShell().setText("Consulta Múltiple de Stock - Filtros de Búsqueda");
		// Two equal columns: controls fill the cells left to right, two per row.
		parent.setLayout(new GridLayout(2, true));
		
		List<TipoOperacion> tipoOperaciones = obtenerTiposOperaciones();
		this.tipoOperacionSearchBox = new TipoOperacionSearchBox(parent, SWT.NONE, tipoOperaciones,true);
		this.tipoOperacionSearchBox.setLabel("   Tipo de Operación:");
		this.tipoOperacionSearchBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		//Al seleccionar Tipo de operacion, el Deposito Destino se habilita solo para
		//recepción de movimientos entre depósitos y presupuesto interno
		this.tipoOperacionSearchBox.addSelectionListener(new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				// The text is checked, but the entity comes from getValue. The destination box is
				// enabled only for the two inter-deposit operations. For example, choosing
				// INVENTARIO disables it, and okPressed then ignores any destination still shown.
				if (tipoOperacionSearchBox.getText() != null){
					tipoOperacion = (TipoOperacion)((TipoBasicSearchGridRow<?>) tipoOperacionSearchBox.getValue()).getBaseEntity();
	    			logger.trace("Seleccionó tipo de operación en Consulta Múltiple: " + tipoOperacion.getDescripcion());	
	    			if(!(Constants.OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS.getId().equals(tipoOperacion.getId())) && !(Constants.OperacionStock.PRESUPUESTO_INTERNO.getId().equals(tipoOperacion.getId()))){
		            	depositoDestino.setEnabled(false);
		            }else{
		            	depositoDestino.setEnabled(true);
		            }
				}
			}

			// Default selection (such as pressing Enter) falls back to the inventory operation by
			// id. okPressed recomputes tipoOperacion from the box, so this value lasts only until
			// OK is pressed.
			public void widgetDefaultSelected(SelectionEvent e) {
				tipoOperacion = getCoreManager().
     					getOperacionManager().
     					getTipoOperacionManager().
     					findById(TipoOperacion.ID_INVENTARIO);
			}
			
		});
		
		//separador
		Text separador = new Text(parent, SWT.BORDER);
		separador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The hidden field still takes its grid cell, filling the right column so the next control
		// starts a new row. Traced, the rows are: operation and separator, origin and destination,
		// transmission and separator, products and separator, generation and transmission dates,
		// reception dates and separator, remito and pedido, then value state.
		separador.setVisible(false);
		
		//Obtener la lista de depositos		
		ArrayList<TipoBasic> depoList = obtenerDepositos();
	
		// Origin and destination share the same depoList instance, which holds only the session
		// node's deposits as built by obtenerDepositos.
		this.depositoOrigen = new TipoBasicSearchBox<TipoBasic>((Class) TipoBasicSearchGridRow.class, parent, SWT.NONE, depoList, "       Depósito Origen:", "Seleccione Depósito", "depositos",0);
		this.depositoOrigen.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.depositoDestino = new TipoBasicSearchBox<TipoBasic>((Class) TipoBasicSearchGridRow.class, parent, SWT.NONE, depoList, "   Depósito Destino:", "Seleccione Depósito", "depositos",0);
		// Starts disabled because no operation is selected yet. Only the listener above turns it
		// on, for inter-deposit receipt or internal budget.
		this.depositoDestino.setEnabled(false);
		this.depositoDestino.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		List<TipoTransmision> tiposTransmision = obtenerTiposTransmision();
		// Offers the two in-memory modes from obtenerTiposTransmision. okPressed takes the
		// selected row's base entity as the transmission mode.
		this.tipoTransmision = new TipoTransmisionSearchBox(parent, SWT.NONE, tiposTransmision);
		this.tipoTransmision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		//separador
		Text separador2 = new Text(parent, SWT.BORDER);
		separador2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		separador2.setVisible(false);

		// Takes the product, node and group managers from the controller and may hold several
		// products. okPressed collects the base entity of every row.
		this.producto  = new ProductoMultipleSearchBox(parent, SWT.NONE, controller.getProductoManager(), controller.getNodoManager(),controller.getGrupoManager());
		this.producto.setLabel("                Productos:");
		this.producto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		//separador
		Text separador3 = new Text(parent, SWT.BORDER);
		separador3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		separador3.setVisible(false);
		
		Composite composite_FGen = new Composite(parent,SWT.NONE);
		composite_FGen.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_FGen.setLayout(new GridLayout(4,false));
		// Toggles both generation pickers and the fGeneracion flag together. The transmission and
		// reception groups below repeat the same pattern with their own flag.
		final Button checkFGeneracion = new Button(composite_FGen,SWT.CHECK);
		checkFGeneracion.setText("Fecha Generación:");
		checkFGeneracion.addSelectionListener(new SelectionListener(){
			
			public void widgetSelected(SelectionEvent e){
				if(checkFGeneracion.getSelection()){
					logger.trace("Activó filtro por Fecha Generación en Consulta Múltiple");
					fGeneracionDesde.setEnabled(true);
					fGeneracionHasta.setEnabled(true);
					fGeneracion = true;	
				}else{
					logger.trace("Desactivó filtro por Fecha Generación en Consulta Múltiple");
					fGeneracionDesde.setEnabled(false);
					fGeneracionHasta.setEnabled(false);
					fGeneracion = false;	
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e){
				
			}
		});
		
		fGeneracionDesde = new FTPosDate(composite_FGen);
		fGeneracionDesde.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
		// Pickers start disabled, matching the unchecked box and the false flag.
		fGeneracionDesde.setEnabled(false);
		
		fGeneracionHasta = new FTPosDate(composite_FGen);
		fGeneracionHasta.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
		fGeneracionHasta.setEnabled(false);
		
		//Composite fTransmision
		Composite composite_FTran = new Composite(parent,SWT.NONE);
		composite_FTran.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_FTran.setLayout(new GridLayout(4,false));
		final Button checkFTran = new Button(composite_FTran, SWT.CHECK);
		checkFTran.setText("Fecha Transmisión:");
		checkFTran.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e){
				if(checkFTran.getSelection()){
					logger.trace("Activó filtro por Fecha Transmisión en Consulta Múltiple");
					fTransmisionDesde.setEnabled(true);
					fTransmisionHasta.setEnabled(true);
					fTransmision = true;
				}else{
					logger.trace("Desactivó filtro por Fecha Transmisión en Consulta Múltiple");
					fTransmisionDesde.setEnabled(false);
					fTransmisionHasta.setEnabled(false);
					fTransmision = false;
				}
			}
		
			public void widgetDefaultSelected(SelectionEvent e){ }
		});
		
		fTransmisionDesde = new FTPosDate(composite_FTran);
		fTransmisionDesde.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
		fTransmisionDesde.setEnabled(false);
		
		fTransmisionHasta = new FTPosDate(composite_FTran);
		fTransmisionHasta.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
		fTransmisionHasta.setEnabled(false);
		
		//Composite fRecepcion
		Composite composite_FRec = new Composite(parent,SWT.NONE);
		composite_FRec.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		composite_FRec.setLayout(new GridLayout(4,false));
		final Button checkFRec = new Button(composite_FRec,SWT.CHECK);
		checkFRec.setText("Fecha Recepción:  ");
		checkFRec.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e){
				if(checkFRec.getSelection()){
					logger.trace("Activó filtro por Fecha Recepción en Consulta Múltiple");
					fRecepcionDesde.setEnabled(true);
					fRecepcionHasta.setEnabled(true);
					fRecepcion = true;
				}else{
					logger.trace("Desactivó filtro por Fecha Recepción en Consulta Múltiple");
					fRecepcionDesde.setEnabled(false);
					fRecepcionHasta.setEnabled(false);
					fRecepcion = false;
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e){ }
		});
		
		fRecepcionDesde = new FTPosDate(composite_FRec);
		fRecepcionDesde.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
		fRecepcionDesde.setEnabled(false);
		
		fRecepcionHasta = new FTPosDate(composite_FRec);
		fRecepcionHasta.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
		fRecepcionHasta.setEnabled(false);
			
		//separador
		Text separador4 = new Text(parent, SWT.BORDER);
		separador4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		separador4.setVisible(false);
		
		//labels Nro de Remito y Pedido
		GridData gd_LabelsR = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The fixed 150-pixel label width, used for both the remito and pedido labels, keeps them
		// the same width even though they sit in separate composites.
		gd_LabelsR.widthHint = 150;	  
	    
		Composite composite_NREM = new Composite(parent, SWT.NONE);
		composite_NREM.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1));
		composite_NREM.setLayout(new GridLayout(2,false));
		
		final Label lblNumeroRemito = new Label(composite_NREM,SWT.NONE);
		lblNumeroRemito.setLayoutData(gd_LabelsR);
		lblNumeroRemito.setText("Número Remito:");
		
		//text para n.ro remito
		GridData gd_numeroRemito  = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_numeroRemito.widthHint = 160;
		
		nro_remito  = new Text(composite_NREM, SWT.BORDER);
		nro_remito.setLayoutData(gd_numeroRemito);
		
		GridData gd_LabelsP = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_LabelsP.widthHint = 150;	  
	    
		Composite composite_NPED = new Composite(parent, SWT.NONE);
		composite_NPED.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, true, false, 1, 1));
		composite_NPED.setLayout(new GridLayout(2,false));
	    
		final Label  lblNumeroPedido = new Label(composite_NPED, SWT.NONE);
		lblNumeroPedido.setLayoutData(gd_LabelsP);
		lblNumeroPedido.setText("Número Pedido:");
		
		//text para n.ro pedido
		GridData gd_numeroPedido  = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_numeroPedido.widthHint = 160;
		
		nro_pedido  = new Text(composite_NPED, SWT.BORDER);
		nro_pedido.setLayoutData(gd_numeroPedido);
		
		List<EstadoValor> estadosValor = obtenerEstadosValor();
		// Offers only the PENDIENTE and RECIBIDO states built by obtenerEstadosValor.
		this.estadoValorSearchBox = new EstadoValorSearchBox(parent, SWT.NONE, estadosValor);
		this.estadoValorSearchBox.setLabel("             Estado Valor:");
		this.estadoValorSearchBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				
		parent.forceFocus();
		
	}
	
	/**
	 * Looks up the two offered value states by id through the core manager, in PENDIENTE then
	 * RECIBIDO order, and adds each lookup result as returned.
	 */
	private List<EstadoValor> obtenerEstadosValor() {
		List<EstadoValor> estadosValor = new ArrayList<EstadoValor>();
		
		estadosValor.add(getCoreManager().getEstadoValorManager().findById(EstadoValor.PENDIENTE));
		estadosValor.add(getCoreManager().getEstadoValorManager().findById(EstadoValor.RECIBIDO));
		
		return estadosValor;
	}

	/**
	 * Always offers the three inventory operations. When the multiple-deposits parameter is on, it
	 * also adds internal budget and receipt of inter-deposit movements, the only two that enable
	 * the destination box. With the parameter off, the destination box therefore never becomes
	 * enabled.
	 */
	private List<TipoOperacion> obtenerTiposOperaciones() {
		
		List<TipoOperacion> tipoOperaciones = new ArrayList<TipoOperacion>();
		
		tipoOperaciones.add(getCoreManager().getOperacionManager().getTipoOperacionManager().findById(Constants.OperacionStock.AJUSTE_INVENTARIO.getId()));
		tipoOperaciones.add(getCoreManager().getOperacionManager().getTipoOperacionManager().findById(Constants.OperacionStock.INVENTARIO.getId()));
		tipoOperaciones.add(getCoreManager().getOperacionManager().getTipoOperacionManager().findById(Constants.OperacionStock.DIFERENCIAS_INVENTARIO.getId()));
		if (Parametro.getManagerInstance().getUsaMultiplesDepositos()){
			//Si está activo el uso de múltiples depósitos se agregan las operaciones entre depósitos
			tipoOperaciones.add(getCoreManager().getOperacionManager().getTipoOperacionManager().findById(Constants.OperacionStock.PRESUPUESTO_INTERNO.getId()));
			tipoOperaciones.add(getCoreManager().getOperacionManager().getTipoOperacionManager().findById(Constants.OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS.getId()));
		}
		
		return tipoOperaciones;
	}

	/**
	 * Builds the two transmission modes in memory with only a description set, with no id or
	 * manager lookup. "DIRECTO" is padded with spaces to 11 characters, the length of "EN
	 * TRANSITO".
	 */
	private List<TipoTransmision> obtenerTiposTransmision(){
		
		List<TipoTransmision> tiposTransmision = new ArrayList<TipoTransmision>();
		TipoTransmision tipoTransmisio = new TipoTransmision();	
		tipoTransmisio.setDescripcion("DIRECTO    ");
		tiposTransmision.add(tipoTransmisio);
		
		tipoTransmisio = new TipoTransmision();	
		tipoTransmisio.setDescripcion("EN TRANSITO");
		tiposTransmision.add(tipoTransmisio);
		
		return tiposTransmision;
	}
	
	/**
	 * Keeps only deposits whose code, parsed as a Short, appears in the list of codes for the
	 * session node, then wraps each kept deposit as a TipoBasic for the two deposit boxes.
	 */
	private ArrayList<TipoBasic> obtenerDepositos(){
		
		List<Deposito> todosLosDepositos = this.depositoManager.list();
		//Nodo de trabajo
		Nodo nodo = this.depositoManager.getNodoManager().getNodoSesion();
		//Obtiene lista de codigos de depositos asociados al nodo
		List<Short> depositosDelNodo = this.depositoManager.findCodigosTodosLosDepositos(nodo);
		List<Deposito> depositos = new ArrayList<Deposito>();

		for (Deposito deposito : todosLosDepositos){
			// Example: code "07" parses to 7 and is kept if 7 is among the node's codes; a code
			// such as "A1" throws NumberFormatException, and that deposit is left out without any
			// message.
			try{
				//Transformo el código del depósito(un string) en un Short válido
				Short codigo = Short.parseShort(deposito.getCodigo());
				//busco la posición, en la lista de depositos por nodo
				int pos = depositosDelNodo.indexOf(codigo);
				//si lo encontré, es un depósito del nodo, y se agrega a la lista.
				if (pos>=0) {
					depositos.add(deposito);
				}
			} catch (NumberFormatException e){
				//Si no se convierte el codigo, se ignora el depósito.
			} catch (Exception e){
				//Cualquier otro error también hace ignorar el depósito.
			}
		}
		
		//Lista usada en el combo
		ArrayList<TipoBasic> listaDepositos = new ArrayList<TipoBasic>();
		for(Deposito deposito: depositos){
			// descripcion carries the deposit name, nombre carries its code, and the id is kept so
			// okPressed can load the full Deposito with findById.
			TipoBasic tipoDepo = new TipoBasic();
			String descripcion = deposito.getNombre();
			tipoDepo.setDescripcion(descripcion);
			tipoDepo.setId(deposito.getId());
			tipoDepo.setNombre(deposito.getCodigo());
			listaDepositos.add(tipoDepo);
		}
		return listaDepositos;
	}
	
	/**
	 * Collects and validates every filter. Each warning returns before the helper call and before
	 * super.okPressed, so nothing is filtered for that press.
	 */
	@Override
	public void okPressed(){
		
		// Reset first, so an empty box yields null instead of a value left by the listener or by a
		// previous press.
		tipoOperacion = null;
		if (tipoOperacionSearchBox.getValue() != null) 
			tipoOperacion = (TipoOperacion)((TipoBasicSearchGridRow<?>) tipoOperacionSearchBox.getValue()).getBaseEntity();

		
		// An operation type is the one required filter; every other filter may be left empty.
		if (tipoOperacion == null){
			OptionDialog.openWarning(getShell(), "Consulta Múltiple de Stock", "Debe ingresar Tipo de Operación para la búsqueda.");
			return;
		}
		
		depositoOri = null;
		if (depositoOrigen.getValue() != null)
			depositoOri = depositoManager.findById(((TipoBasicSearchGridRow<?>)depositoOrigen.getValue()).getId());
		
		depositoDes = null;
		// The destination is read only while its box is enabled, so a value picked under an
		// inter-deposit operation is dropped after switching to another type.
		if (depositoDestino.isEnabled() && depositoDestino.getValue() != null)	
			depositoDes = depositoManager.findById(((TipoBasicSearchGridRow<?>)depositoDestino.getValue()).getId());
		
		//obtener el modo de Transmision
		TipoTransmision modoTransmision = null;
		if (tipoTransmision.getValue() != null){
			modoTransmision = (TipoTransmision)((TipoBasicSearchGridRow<?>)tipoTransmision.getValue()).getBaseEntity();
		}
		
		List<ProductoMultipleSearchGridRow> prodRows = producto.getValues();
		List<Producto> productos = new ArrayList<Producto>();
		// A null or empty row list leaves productos empty, so the helper always receives a list
		// rather than null.
		if(prodRows!=null && prodRows.size()>0){
			for(ProductoMultipleSearchGridRow p : prodRows){
				productos.add(p.getBaseEntity());
			}
		}
		
		Date fGeneracionD = null;
		Date fGeneracionH = null;
		if(fGeneracion==true){
			// Year 0 is the date helpers' marker for no date, so this warning fires only when both
			// generation pickers are empty.
			if(getYear(fGeneracionDesde)==0 && getYear(fGeneracionHasta)==0){
				OptionDialog.openWarning(getShell(), "Consulta Múltiple de Stock", "Debe ingresar Fecha Generación Desde.");
				return;
			}
			Calendar fD = Calendar.getInstance();
			// Hour, minute, second and millisecond are forced to zero, so the lower bound is the start of the
			// chosen day whatever time the control holds.
			fD.set(getYear(fGeneracionDesde), getMonth(fGeneracionDesde), getDay(fGeneracionDesde), 0, 0, 0);
			fD.set(Calendar.MILLISECOND, 0);
			fGeneracionD = fD.getTime();
			// With Hasta empty, the range ends on Desde's day.
			if(getYear(fGeneracionHasta)==0){
				fGeneracionHasta = fGeneracionDesde;
			}
			Calendar fH = Calendar.getInstance();
			fH.set(getYear(fGeneracionHasta),getMonth(fGeneracionHasta),getDay(fGeneracionHasta),0,0,0);
			fH.set(Calendar.MILLISECOND, 0);
			// Adding one day makes the upper bound the midnight after Hasta. For example, Desde 10
			// March and Hasta 12 March give 10 March 00:00 to 13 March 00:00, which covers all
			// three days.
			fH.add(Calendar.DAY_OF_MONTH, 1);
			fGeneracionH = fH.getTime();
		} 
		
		Date fTransmisionD = null;
		Date fTransmisionH = null;
		// Same rules as the generation range: at least one date, Desde at midnight, and Hasta
		// defaulting to Desde and extended to the following midnight.
		if(fTransmision==true){
			if(getYear(fTransmisionDesde)==0 && getYear(fTransmisionHasta)==0){
				OptionDialog.openWarning(getShell(), "Consulta Múltiple de Stock", "Debe ingresar Fecha Transmisión Desde.");
				return;
			}
			Calendar fD = Calendar.getInstance();
			fD.set(getYear(fTransmisionDesde), getMonth(fTransmisionDesde), getDay(fTransmisionDesde), 0, 0, 0);
			fD.set(Calendar.MILLISECOND, 0);
			fTransmisionD = fD.getTime();
			if(getYear(fTransmisionHasta)==0){
				fTransmisionHasta = fTransmisionDesde;
			}
			Calendar fH = Calendar.getInstance();
			fH.set(getYear(fTransmisionHasta),getMonth(fTransmisionHasta),getDay(fTransmisionHasta),0,0,0);
			fH.set(Calendar.MILLISECOND, 0);
			fH.add(Calendar.DAY_OF_MONTH, 1);
			fTransmisionH = fH.getTime();	
		}
		
		Date fRecepcionD = null;
		Date fRecepcionH = null;
		// Same rules again for the reception pickers.
		if(fRecepcion==true){
			if(getYear(fRecepcionDesde)==0 && getYear(fRecepcionHasta)==0){
				OptionDialog.openWarning(getShell(), "Consulta Múltiple de Stock", "Debe ingresar Fecha Recepción Desde.");
				return;
			}
			Calendar fD = Calendar.getInstance();
			fD.set(getYear(fRecepcionDesde), getMonth(fRecepcionDesde), getDay(fRecepcionDesde), 0, 0, 0);
			fD.set(Calendar.MILLISECOND, 0);
			fRecepcionD = fD.getTime();
			if(getYear(fRecepcionHasta)==0){
				fRecepcionHasta = fRecepcionDesde;
			}
			Calendar fH = Calendar.getInstance();
			fH.set(getYear(fRecepcionHasta),getMonth(fRecepcionHasta),getDay(fRecepcionHasta),0,0,0);
			fH.set(Calendar.MILLISECOND, 0);
			fH.add(Calendar.DAY_OF_MONTH, 1);
			fRecepcionH = fH.getTime();	
		}
		
		// Both numbers are read every time, whether or not they were filled in, and empty strings
		// go to the helper unchanged.
		nroRemito = nro_remito.getText();
		nroPedido = nro_pedido.getText();
		
		estadoValor = null;
		if(estadoValorSearchBox.getValue() != null){
			// Value-state rows are read as TipoBasicNodoSearchGridRow, while the other boxes use
			// TipoBasicSearchGridRow.
			estadoValor = (EstadoValor)((TipoBasicNodoSearchGridRow<?>)estadoValorSearchBox.getValue()).getBaseEntity();
		}
		
		if ((tipoOperacion == null) && (depositoOri == null) && (depositoDes == null) && (modoTransmision == null) && (productos.isEmpty()) && (fGeneracion == false) && (fTransmision == false) && (fRecepcion == false) && (nroRemito.isEmpty()) && (nroPedido.isEmpty()) && (estadoValor == null)){
			OptionDialog.openWarning(getShell(), "Consulta Múltiple de Stock", "Debe utilizar al menos un filtro para iniciar la búsqueda.");
			return;
		}
		
		//Se pasan los parámetros a la función que filtra
		List<Nodo> nodos = todosLosNodos();
		
		// The argument order must match filterByThisParameters: nodes, operation, origin,
		// destination, mode, products, then the generation, transmission and reception Desde/Hasta
		// pairs, remito, pedido and value state.
		controller.getHelper().filterByThisParameters(nodos, tipoOperacion, depositoOri, depositoDes, modoTransmision, productos, fGeneracionD, fGeneracionH, fTransmisionD, fTransmisionH, fRecepcionD, fRecepcionH, nroRemito, nroPedido, estadoValor);
		// Reached only after every check has passed and the helper already holds the filters.
		super.okPressed();
		
	}

	
	/************************************************************
	 * Obtiene el nodo de sesión junto con sus nodos padre e hijos *
	 ************************************************************/
	private List<Nodo> todosLosNodos() {
		// Reaches the node manager through the core manager, while obtenerDepositos reaches the
		// session node through depositoManager.getNodoManager.
		Nodo nodo = getCoreManager().getNodoManager().getNodoSesion();
		return getCoreManager().getNodoManager().getParentAndChildrenNodes(nodo);
	}

	/**
	 * Returns 0 when the picker has no date; otherwise it returns the day of month in the default
	 * calendar.
	 */
	private int getDay(CDateTime datetime) {
		Date date = datetime.getSelection();
		if(date==null)
			return 0;
		Calendar calendario = GregorianCalendar.getInstance();
		calendario.setTime(date);
		return calendario.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * The 0 returned for an empty picker is the marker okPressed tests to decide whether a date
	 * was entered.
	 */
	private int getYear(CDateTime datetime) {
		Date date = datetime.getSelection();
		if(date==null)
			return 0;
		Calendar calendario = GregorianCalendar.getInstance();
		calendario.setTime(date);
		return calendario.get(Calendar.YEAR);
	}
	
	/**
	 * The month is zero-based as Calendar returns it, which is what Calendar.set expects in
	 * okPressed. Because 0 is also January, only getYear is used to test whether a date is empty.
	 */
	private int getMonth(CDateTime datetime){
		Date date = datetime.getSelection();
		if(date==null)
			return 0;
		Calendar calendrio = GregorianCalendar.getInstance();
		calendrio.setTime(date);
		return calendrio.get(Calendar.MONTH);
	}
	
	//getter y setter para DepositoManager
	public void setDepositoManager(IDepositoManager depositoManager) {
		// Called from the constructor. obtenerDepositos and okPressed read the field directly
		// rather than through the getter.
		this.depositoManager = depositoManager;
	}

	public IDepositoManager getDepositoManager() {
		return depositoManager;
	}

	//getter y setter para coreManager
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}
}
