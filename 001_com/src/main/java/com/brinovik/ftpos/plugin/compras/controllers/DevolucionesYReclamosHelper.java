/*
 * Runs the supplier returns and claims screen, where a grid of claim, return, pickup and invoice
 * or credit-note request valores drives a grid of their items and a totals view. runOperation
 * wires the listeners that rebuild the item grid from the checked valores and fire product
 * changes. Every action that saves then rebuilds the grid and calls runOperation again. Actions
 * read the checked or selected valores, save an Operacion through the operation manager, and
 * update the grids only after the save. The three resolution paths open new claims for unresolved
 * units and attach them, with the resolved valores, to the resolving operation.
 */
package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.ComprobanteFDDatesFromToDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.lote.IngresoTzDialog;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.facturasPendientes.FacturasPendientesWsClient;
import com.brinovik.ftpos.commons.facturasPendientes.FacturasPendientesWsClientApiRest;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.compras.manager.IDevolucionesYReclamosManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.json.dto.apipr.AdesfaInvoiceDTO;
import com.brinovik.ftpos.json.dto.apipr.InvoiceDTO;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.TotalesCompras;
import com.brinovik.ftpos.plugin.compras.facturadigital.FacturaDigitalHelper;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.DevolucionesBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemDevolucionesGridRow;
import com.brinovik.ftpos.plugin.compras.model.KeyValuePair;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ReporteReclamosDTO;
import com.brinovik.ftpos.plugin.compras.views.ConsultaReclamosDialog;
import com.brinovik.ftpos.plugin.compras.views.DiferenciasPedidoFDDialog;
import com.brinovik.ftpos.plugin.compras.views.InformarReclamoDialog;
import com.brinovik.ftpos.plugin.compras.views.IngresoFacturaDialog;
import com.brinovik.ftpos.plugin.compras.views.IngresoReclamoDialog;
import com.brinovik.ftpos.plugin.compras.views.ReporteDevolucionesYReclamosDialog;
import com.brinovik.ftpos.plugin.compras.views.ReporteRecepcionPedidoDialog;
import com.brinovik.ftpos.plugin.compras.views.SepararReclamoDialog;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.comprobante.modelo.EstadoItemPedido;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Clase helper para las funcionalidades de Devoluciones y Reclamos.
 * 
 */
public final class DevolucionesYReclamosHelper extends AbstractComprasHelper {

	// Guarda el ingreso Seleccionado
	private Valor reclamoSeleccionado;
	/**
	 * Carries the traceability dialog's "don't ask again" choice from one item to the next within
	 * a units resolution. abrirDialogTz passes it into each IngresoTzDialog and sets it once the
	 * dialog reports the choice. cargarItemsARecibir resets it to false, so each new load of
	 * selected valores asks again.
	 */
	private boolean noVolverAPreguntarVencimientoTz = false;

	// Diferencias y facturas digitales usadas al cargar un comprobante digital
	private final List<DiferenciasPedidoFDGridRow> rowsDiferencias = new ArrayList<DiferenciasPedidoFDGridRow>();
	/**
	 * Holds the digital invoices found on the item rows, keyed by invoice id so each appears once.
	 * refreshFacturasDigitales clears and refills it right before cargarComprobanteDigital hands
	 * its values to FacturaDigitalHelper. It has package visibility, unlike the other fields.
	 */
	Map<Long, Factura> facturasDigitales = new HashMap<Long, Factura>();
	// Grilla de reclamos que ya tiene sus listeners.
	private Object grillaConListeners;

	
	/**
	 * Wires the screen and must run again after any grid rebuild. Grid listeners are attached only
	 * when the devoluciones grid object differs from the one already wired, so repeated calls do
	 * not stack duplicate handlers on one grid. The controller's item-selection listener, in
	 * contrast, is removed and replaced on every call.
	 */
	@Override
	public void runOperation() {
		// Fired first, so listeners of the items view see a selection with a null product before
		// any valor is loaded.
		super.getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(super.getItemsValorComprasView(), new ProductoSelection(null)));
		// listener que se encarga de la seleccion de un ingreso en la grilla de ingresos
		if (grillaConListeners != super.getPedidoView().getDevolucionesGridBuilder()) {
		// Stored before the listeners are added. The comparison is by identity, so a rebuilt grid
		// object gets fresh listeners while the same object is skipped.
		grillaConListeners = super.getPedidoView().getDevolucionesGridBuilder();
		// On each "selected" change the item grid is rebuilt from scratch: all rows are removed,
		// then the items of every checked valor are appended in grid order. Checking two claims
		// therefore shows the items of both, and unchecking one drops only its items.
		super.getPedidoView().getDevolucionesGridBuilder().getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
            public void propertyChange(PropertyChangeEvent event) {
				if ("selected".equals(event.getPropertyName())) {
					logger.trace("Seleccionó/deseleccionó devolución o reclamo en la grilla");
					// borra todos los items anteriores y crea los nuevos a partir de los items del ingreso seleccionado.
					for (ItemDevolucionesGridRow row : getItemsValorComprasView().getItemDevolucionesGrid().getGridRows()) {
						getItemsValorComprasView().removeRow(row); 
					} 
					// se iteran todas las filas y se cargan los items de las que estan seleccionadas
					for (DevolucionesBaseGridRow row : getPedidoView().getDevolucionesGridBuilder().getGridRows())
						if (row.isSelected())
							cargarItemsARecibir(row.getValor());
						
					// si quedan items en la grilla se actualizan los totales a partir del primero
				    if (getItemsValorComprasView().getItemDevolucionesGrid().getGridRows().size() > 0) {
						// Row 0 only supplies the proveedor, because actualizarTotalesComprasView
						// sums every row in the item grid. With no rows left, the totals keep
						// their previous values.
						ItemDevolucionesGridRow iprgr = getItemsValorComprasView().getItemDevolucionesGrid().getRow(0);
						actualizarTotalesComprasView(iprgr);
					}
				}
			}
		});

		// Listener de la grilla de CONSULTA de reclamos
		super.getPedidoView().getDevolucionesGridBuilder().addKeyListener(new KeyAdapter() {
			// Reacts on key release, so holding F6 down opens the consultation dialog once.
			public void keyReleased(KeyEvent e) {
				//Se apreta F6
				if (e.keyCode == SWT.F6) {
					logger.trace("Presionó F6: abrir consulta de reclamos");
					openConsultaReclamosDialog();					
				}
			}
		});
		}
		
		//cada vez que cambia la selección de items en la grilla de items de la derecha
		super.getController().removeListeners();
		// The order matters. Existing controller listeners are detached, the new selection
		// listener is set, and addListeners at the end attaches it, so the items grid never ends
		// up with both an old and a new handler.
		super.getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {
			@Override
            public void selectionChanged(SelectionChangedEvent event) {
				ejecutarSelectionListener = false;
				IStructuredSelection selection =  (IStructuredSelection) event.getSelection();
				@SuppressWarnings("unchecked")
				Iterator<IGridRow<ItemDevolucionesGridRow>> it = selection.iterator();				
				logger.trace("Seleccionó ítem en grilla de devoluciones/reclamos");
				while (it.hasNext()){
					ItemDevolucionesGridRow row = it.next().getRow();
					// A product change fires only when the row differs from the last one handled
					// and has a product, so clicking the same row twice does not refire.
					// lastItemSelectedRow advances for every row in the selection, so with several
					// rows it ends on the last one.
					if (lastItemSelectedRow != row && row.getProducto() != null) {
						getController().fireProductoChanged(row.getProducto());					
					}
					lastItemSelectedRow = row;
				}
			}
		});
		
		
		super.getController().addListeners();
		// Focus goes to the devoluciones grid so its F6 key listener receives keys without a
		// click.
		super.getPedidoView().getDevolucionesGridBuilder().forceFocus();

	}

	/**
	 * Collects the valores of checked rows in grid order. It returns an empty list, never null,
	 * when nothing is checked, and the validators treat that as "nothing selected".
	 */
	@Override
	public List<Valor> getValoresSeleccionados(){
		List<Valor> valores = new ArrayList<>();
		for (DevolucionesBaseGridRow row : getPedidoView().getDevolucionesGridBuilder().getGridRows())
			if (row.isSelected()){
				valores.add( row.getValor() );			
			}
		
		return valores;
	}

	/**
	 * Casts every checked valor to Pedido, so all checked valores must be Pedido instances or a
	 * ClassCastException stops the caller.
	 */
	@Override
	public List<Pedido> getPedidosSeleccionados(){
		List<Pedido> pedidos = new ArrayList<>();
		for (Valor v : getValoresSeleccionados())
			pedidos.add( (Pedido) v );
		
		return pedidos;
	}

	/**
	 * Returns the valores of every row, checked or not. The resolution paths pass this through
	 * getRowList to rebuild all rows from fresh data after a save.
	 */
	public List<Valor> getValores() {
		List<Valor> valores = new ArrayList<>();
		for (DevolucionesBaseGridRow row : getPedidoView().getDevolucionesGridBuilder().getGridRows())
			valores.add( row.getValor() );
		
		return valores;
	}
	
	/**
	 * Uses the same filter as getValoresSeleccionados but keeps the rows, so callers can update
	 * displayed columns after a save.
	 */
	public List<DevolucionesBaseGridRow> getRowsSeleccionados() {
		List<DevolucionesBaseGridRow> rows = new ArrayList<>();
		for (DevolucionesBaseGridRow row : getPedidoView().getDevolucionesGridBuilder().getGridRows())
			if (row.isSelected())
				rows.add( row );
		
		return rows;
	}	

	/**
	 * Hands the base class only the checked rows.
	 */
	@Override
	protected List<DevolucionesBaseGridRow> getGridsRows(){
		return getRowsSeleccionados();
	}
	
	/**
	 * Indica que las unidades reclamadas ya fueron informadas al proveedor.
	 * Solo se permite si el reclamo todavía no está informado.
	 */
	protected void abrirDialogoInformarReclamos(){
		// Works on the grid's selected row and does nothing when there is none. The diferido flag
		// is what this screen shows as "informado", since getRow maps it into that column, so a
		// valor already flagged gets a warning instead of the dialog. Nothing changes unless the
		// dialog is confirmed.
		DevolucionesBaseGridRow selectedRow = getPedidoView().getDevolucionesGridBuilder().getSelectedRow();
		
		if (selectedRow != null){
			Valor reclamo = selectedRow.getValor();
			if (reclamo.getDiferido() != null && reclamo.getDiferido()){
				OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.informar_reclamo"), 
						MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.ya_informado")); 
			}
			else{
				InformarReclamoDialog dialog = new InformarReclamoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), reclamo);
				dialog.open();
				if (dialog.getConfirmado()){
					 Boolean	informado 		= dialog.getInformado();
					 String	observaciones 	= dialog.getObservacion();
					
					// The reclamo is changed in memory before the save. If the save fails, its
					// previous values are restored.
					Boolean diferidoAnterior = reclamo.getDiferido();
					String observacionesAnteriores = reclamo.getObservaciones();
					reclamo.setDiferido(informado);
					reclamo.setObservaciones(observaciones);
				
					//Creacion de la nueva operacion "Informar Reclamo" o "Informar Devolucion" para guardar.
					Long tipoOperacionId = getIdTipoOperacionInformarParaValor(reclamo.getTipoValor().getId());
					TipoOperacion toInfReclamo = getCoreManager().getOperacionManager().getTipoOperacionManager().findById(tipoOperacionId);
					
					// Se guarda la operacion
					Operacion o;
					try {
						o = getCoreManager().getOperacionManager().obtenerOperacion(toInfReclamo, reclamo);
						CommonDataProvider.getInstance().setCommonData(o);
						 
						// The operation is dated at its own creation time, unlike
						// confirmarOperacion, which stamps the current Calendar.
						o.setFecha(o.getFechaCreacion());
						getCoreManager().getOperacionManager().save(o);
					} catch (Exception e){
						logger.error("Error al guardar la operación Informar Reclamo.", e);
						reclamo.setDiferido(diferidoAnterior);
						reclamo.setObservaciones(observacionesAnteriores);
						// Mensaje: "Error al guardar la operación Informar Reclamo."
						OptionDialog.openError(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.informar_reclamo"), 
								"Error al guardar la operación Informar Reclamo.");
						
						// After an error the screen is run again and the method returns without
						// refreshing the row.
						runOperation();
						return;
					}
					
					// Actualiza la grilla de Reclamos
					selectedRow.setInformado(informado);
					selectedRow.setObservacion(observaciones);
					
					getPedidoView().getDevolucionesGridBuilder().refresh();
				}
			}
		}
	}
	
	
	/**
	 * Maps the five claim-like tipos de valor one to one to their "informar" operation type. Any
	 * other id yields null, and a null idTipoValor throws on the first equals.
	 */
	public Long getIdTipoOperacionInformarParaValor(Long idTipoValor){
		
		Long tipoOperacionId = null;

		if (idTipoValor.equals(TipoValor.ID_RECLAMO_A_PROVEEDOR)) {
			tipoOperacionId = TipoOperacion.ID_INFORMAR_RECLAMO;
		} else if (idTipoValor.equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR)) {
			tipoOperacionId = TipoOperacion.ID_INFORMAR_DEVOLUCION;
		} else if (idTipoValor.equals(TipoValor.ID_RETIRO_DE_PROVEEDOR)) {
			tipoOperacionId = TipoOperacion.ID_INFORMAR_RETIRO;
		} else if (idTipoValor.equals(TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA)) {
			tipoOperacionId = TipoOperacion.ID_INFORMAR_SOLICITUD_FACTURA_DE_COMPRA;
		} else if (idTipoValor.equals(TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO)) {
			tipoOperacionId = TipoOperacion.ID_INFORMAR_SOLICITUD_NOTA_DE_CREDITO;
		}
		
		return tipoOperacionId;
	}
	
	@Override
	protected GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos(Composite parent) {
		// Builds the left grid on DevolucionesBaseGridRow, the row class that every method here
		// reads through getDevolucionesGridBuilder.
		return new GridAnnotatedBuilder<DevolucionesBaseGridRow>(parent, DevolucionesBaseGridRow.class);
	}

	@Override
	protected GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras(Composite parent) {
		// Builds the right grid on ItemDevolucionesGridRow, the row type that cargarItemsARecibir
		// adds and the resolution paths read.
		return new GridAnnotatedBuilder<ItemDevolucionesGridRow>(parent, ItemDevolucionesGridRow.class);		
	}

	/**
	 * Abre el Dialogo de Consulta de Reclamos
	 */
	public void openConsultaReclamosDialog(){
		// Like every dialog here, it is parented to the active workbench window's shell, which
		// must exist when this is called.
		ConsultaReclamosDialog dialog = new ConsultaReclamosDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController());
		
		dialog.open();
	}

	
	
	/**
	 * Crea la lista de DevolucionesBaseGridRow a partir de los reclamos. 
	 * @param valores
	 * @return
	 */
	protected List<DevolucionesBaseGridRow> getRowList(List<? extends Valor> valores){
		// Builds one row per valor, in input order. Each getRow call initializes the valor's items
		// and, for resolved valores, queries operations, so the cost grows with the list.
		List<DevolucionesBaseGridRow> lista = new ArrayList<DevolucionesBaseGridRow>();
		for (Valor valor : valores) {
			lista.add(getRow(valor));
		}
		return lista;
	}
		
	public DevolucionesBaseGridRow getRow(Valor valor){
		// The items are initialized before the row is built because cargarItemsARecibir and the
		// resolution paths later read them through the valor.
		getCoreManager().getItemValorManager().initialize(valor, valor.getItemsValor());
		String comprobanteResolucion = null;
		// Only resolved valores get a resolution receipt label; the rest show null. A null
		// diferido is shown as not informed.
		if (valor.getEstado().isResuelto()) {
			comprobanteResolucion = findComprobanteResolucion(valor);
		}
		return new DevolucionesBaseGridRow(valor,
				valor.getId(),
				valor.getCodigoExterno(),
				valor.getFechaEmision(),
				valor.getFechaModificacion(),
				valor.getEstado().getNombre(),
				valor.getEntidad().getNombreCorto(),
				valor.getObjUsuarioCreacion().getAlias(),
				valor.getCodificacion(),
				valor.getSubTipoValor().getNombre(),
				valor.getMontoPrincipal(),
				valor.getObservaciones(),
				valor.getNumeroRendicion(),
				valor.getDiferido() != null ? valor.getDiferido() : false,
				comprobanteResolucion
				);
	}

	/**
	 * Finds the receipt that resolved a claim. For each operation that links the claim as a
	 * non-receipt valor, it scans that operation's valores for the first one flagged as
	 * comprobante. The outer loop has no break, so a later operation's receipt replaces an earlier
	 * one. The label is built from the text before the first space within the first three
	 * characters of the receipt type's short name, then a space and the codification. For example,
	 * "NC A" and "0001-5" give "NC 0001-5", and with no short name the label is just "0001-5". A
	 * blank codification or no receipt returns null.
	 */
	private String findComprobanteResolucion(Valor reclamo) {
		Valor comprobanteResolucion = null;
		for (OperacionValor ov : getCoreManager().getOperacionValorManager().find(reclamo)) {
			if (!Boolean.TRUE.equals(ov.getComprobante())) {
				for (OperacionValor ovOp : getCoreManager().getOperacionValorManager().find(ov.getOperacion())) {
					if (Boolean.TRUE.equals(ovOp.getComprobante())) {
						comprobanteResolucion = ovOp.getValor();
						break;
					}
				}
			}
		}
		if (comprobanteResolucion == null) {
			return null;
		}
		if (StringUtils.isBlank(comprobanteResolucion.getCodificacion())) {
			return null;
		}
		StringBuilder comprobante = new StringBuilder();
		if ((comprobanteResolucion.getTipoValor() != null && comprobanteResolucion.getTipoValor().getNombreCorto() != null)) {
			comprobante.append(StringUtils.substringBefore(StringUtils.left(comprobanteResolucion.getTipoValor().getNombreCorto(), 3), " "));
		}
		comprobante.append(" ");
		comprobante.append(comprobanteResolucion.getCodificacion());
		return comprobante.toString().trim();
	}
	
	/**
	 * Carga las rows en la grilla
	 * @param pedidos
	 */
	public void setRows(List<DevolucionesBaseGridRow> pedidos) {

		// Replaces all rows and selects the first row's cell when the list is not empty. The item
		// grid is cleared in every case, so items only come back through selection. Each grid is
		// touched only when it exists.
		if (getPedidoView().getDevolucionesGridBuilder() != null) {
			getPedidoView().getDevolucionesGridBuilder().setGridRows(pedidos);

			if (!pedidos.isEmpty()) {
				getPedidoView().getDevolucionesGridBuilder().selectCell(pedidos.get(0));
			}
		}
		if (getItemsValorComprasView().getItemDevolucionesGrid() != null) {
			getItemsValorComprasView().clearActiveGrid();
		}
	}
	
	/**
	 * Appends one item row per item of the valor and never clears the grid; the "selected"
	 * listener clears it first. Stock is filled for all the valor's products at the session node
	 * over its visible deposits. Each row gets the product's pending stock, or zero when the
	 * product has no stock record for the node.
	 */
	public void cargarItemsARecibir(Valor valor){
		noVolverAPreguntarVencimientoTz = false;
		NodoPorProducto nxp = null;
		getValorManager().initialize(valor, valor.getItemsValor());
		getValorManager().getItemValorManager().fillItemsValorRelacionOrigen(valor.getItemsValor());
		getProductoManager().fillStock(getProductos(valor.getItemsValor()), getNodoSesion(), getProductoManager().getDepositoManager().findCodigosDepositosVisibles(getNodoSesion()));
		for (ItemValor iv : valor.getItemsValor()) {
			nxp = iv.getProducto().getNodoPorProductoStock();
			ItemDevolucionesGridRow row;
			row = new ItemDevolucionesGridRow(iv, (nxp != null) ? nxp.getStockPendiente() : BigDecimal.ZERO);
			getItemsValorComprasView().getItemDevolucionesGrid().addRow(row);
		}
	}
	
	/**
	 * A plain accessor pair over reclamoSeleccionado. The setter and getter names differ from the
	 * field name but refer to the same value.
	 */
	public void setIngresoSeleccionado(Valor ingresoSeleccionado) {
		this.reclamoSeleccionado = ingresoSeleccionado;
	}

	public Valor getIngresoSeleccionado() {
		return reclamoSeleccionado;
	}

	/**
	 * Confirma las devoluciones seleccionadas guardando para cada una
	 * la operación de ingreso de devolución a proveedor.
	 */
	@Override
	protected Result confirmarOperacion() {
		// Validation requires every checked valor to be a devolución a proveedor in state
		// PENDIENTE. Each checked row is then saved in its own try, so a failure is logged, makes
		// the result ERROR, and lets the remaining devoluciones carry on. The ones already saved
		// stay saved.
		Result result = Result.OK;

		List<Valor> devoluciones = getValoresSeleccionados();
		List<DevolucionesBaseGridRow> devolucionesRows = getRowsSeleccionados();
		
		if (validaConfirmarDevolucion(devoluciones)){
			for (DevolucionesBaseGridRow devRow: devolucionesRows) {
				Valor dev = devRow.getValor();
				
				Long tipoOperacionId = TipoOperacion.ID_INGRESAR_DEVOLUCION_A_PROVEEDOR;
				TipoOperacion toIngresarDevolucion = getCoreManager().getOperacionManager().getTipoOperacionManager().findById(tipoOperacionId);
				
				try {
					// Se guarda la operacion
					Operacion o = getCoreManager().getOperacionManager().obtenerOperacion(toIngresarDevolucion, dev);
					o.setFecha(Calendar.getInstance());
					getCoreManager().getOperacionManager().save(o);
					
					// Actualizo estado que figura en la grilla de devoluciones
					devRow.setEstado(dev.getEstado().getNombre());					
					// Estado and modification date are read back from the valor after the save, so
					// the row shows whatever state the save left on it.
					devRow.setFechaModificacion(dev.getFechaModificacion());
					
					NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.confirmar"),
							MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.confirmar.success",
									new String[] { dev.getCodificacion(), dev.getEntidad().getNombreCorto() }),
							NotificationType.SUCCESS);
				} catch (Exception e) {
					logger.error("Error al guardar la operación de ingreso. Tipo Operación: " + tipoOperacionId, e);
					result = Result.ERROR;
				}			
			}

			return result;
		}
		return result;
	}	
	
	@Override
	protected String getTituloReporte(){
		return "Devoluciones y Reclamos";
	}

	/**
	 * Report options are bound by method name through reflection. getMethod finds only public
	 * methods, including inherited ones, so each named method must stay public and take no
	 * parameters. If one is missing, the stack trace is printed and the list keeps only the
	 * entries added before it, in insertion order.
	 */
	@Override
	protected List<KeyValuePair<String, Method>> getOpcionesReporte() {
		List<KeyValuePair<String, Method>> listado = new LinkedList<KeyValuePair<String, Method>>();
		try {
			listado.add(new KeyValuePair<String, Method>(ReporteRecepcionPedidoDialog.RPT_TODOS, this.getClass().getMethod("impresionReporteTodosLosProductos")));
			listado.add(new KeyValuePair<String, Method>(ReporteRecepcionPedidoDialog.RPT_UBICACION, this.getClass().getMethod("impresionReporteTodosLosProductosUbicacion")));
			listado.add(new KeyValuePair<String, Method>(ReporteRecepcionPedidoDialog.RPT_DETALLADO, this.getClass().getMethod("impresionReporteDetallado")));
			listado.add(new KeyValuePair<String, Method>(ReporteRecepcionPedidoDialog.RPT_TOTALES, this.getClass().getMethod("impresionReporteTotales")));
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		
		return listado;
	}	

	/**
	 * Runs the manager's query with the given filters, including the row limit cantRegistros, and
	 * replaces all rows with the result. The items grid is cleared, and focus returns to the grid
	 * for keyboard use.
	 */
	public void filterByThisParameters(List<Long> proveedores, List<Long> productos, List<Long> estadosValor, Date fechaActualizacionD, Date fechaActualizacionH, Boolean informado, SubTipoValor stv, Integer cantRegistros) {
		// llama al controller interesado
		List<Valor> pedidos = getController().getDevolucionesManager().getReclamosWithThisFilters(proveedores, productos, estadosValor, fechaActualizacionD, fechaActualizacionH, informado, stv, cantRegistros);
		
		setRows(getRowList(pedidos));
		getItemsValorComprasView().clearActiveGrid();
		getPedidoView().getDevolucionesGridBuilder().refresh();
		getPedidoView().getDevolucionesGridBuilder().forceFocus();
	}
	
	/**
	 * Opens the claim entry dialog empty and, only on OK, inserts a claim with the values it
	 * returns. Cancelling saves nothing.
	 */
	@Override
	public void addNewPedido() {
		
		IngresoReclamoDialog dialog = new IngresoReclamoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController().getNodoManager(), getController().getProveedorManager(), getController().getProductoManager(), getController().getCoreManager().getValorManager());
		if (dialog.open() == Dialog.OK) {
			insertNuevoReclamo(dialog.getProveedorValue(), dialog.getProductoValue(), dialog.getSubtipoValorValue(), dialog.getInformado(), dialog.getCodigoExterno(), 
							   dialog.getFechaGeneracion(), dialog.getUnidadesReclamadas(), dialog.getImporteUnidad(), dialog.getImporteTotal(), dialog.getObservaciones(), dialog.getPendiente());
		}
	}

	
	/**
	 * Al repetir un reclamo abre el dialogo y copia las caracteristicas del reclamo seleccionado.
	 * Es posible luego cambiar cualquiera de los datos, y se inserta un reclamo nuevo. 
	 */
	public void repetirReclamo(){
		// Duplicates the selected claim through the same dialog, pre-filled from it by
		// setValorOrigen. On OK a new claim is inserted and the original is left untouched.
		DevolucionesBaseGridRow selectedRow = getPedidoView().getDevolucionesGridBuilder().getSelectedRow();
		if (selectedRow == null){
			OptionDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
									 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.nuevo_reclamo.short"),
									 "No hay ningún reclamo seleccionado para duplicar.");
			return;
		}
		
		Valor reclamo = selectedRow.getValor();
		// Loads the claim's items before the dialog reads them as its origin values.
		getValorManager().initialize(reclamo, reclamo.getItemsValor()); //necesario.
		
		IngresoReclamoDialog dialog = new IngresoReclamoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController().getNodoManager(), getController().getProveedorManager(), getController().getProductoManager(), getController().getCoreManager().getValorManager());
		dialog.setValorOrigen(reclamo);
		if (dialog.open() == Dialog.OK) {
			insertNuevoReclamo(dialog.getProveedorValue(), dialog.getProductoValue(), dialog.getSubtipoValorValue(), dialog.getInformado(), dialog.getCodigoExterno(), 
							   dialog.getFechaGeneracion(), dialog.getUnidadesReclamadas(), dialog.getImporteUnidad(), dialog.getImporteTotal(), dialog.getObservaciones(), dialog.getPendiente());
		}
	}
	
	/**
	 * Al eliminar un reclamo se lo borra del configurador, lo cual implica la generación de una operación "Ignorar"
	 */
	public void eliminarReclamo(){
		// Asks for confirmation with a message built from the type name, the proveedor short name
		// and the codification. Only the five claim-like types are handled. Any other type, or a
		// refused confirmation, leaves tipoOpId null, and the method ends silently.
		DevolucionesBaseGridRow selectedRow = getPedidoView().getDevolucionesGridBuilder().getSelectedRow();
		if (selectedRow == null){
			OptionDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
									 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.ignorar.titulo"),
									 "No hay ningún reclamo seleccionado para eliminar.");
			return;
		}
		Valor reclamoSel = selectedRow.getValor();
		String titulo = "@@com.brinovik.ftpos.plugin.compras.reclamos.ignorar.titulo";
		String confirma  = "@@com.brinovik.ftpos.plugin.compras.reclamos.ignorar.confirma";
		String nro = reclamoSel.getCodificacion();
		String prov = reclamoSel.getEntidad().getNombreCorto();
		
		// se pide confirmación según el tipo de valor
		Long tipoOpId = null;
		if (reclamoSel.getTipoValor().getId().equals(TipoValor.ID_RECLAMO_A_PROVEEDOR)){
			String tipo = MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.reclamo");
			if (OptionDialog.openConfirm(MessagesManager.tra(titulo), MessagesManager.tra(confirma, new String[] { tipo, prov, nro }))){
					tipoOpId = TipoOperacion.ID_IGNORAR_RECLAMO_A_PROVEEDOR;
			}
		}
		else if (reclamoSel.getTipoValor().getId().equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR)){
			String tipo = MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.devolucion");
			if (OptionDialog.openConfirm(MessagesManager.tra(titulo), MessagesManager.tra(confirma, new String[] { tipo, prov, nro }))){
				tipoOpId = TipoOperacion.ID_IGNORAR_DEVOLUCION_A_PROVEEDOR;
			}
		}
		else if (reclamoSel.getTipoValor().getId().equals(TipoValor.ID_RETIRO_DE_PROVEEDOR)){
			String tipo = MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.retiro");
			if (OptionDialog.openConfirm(MessagesManager.tra(titulo), MessagesManager.tra(confirma, new String[] { tipo, prov, nro }))){
				tipoOpId = TipoOperacion.ID_IGNORAR_RETIRO_DE_PROVEEDOR;
			}
		}
		else if (reclamoSel.getTipoValor().getId().equals(TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA)){
			String tipo = MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.solicitud_ft");
			if (OptionDialog.openConfirm(MessagesManager.tra(titulo), MessagesManager.tra(confirma, new String[] { tipo, prov, nro }))){
				tipoOpId = TipoOperacion.ID_IGNORAR_SOLICITUD_FACTURA_DE_COMPRA;
			}
		}
		else if (reclamoSel.getTipoValor().getId().equals(TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO)){
			String tipo = MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.solicitud_nc");
			if (OptionDialog.openConfirm(MessagesManager.tra(titulo), MessagesManager.tra(confirma, new String[] { tipo, prov, nro }))){
				tipoOpId = TipoOperacion.ID_IGNORAR_SOLICITUD_NOTA_DE_CREDITO;
			}
		}
		
		// The ignore operation is saved before any grid change, so a failed save leaves both grids
		// as they were and shows an error notification.
		if (tipoOpId != null){
			TipoOperacion tipoOp = getOperacionManager().getTipoOperacionManager().findById(tipoOpId);
			Operacion opIgnorar = null;
			try {
				opIgnorar = getOperacionManager().obtenerOperacion(tipoOp, reclamoSel, true);
				getOperacionManager().save(opIgnorar);
				getPedidoView().getDevolucionesGridBuilder().removeSelectedRow();
				ItemDevolucionesGridRow itemToRemove = null;
				// The loop has no break, so it keeps the last item row that belongs to the claim,
				// and that single row is removed.
				for (ItemDevolucionesGridRow r: getItemsValorComprasView().getItemDevolucionesGrid().getRows()){
					if (r.getItemValor().getValor().getId().equals(reclamoSel.getId())){
						itemToRemove = r;
					}
				}
				if (itemToRemove != null) {
					getItemsValorComprasView().getItemDevolucionesGrid().removeRow(itemToRemove);
				}
				NotifierDialog.notify(MessagesManager.tra(titulo), MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.ignorar.success"), NotificationType.SUCCESS);
				return;
			} catch (Exception e) {
				logger.error("Error al guardar operación ignorar tipo " + tipoOpId, e);
				NotifierDialog.notify(MessagesManager.tra(titulo), MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.ignorar.error"), NotificationType.ERROR);
			}
		}
	}

	/**
	 * Inserta la nueva operación (reclamo, devolución, retiro, etc.)
	 * @param prov
	 * @param prod
	 * @param stv
	 * @param informado
	 * @param codigoExterno
	 * @param fechaGeneracion
	 * @param unidadesReclamadas
	 * @param importeUnidad
	 * @param importeTotal
	 * @param observ
	 * @param pendiente
	 */
	public void insertNuevoReclamo(EntidadThin prov, Producto prod, SubTipoValor stv, boolean informado, String codigoExterno, Calendar fechaGeneracion, 
			BigDecimal unidadesReclamadas, BigDecimal importeUnidad, BigDecimal importeTotal, String observ, Boolean pendiente){
		
		// Creates the claim through the manager and saves the operation that enters it, dated
		// fechaGeneracion. A devolución with pendiente true gets the "solicitud de devolución"
		// operation instead of the "ingresar" one, while pendiente false on a devolución maps to
		// ID_INGRESAR_DEVOLUCION_A_PROVEEDOR. pendiente is read only for devoluciones. The grid
		// row and success notice come after the save; a failure logs and shows an error dialog,
		// and no row is added.
		IDevolucionesYReclamosManager recManager = getController().getDevolucionesManager();
		Valor reclamo = recManager.crearNuevoReclamoManual(prov, prod, stv, informado, codigoExterno, fechaGeneracion, unidadesReclamadas,
				importeUnidad, importeTotal, observ);
		Long tipoOperacionId = null;
		if(stv.getTipoValor().getId().equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR) && pendiente){
			tipoOperacionId = TipoOperacion.ID_SOLICITUD_DEVOLUCION_A_PROVEEDOR;
		}
		else {
			tipoOperacionId = getIdTipoOperacionIngresarParaValor(reclamo.getTipoValor().getId());
		}
		
		TipoOperacion toIngresarReclamo = getCoreManager().getOperacionManager().getTipoOperacionManager().findById(tipoOperacionId);
		
		// Se guarda la operacion
		try {
			Operacion o = getCoreManager().getOperacionManager().obtenerOperacion(toIngresarReclamo, reclamo);
			o.setFecha(fechaGeneracion);
			getCoreManager().getOperacionManager().save(o);

			// Agrego una row a la grilla de reclamos
			DevolucionesBaseGridRow row = getRow(reclamo);
			if (getPedidoView().getDevolucionesGridBuilder() != null) {
				getPedidoView().getDevolucionesGridBuilder().addRow(row);
			}
			NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.nuevo_reclamo.short"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.nuevo_reclamo.success"), NotificationType.SUCCESS);
			
		} catch (Exception e) {
			logger.error("Error al guardar la operación de ingreso. Tipo Operación: " + tipoOperacionId, e);
			OptionDialog.openError(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.nuevo_reclamo.short"),
					"Error al guardar el reclamo.");
		}
	}
	
	/**
	 * Maps the five claim-like tipos de valor to the operation that enters them. Any other id
	 * returns null.
	 */
	public Long getIdTipoOperacionIngresarParaValor(Long idTipoValor){
		
		Long tipoOperacionId = null;

		if (idTipoValor.equals(TipoValor.ID_RECLAMO_A_PROVEEDOR)) {
			tipoOperacionId = TipoOperacion.ID_INGRESAR_RECLAMO_A_PROVEEDOR;
		} else if (idTipoValor.equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR)) {
			tipoOperacionId = TipoOperacion.ID_INGRESAR_DEVOLUCION_A_PROVEEDOR;
		} else if (idTipoValor.equals(TipoValor.ID_RETIRO_DE_PROVEEDOR)) {
			tipoOperacionId = TipoOperacion.ID_INGRESAR_RETIRO_DE_PROVEEDOR;
		} else if (idTipoValor.equals(TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA)) {
			tipoOperacionId = TipoOperacion.ID_INGRESAR_SOLICITUD_FACTURA_DE_COMPRA;
		} else if (idTipoValor.equals(TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO)) {
			tipoOperacionId = TipoOperacion.ID_INGRESAR_SOLICITUD_NOTA_DE_CREDITO;
		}
		
		return tipoOperacionId;
	}
	
	
	// ------------- Operaciones ------------- //
	protected void resolverReclamosConUnidades() {
		// Resolves the checked claims by units received. After validation it builds one remito
		// (for claims, devoluciones and credit-note requests) or one nota de devolución (for
		// retiros and invoice requests) for the proveedor, with one item per item row carrying the
		// resolved units. Unresolved units become new claims, and traceable products open the
		// traceability dialog before the user fills in the receipt header. Nothing is saved until
		// a single operation on the receipt is saved with the original and new claims attached.
		IDevolucionesYReclamosManager recManager = getController().getDevolucionesManager();
		List<Valor> reclamos = getValoresSeleccionados();
		if (validaResolverConUnidadesRequest(reclamos)) {
			// Validation has already checked that all claims share this proveedor.
			EntidadThin proveedor = reclamos.get(0).getEntidad();

			// Se crea un remito o una nota de devolución según el tipo de los reclamos a resolver
			TipoOperacion tipoOpResolver = null;
			// Validation guarantees that the checked valores fall in one group, so this single
			// test picks the receipt type. True means no invoice request or retiro is present.
			if (esPosibleResolverPorComprobanteRemitoYNC(reclamos))
				tipoOpResolver = getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RESOLVER_POR_REMITO);
			else
				tipoOpResolver = getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RESOLVER_POR_NOTA_DE_DEVOLUCION);

			TipoValor tipoValorComprobante = getOperacionManager().getTipoOperacionManager().getTipoValorComprobante(tipoOpResolver, getNodoSesion());
			Valor remitoONotaDev = getValorManager().crearValor(tipoValorComprobante);
			getCoreManager().getGenericEntidadManager().setEntidadValor(remitoONotaDev, proveedor);

			// Items de los remitos o notas de devolución a generarse
			List<ItemDevolucionesGridRow> itemRows = getController().getItemsValorComprasView().getItemDevolucionesGrid().getGridRows();
			List<Valor> nuevosReclamos = new ArrayList<Valor>();
			ItemValor iv = null;
			// Iterates the item rows of the right grid, which hold the items of every checked
			// valor.
			for (ItemDevolucionesGridRow itemReclamoRow : itemRows) {
				ItemValor itemReclamo = itemReclamoRow.getItemValor();
				ItemValor nuevoItemRemito = getValorManager().addItemValor(remitoONotaDev);
				CommonDataProvider.getInstance().setCommonData(nuevoItemRemito);
				nuevoItemRemito.setProducto(itemReclamo.getProducto());
				nuevoItemRemito.setCantidad(itemReclamoRow.getUnidadesResueltas());
				nuevoItemRemito.setPrecioUnitario(itemReclamo.getPrecioUnitario());
				nuevoItemRemito.setMonto(itemReclamo.getMonto());

				// Se crean nuevos reclamos con las unidades no resueltas, si corresponde
				if (itemReclamo.getCantidad().compareTo(itemReclamoRow.getUnidadesResueltas()) > 0) {
					BigDecimal uDif = itemReclamo.getCantidad().subtract(itemReclamoRow.getUnidadesResueltas());
					BigDecimal impDif = itemReclamo.getPrecioUnitario().multiply(uDif);

					Valor v = recManager.crearNuevoReclamoManual(proveedor, itemReclamo.getProducto(),
							itemReclamo.getValor().getSubTipoValor(), itemReclamo.getValor().getDiferido(), null, itemReclamo.getValor().getFechaEmision(),
							uDif, itemReclamo.getPrecioUnitario(), impDif, itemReclamo.getValor().getObservaciones());
					nuevosReclamos.add(v);
				}
				
				//trazabilidad
				iv = itemReclamoRow.getItemValor();
				Nodo nodo = getNodoSesion();
				getCoreManager().getItemValorManager().getProductoManager().fillGrupos(iv.getProducto(), nodo);
				
				IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager().isProductoTrazable(iv, tipoOpResolver, iv.getValor().getSubTipoValor() );

				if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ) ) {
					boolean codeBarReader = false;
					// A null result, from a cancel or from an event on a unit outside the claim,
					// ends the method before the receipt dialog and before any save.
					ItemPedido ip = abrirDialogTz(iv, IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ), true, codeBarReader);
					if (ip==null)
						return;
					if (ip != null && ip.getEventosTrazabilidad() != null && !ip.getEventosTrazabilidad().isEmpty()) {
						// The traceable units entered in the dialog are copied onto the claim's
						// item when at least one event was recorded.
						getCoreManager().getOperacionManager().copiarUnidadesTrazables(itemReclamo, ip, true);
					}
				}				
			}

			// Se ingresan los datos del remito o nota de devolución
			IngresoFacturaDialog ifd = new IngresoFacturaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getCoreManager(),
					getController().getTipoOperacionProvider(), getLocalSession(), getController().getTipoPedidoManager(), getController().getCajaManager(),
					tipoOpResolver);
			// The dialog receives the prepared receipt to complete. Cancelling it returns without
			// saving.
			ifd.show(proveedor, null, remitoONotaDev, true, null);

			if (ifd.getReturnCode() == Dialog.CANCEL)
				return;

			// Se guarda la operación
			Operacion opResolver = null;
			try {
				// One operation on the receipt links the original claims and the new ones, and a
				// single save stores them together. Printing afterwards runs with controlarEstados
				// false and inside its own try, so a printing error is only logged and the saved
				// resolution stands.
				opResolver = getOperacionManager().obtenerOperacion(tipoOpResolver, remitoONotaDev, true);
				for (Valor valor : reclamos)
					getOperacionManager().addOperacionValor(opResolver, valor);
				for (Valor valor : nuevosReclamos)
					getOperacionManager().addOperacionValor(opResolver, valor);
				getOperacionManager().save(opResolver);

				// Se imprime el reclamo resuelto como comprobante
				try{
					impresionReporteDeReclamos(reclamos, false, false);
				}catch(Exception e){
					logger.error("Error en la impresión. Tipo Operacion=" + tipoOpResolver, e);
				}

			} catch (Exception e) {
				logger.error("Error al resolver por unidades. Tipo Operacion=" + tipoOpResolver, e);
				OptionDialog.openError(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades"),
						MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_reclamo.error"));
			}

			// Se actualizan los reclamos y se refresca la pantalla
			setRows( getRowList(getValores()) );
			getItemsValorComprasView().clearActiveGrid();
			getPedidoView().getDevolucionesGridBuilder().refresh();
			getPedidoView().getDevolucionesGridBuilder().forceFocus();
			
			// se vuelven a registrar los listeners de las grillas
			runOperation();
		}
	}
	
	/**
	 * Wraps the claim item in a copied ItemPedido and opens the traceability dialog on it with the
	 * claim's traceable units. When the dialog returns 0 (OK) with events, each event's unit must
	 * be one of those units; otherwise an error notice is shown and null is returned. A cancel
	 * also returns null, and any other outcome returns the filled ItemPedido.
	 */
	private ItemPedido abrirDialogTz(ItemValor iv, boolean tzLote, boolean crearNuevoET, boolean desdeLectorBarras ) {
			List<UnidadTrazable> uts = obtenerUTGrilla(iv, tzLote);
	        ItemPedido ip = crearItemPedido(iv, uts);
			RCPUtils.doEvents();
			IngresoTzDialog loteDialog = new  IngresoTzDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					(IUnidadTrazableManager) getProductoManager().getUnidadTrazableManager(),
					getCoreManager(),
					Arrays.asList(new ItemValor[] { ip }),
					tzLote,
					crearNuevoET,
					desdeLectorBarras,
					uts
					);

			// The stored choice is passed in, and if the dialog sets it, it is kept for the next
			// item.
			loteDialog.setNoVolverAPreguntar( noVolverAPreguntarVencimientoTz );
			int abre = loteDialog.open();

			if ( loteDialog.isNoVolverAPreguntar() )
				noVolverAPreguntarVencimientoTz = true;

			if (abre == 0 && ip.getEventosTrazabilidad() != null && !ip.getEventosTrazabilidad().isEmpty()) { // para devoluciones
				Set<EventoTrazabilidad> etsDevolucion = ip.getEventosTrazabilidad(); // eventos de la devolucion
				for (EventoTrazabilidad etDevolucion : etsDevolucion) {
					boolean hayUT = false;
					UnidadTrazable utDevolucion = etDevolucion.getUnidadTrazable(); // debe ser una de las unidades trazables del valor
					for (UnidadTrazable ut : uts) {
						if (utDevolucion.equals(ut)) {
							hayUT = true;
							break;
						}
					}
					if (!hayUT) {
						NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.retiro"),
								"Hay eventos de trazabilidad sin informar o incorrectamente cargados.", NotificationType.ERROR);
						return null;
					}
				}
			}

			if(abre == IDialogConstants.CANCEL_ID){
				return null;
			}
			return ip;
		
	}
	
	/**
	 * Builds a new pedido a proveedor and an ItemPedido for it, copying most fields from the claim
	 * item so the traceability dialog can work on a pedido item. Receiving, invoicing and claim
	 * counters are zeroed, and cantidadRecibida is set to the item's quantity. Any exception while
	 * copying is logged, and the partly filled item is still returned.
	 */
	private ItemPedido crearItemPedido(ItemValor iv, List<UnidadTrazable> uts) {
		final Pedido pedido = (Pedido) getValorManager().crearValor(TipoValor.ID_PEDIDO_A_PROVEEDOR);
		final ItemPedido ip = (ItemPedido) getCoreManager().getItemValorManager().crearItemValor(pedido.getTipoValor());
		Nodo nodo = getNodoSesion();
		getCoreManager().getItemValorManager().getProductoManager().fillGrupos(iv.getProducto(), nodo);
		
		try {
			ip.setAlicuota(iv.getAlicuota());
			ip.setAuditableOperation(iv.getAuditableOperation());
			ip.setCalculatedRentabilidad(iv.isCalculatedRentabilidad());
			ip.setCantidad(iv.getCantidad());
			ip.setCantidadADevolver(BigDecimal.ZERO);
			ip.setCantidadAFacturar(BigDecimal.ZERO);
			ip.setCantidadAPedir(iv.getCantidadAPedir());
			ip.setCantidadARecibir(BigDecimal.ZERO);
			ip.setCantidadControlada(iv.getCantidadControlada());
			ip.setCantidadControladaActual(iv.getCantidadControladaActual());
			ip.setCantidadEditar(iv.getCantidadEditar());
			ip.setCantidadEncargada(iv.getCantidadEncargada());
			ip.setCantidadEnVale(iv.getCantidadEnVale());
			ip.setCantidadFacturada(BigDecimal.ZERO);
			ip.setCantidadFacturadaORemitida(iv.getCantidadFacturadaORemitida());
			ip.setCantidadPedidaOtroProveedor(BigDecimal.ZERO);
			ip.setCantidadPendienteDeRecibir(BigDecimal.ZERO);
			ip.setCantidadPorAjusteStockOReclamos(iv.getCantidadPorAjusteStockOReclamos());
			ip.setCantidadPorFaltasEnOtroPedido(iv.getCantidadPorFaltasEnOtroPedido());
			ip.setCantidadPorTransferencias(iv.getCantidadPorTransferencias());
			ip.setCantidadRecibida(iv.getCantidad());
			ip.setCantidadReclamada(BigDecimal.ZERO);
			ip.setCantidadVendida(iv.getCantidadVendida());			
			ip.setCargadoDesdeControlMercaderia(false);
			ip.setCodigoExterno(iv.getCodigoExterno());
			ip.setCodigoRta(iv.getCodigoRta());
			ip.setControlarCantidadTZ(true);
			ip.setDescCoseg1(iv.getDescCoseg1());
			ip.setDescCoseg2(iv.getDescCoseg2());
			ip.setDescuento(iv.getDescuento());
			ip.setDescuentoGeneral(iv.getDescuentoGeneral());
			ip.setEditado(iv.getEditado());
			ip.setEsDesdeLectorBarras(iv.getEsDesdeLectorBarras());
			ip.setEstadoItemPedido(new EstadoItemPedido());
			ip.setEstadoItemValor(iv.getEstadoItemValor());
			ip.setEventoTrazabilidad(iv.getEventoTrazabilidad());
			ip.setFechaActualizacion(iv.getFechaActualizacion());
			ip.setFechaCreacion(iv.getFechaCreacion());
			ip.setFechaModificacion(iv.getFechaModificacion());
			ip.setForceInsert(false);
			ip.setId(null);
			ip.setId(iv.getId()); //necesito guardar el id... 
			// Traceability events are initialized on both items before the relations are copied
			// across.
			getValorManager().initialize(iv, iv.getEventosTrazabilidad());
			getValorManager().initialize(ip, ip.getEventosTrazabilidad());
			ip.setItemsValorRelacionDestino(iv.getItemsValorRelacionDestino());
			ip.setItemsValorRelacionOrigen(iv.getItemsValorRelacionOrigen());
			ip.setItemValorPedido(iv.getItemValorPedido());
						
			for (ItemValorRelacion ivr : iv.getItemsValorRelacionOrigen()){
				getCoreManager().getGenericEntidadManager().initialize(ip, ip.getEventosTrazabilidad());
			}
						
			ip.setMonto(iv.getMonto());
			// When the item has no monto, it is computed as quantity times unit price: 4 × 1.25
			// gives 5.00. It stays null when either value is missing.
			if (ip.getMonto() == null) {
				ip.setMonto( (iv.getCantidad() != null && iv.getPrecioUnitario() != null) ? iv.getCantidad().multiply(iv.getPrecioUnitario()) : null );
			}
			ip.setMontoNeto(iv.getMontoNeto());
			ip.setNodo(iv.getNodo());
			ip.setNodoCreacion(iv.getNodoCreacion());
			ip.setNodoModificacion(iv.getNodoModificacion());
			ip.setNodoSesion(iv.getNodoSesion());
			ip.setNroDeposito(iv.getNroDeposito());
			ip.setNumeroOcurrencia(iv.getNumeroOcurrencia());
			ip.setObjUsuarioCreacion(iv.getObjUsuarioCreacion());
			ip.setObjUsuarioModificacion(iv.getObjUsuarioModificacion());
			ip.setObservacion(iv.getObservacion());
			ip.setOferta(false);
			ip.setPermiteStockNegativoUT(false);
			ip.setPPP(iv.getPPP());
			ip.setPrecio(iv.getPrecio());
			ip.setPrecioCalculado(iv.getPrecioCalculado());
			ip.setPrecioCompra(BigDecimal.ZERO);
			ip.setPrecioCosto(iv.getPrecioCosto());
			ip.setPrecioCostoConIva(iv.getPrecioCostoConIva());
			ip.setPrecioEstimadoVenta(iv.getPrecioEstimadoVenta());
			ip.setPrecioUnitario(iv.getPrecioUnitario());
			// The original unit price falls back to the current unit price when absent.
			BigDecimal precioUnitario = iv.getPrecioUnitarioOriginal() != null ? iv.getPrecioUnitarioOriginal() : iv.getPrecioUnitario();
			ip.setPrecioUnitarioOriginal(precioUnitario);
			ip.setPrecioUnitarioYOriginal(BigDecimal.ZERO);
			ip.setProducto(iv.getProducto());
			ip.setRentabilidad(iv.getRentabilidad());
			ip.setStockEnProveedor(iv.getStockEnProveedor());
			ip.setTipoAlicuotaIva(iv.getTipoAlicuotaIva());
			ip.setTotal(iv.getTotal());
			ip.setTotalAPedirProducto(iv.getTotalAPedirProducto());
			ip.setTotalRecibidosProducto(iv.getTotalRecibidosProducto());
			ip.setTrazable(true);
			ip.setUnidad(iv.getUnidad());
			ip.setUsuarioCreacion(iv.getUsuarioCreacion());
			ip.setUsuarioModificacion(iv.getUsuarioModificacion());
			ip.setValor(pedido);
			ip.setVMD(iv.getVMD());
			
		} catch (Exception e) {
			logger.error("Error al abrir diálogo de trazabilidad en devoluciones", e);
		}
		return ip;
	}
	
	/**
	 * Returns every traceable unit of the item's valor at the session node. abrirDialogTz uses
	 * this list both to feed the dialog and to check the events entered.
	 */
	private List<UnidadTrazable> obtenerUTGrilla(ItemValor iv, Boolean tzLote) {
		IUnidadTrazableManager utman = (IUnidadTrazableManager) getProductoManager().getUnidadTrazableManager();
		Nodo nodo = getNodoSesion();
		return utman.getUnidadesTrazablesPorValor(iv.getValor(), nodo);
	}
	
	/**
	 * Resolves the checked valores with a receipt the user types in. The receipt group is the
	 * opposite of the units path: retiros and invoice requests only get an invoice or branch
	 * transfer, and otherwise it is a credit note or a transfer return. Both operation types are
	 * offered to the dialog. The map from receipt tipo de valor to operation then picks the one
	 * that matches the receipt actually entered.
	 */
	protected void resolverReclamosConComprobante() {
		IDevolucionesYReclamosManager recManager = getController().getDevolucionesManager();
		List<Valor> reclamos = getValoresSeleccionados();
		if (validaResolverConComprobanteRequest(reclamos)) {
			EntidadThin proveedor = reclamos.get(0).getEntidad();

			// Se resuelve por factura/transferencia o por nota de crédito/devolución de transferencia según el tipo de los reclamos
			TipoOperacion tipoOpRes1 = null;
			TipoOperacion tipoOpRes2 = null;
			Map<Long, TipoOperacion> tipoValorTipoOp = new HashMap<>();
			boolean resXFacturaOTransf = esPosibleResolverPorComprobanteNotaDevolucionYFactura(reclamos);
			if (resXFacturaOTransf) {
				tipoOpRes1 = getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RESOLVER_POR_FACTURA_DE_COMPRA);
				tipoValorTipoOp.put(TipoValor.ID_FACTURA_DE_COMPRA_POS, tipoOpRes1);
				tipoOpRes2 = getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RESOLVER_POR_TRANSFERENCIA_DE_SUCURSAL);
				tipoValorTipoOp.put(TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL_POS, tipoOpRes2);
			} else {
				tipoOpRes1 = getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RESOLVER_POR_NOTA_DE_CREDITO);
				tipoValorTipoOp.put(TipoValor.ID_NOTA_DE_CREDITO_DE_PROVEEDOR_POS, tipoOpRes1);
				tipoOpRes2 = getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_RESOLVER_POR_DEVOLUCION_DE_TRANSFERENCIA);
				tipoValorTipoOp.put(TipoValor.ID_DEVOLUCION_DE_TRANSFERENCIA_DE_SUCURSAL_POS, tipoOpRes2);
			}

			List<ItemDevolucionesGridRow> itemRows = getController().getItemsValorComprasView().getItemDevolucionesGrid().getGridRows();
			List<ItemPedido> itemsParaFactura = new ArrayList<ItemPedido>();
			List<Valor> nuevosReclamos = new ArrayList<Valor>();
			// Each item row becomes an expected receipt item, with the resolved units as the
			// invoiced quantity and the resolved amount as net invoiced. Unresolved units spill
			// into new claims as in the units path.
			for (ItemDevolucionesGridRow itemReclamoRow : itemRows) {
				ItemValor itemReclamo = itemReclamoRow.getItemValor();
				ItemPedido itemPedido = new ItemPedido();
				itemPedido.setProducto(itemReclamo.getProducto());
				itemPedido.setCantidadFacturada(itemReclamoRow.getUnidadesResueltas());
				itemsParaFactura.add(itemPedido);
				ItemValorPedido ivp = itemPedido.updateItemValorPedido();
				ivp.setNetoFacturado(itemReclamoRow.getImporteResuelto());

				// Se crean nuevos reclamos con las unidades no resueltas, si corresponde
				if (itemReclamo.getCantidad().compareTo(itemReclamoRow.getUnidadesResueltas()) > 0) {
					BigDecimal uDif = itemReclamo.getCantidad().subtract(itemReclamoRow.getUnidadesResueltas());
					BigDecimal impDif = itemReclamo.getPrecioUnitario().multiply(uDif);

					Valor v = recManager.crearNuevoReclamoManual(proveedor, itemReclamo.getProducto(),
							itemReclamo.getValor().getSubTipoValor(), itemReclamo.getValor().getDiferido(), null, itemReclamo.getValor().getFechaEmision(),
							uDif, itemReclamo.getPrecioUnitario(), impDif, itemReclamo.getValor().getObservaciones());
					nuevosReclamos.add(v);
				}
			}

			// Se ingresan los datos de la factura o nota de devolución
			IngresoFacturaDialog ifd = new IngresoFacturaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getCoreManager(),
					getController().getTipoOperacionProvider(), getLocalSession(), getController().getTipoPedidoManager(), getController().getCajaManager(),
					tipoOpRes1, tipoOpRes2);
			Valor comprobante = ifd.show(proveedor, itemsParaFactura, null, false, null);

			// A cancel or a null receipt ends the method with nothing saved.
			if (ifd.getReturnCode() == Dialog.CANCEL || comprobante == null)
				return;

			// rubro de factura por defecto para el comprobante
			comprobante.setRubroFactura(ValorBase.RUBRO_FACTURA_DEFAULT.getId());

			// Se guarda la operación
			TipoOperacion tipoOpResolver = tipoValorTipoOp.get(comprobante.getTipoValor().getId());
			// tipoOpResolver comes from the map by the receipt's tipo de valor. A receipt type
			// outside the two mapped ones yields null here.
			Operacion opResolver = null;
			try {
				opResolver = getOperacionManager().obtenerOperacion(tipoOpResolver, comprobante, true);
				for (Valor valor : reclamos)
					getOperacionManager().addOperacionValor(opResolver, valor);
				for (Valor valor : nuevosReclamos)
					getOperacionManager().addOperacionValor(opResolver, valor);
				getOperacionManager().save(opResolver);

				// Se imprime el reclamo resuelto como comprobante
				List<Valor> reclamosSel = getValoresSeleccionados();
				impresionReporteDeReclamos(reclamosSel, false, true);

			} catch (Exception e) {
				logger.error("Error al resolver por comprobante. Tipo Operacion=" + tipoOpResolver, e);
				OptionDialog.openError(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante"),
						MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_reclamo.error"));
			}

			// Se actualizan los reclamos y se refresca la pantalla
			setRows( getRowList(getValores()) );
			getItemsValorComprasView().clearActiveGrid();
			getPedidoView().getDevolucionesGridBuilder().refresh();
			getPedidoView().getDevolucionesGridBuilder().forceFocus();
			// se vuelven a registrar los listeners de las grillas
			runOperation();
		}
	}

	/**
	 * The checks run in this order and stop at the first failure, each with its own warning:
	 * something checked, one proveedor, a type mix that fits one receipt group, all INGRESADO,
	 * every claim with items. Finally it asks for a confirmation for each invoice or credit-note
	 * request.
	 */
	protected boolean validaResolverConUnidadesRequest(List<Valor> reclamos) {
		if (reclamos == null || reclamos.size() == 0){
			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades"),
									 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.nada"));
			return false;
		}

		// Todos de un mismo proveedor
		EntidadThin proveedor = reclamos.get(0).getEntidad();
		for (Valor v : reclamos)
			if (!v.getEntidad().getId().equals(proveedor.getId())) {
				OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades"),
						 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.varios_prov"));
				return false;
			}

		// Sólo están permitido resolver por remito o nota de devolución
		if (!( esPosibleResolverPorComprobanteRemitoYNC(reclamos) || esPosibleResolverPorComprobanteNotaDevolucionYFactura(reclamos) )) {
			// The mix fails only when both predicates are false, that is, when the checked valores
			// span both groups. A reclamo with a retiro fails, for example, because the reclamo
			// rules out the invoice group and the retiro rules out the remito group.
			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades"),
						 		     MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.bad_type"));
			return false;
		}

		// Todos deben estar en estado INGRESADO
		for (Valor v : reclamos) {
			if (v.isEstadoINGRESADO())
				continue;

			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades"),
					 				 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.bad_status"));
			return false;
		}
		
		for (Valor v: reclamos) {
			//no se puede resolver un reclamo sin unidades.
			if (v.getItemsValor().size() == 0) {
				OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades"),
											MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.no_uni"));
				return false;
			}
		}
		
		//se pide confirmación si hay solicitudes de factura o de nota de crédito
		boolean continuar = true;
		// A refusal sets continuar to false. The next valor, matching or not, then returns false
		// at the top of the loop, and a refusal on the last valor is returned by the final
		// statement.
		for (Valor v: reclamos) {
			if (!continuar)
				return false;
			if (v.getTipoValor().getId().equals(TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA) ||
				v.getTipoValor().getId().equals(TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO)) { 

					// The question is asked once per matching reclamo, and any refusal stops the
					// resolution.
					continuar = OptionDialog.openConfirm(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades"),
							 				 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.no_esperado") ); 
					
			}
		}
		return continuar;
		
	}

	/**
	 * Uses the same checks and order as the units validation, but without the items check. The
	 * confirmation is asked for each reclamo, retiro or devolución instead.
	 */
	protected boolean validaResolverConComprobanteRequest(List<Valor> reclamos) {
		if (reclamos == null || reclamos.size() == 0)
			{
			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante"),
								MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.nada"));
			return false;
		}

		// Todos de un mismo proveedor
		EntidadThin proveedor = reclamos.get(0).getEntidad();
		for (Valor v : reclamos)
			if (!v.getEntidad().getId().equals(proveedor.getId())) {
				OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante"),
						 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.varios_prov"));
				return false;
			}

		// Sólo están permitido resolver por remito o nota de devolución
		if (!( esPosibleResolverPorComprobanteRemitoYNC(reclamos) || esPosibleResolverPorComprobanteNotaDevolucionYFactura(reclamos) )) {
			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante"),
						 		     MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante.bad_type"));
			return false;
		}

		// Todos deben estar en estado INGRESADO
		for (Valor v : reclamos) {
			if (v.isEstadoINGRESADO())
				continue;

			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante"),
					 				 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.bad_status"));
			return false;
		}
		
		//se pide confirmación si hay reclamos, retiros o devoluciones
		boolean continuar = true;
		for (Valor v: reclamos) {
			if (!continuar)
				return false;
			if ( v.getTipoValor().getId().equals(TipoValor.ID_RECLAMO_A_PROVEEDOR) || 
				 v.getTipoValor().getId().equals(TipoValor.ID_RETIRO_DE_PROVEEDOR) ||
				 v.getTipoValor().getId().equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR)) { 
					// The question is asked once per reclamo, retiro or devolución, and any
					// refusal stops the resolution.
					continuar = OptionDialog.openConfirm(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante"),
							 				 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante.no_esperado")); 
			}
		}
		return continuar;
	}
	
	/**
	 * True unless some valor is an invoice request or a retiro; an empty list gives true. For each
	 * of the five claim-like types, exactly one of this method and
	 * esPosibleResolverPorComprobanteNotaDevolucionYFactura is true.
	 */
	protected boolean esPosibleResolverPorComprobanteRemitoYNC(List<Valor> reclamos) {
		for (Valor v : reclamos) {
			if (v.getTipoValor().getId().equals(TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA) ||
				v.getTipoValor().getId().equals(TipoValor.ID_RETIRO_DE_PROVEEDOR) )		
					return false;
		}
		return true;
	}

	/**
	 * True unless some valor is a reclamo, a devolución or a credit-note request; an empty list
	 * gives true. Together with the remito test, it splits the claim types into two groups.
	 */
	protected boolean esPosibleResolverPorComprobanteNotaDevolucionYFactura(List<Valor> reclamos) {
		for (Valor v : reclamos) {
			if (v.getTipoValor().getId().equals(TipoValor.ID_RECLAMO_A_PROVEEDOR) ||
				v.getTipoValor().getId().equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR) ||
				v.getTipoValor().getId().equals(TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO ) )
					return false;
		}
		return true;
	}

	/**
	 * Takes a non-null list. Every valor must be a devolución a proveedor still in PENDIENTE;
	 * otherwise one warning is shown and false is returned.
	 */
	protected boolean validaConfirmarDevolucion(List<Valor> reclamos){
		if (reclamos.size() == 0){
			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.confirmar"), 
									 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.confirmar.nada"));
			return false;
		}
		
		// Todas deben ser devoluciones en estado PENDIENTE
		for (Valor v : reclamos) {
			if (v.getTipoValor().getId().equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR) && v.isEstadoPENDIENTE())
				continue;

			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.confirmar"), 
									 MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.confirmar.bad_type"));
										
			return false;
		}


		return true;
	}

	
	@Override
	public void fireImpresion() {
		// Prints the checked valores with the state check on, so any valor that is neither
		// INGRESADO nor resuelto stops the print.
		List<Valor> reclamosSel = getValoresSeleccionados();
		impresionReporteDeReclamos(reclamosSel, false, true);
	}
	
	/**
	 * metodo que se utiliza ya sea para imprimir el reporte de lo sugerir reclamos como tambien impimir los propios reclamos 
	 * @param reclamos
	 * @param esSugeridos: Bandera para diferenciar si los pedidos son sugeridos o no
	 * @param controlarEstados: exige que los reclamos esten ingresados o resueltos
	 */
	public void impresionReporteDeReclamos(List<Valor> reclamos, boolean esSugeridos, boolean controlarEstados) {
		
		// An empty or null list prints nothing. With controlarEstados, the first valor that is
		// neither ingresado nor resuelto aborts the whole print with a warning. The first valor's
		// tipo de valor drives the template dialog and the template operation; if that operation
		// cannot be built, or the dialog returns null, nothing is printed. The PDF report runs
		// when PDF is chosen or when neither PDF nor TXT is. The TXT run is independent, so both
		// can be produced.
		if (CollectionUtils.isEmpty(reclamos)) {
			return;
		}

		if (controlarEstados){
			for (Valor reclamo : reclamos){
				if (reclamo.getEstado().isIngresado() || reclamo.getEstado().isResuelto())
					continue;
				
				// Mensaje: Debe Ingresar o Resolver los reclamos antes de imprimir
				NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.confirmar"), 
						 "Debe Ingresar o Resolver los reclamos antes de imprimir",
						 NotificationType.WARN);
				return;
			}
		}

		String tituloDialog = "Reporte de Devoluciones y de Reclamos";
		
		IBasicReadOnlyManager<Plantilla> plantillaManager = getController().getPlantillaManager();
		// The raw print configuration and the device for this point of sale decide the device type
		// offered to the dialog. With no device, the type stays null.
		ImpresionRaw impresionRaw = getReportManager().getImpresionManager().getImpresionRaw(Acciones.RPT_RECLAMOS_TXT.toString());
		TipoImpresion tipoImpresion = impresionRaw.getTipoImpresion();
		Dispositivo dispositivo = getReportManager().getImpresionManager().getDispositivo(getLocalSession().getPuestoVenta(), tipoImpresion);
		TipoDispositivo tipoDispositivo = null;
		if (dispositivo != null)
			tipoDispositivo = dispositivo.getTipoDispositivo();
		
		TipoValor tipoValor = reclamos.get(0).getTipoValor();
		
		Operacion opPed = crearOperacionParaPlantilla(reclamos, tipoValor.getId());
		
		if (opPed == null)
			return;
		
		ReporteDevolucionesYReclamosDialog rdyr = new ReporteDevolucionesYReclamosDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tituloDialog, tipoDispositivo, tipoValor, plantillaManager); 
		ReporteDevolucionesYReclamosDialog.Resultado resultado = rdyr.show();
				
		if (resultado==null)
			return;
		
		Map<String, Object> params = new HashMap<String, Object>();
		
		if (resultado.isaPDF() || !resultado.isaPDF() && !resultado.isaTXT()) {
			List<ReporteReclamosDTO> list = new ArrayList<ReporteReclamosDTO>();
			// Builds one DTO per valor. Product, barcode, quantity and unit price come from the
			// first item only, and they stay null when the valor has no items. The issue date is
			// formatted as day/month/year.
			for (Valor reclamo: reclamos) {
				ReporteReclamosDTO dto = new ReporteReclamosDTO();
				dto.setProveedor(reclamo.getEntidad().getNombreCorto());
				dto.setNroReclamo(reclamo.getCodificacion());
				dto.setOrigen(reclamo.getNumeroRendicion());
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				dto.setFechaGeneracion(sdf.format(reclamo.getFechaEmision().getTime()) );
				dto.setEstado(reclamo.getEstado().getDescripcion());
				dto.setObservaciones(reclamo.getObservaciones());
				dto.setTipoReclamo(reclamo.getSubTipoValor().getDescripcion());
				dto.setInformado(reclamo.getDiferido());
				dto.setImporteTotal(reclamo.getMontoPrincipal());
				if (reclamo.getEstado().isResuelto()) {
					dto.setComprobanteResolucion(findComprobanteResolucion(reclamo));
				}
				if ( (reclamo.getItemsValor() != null) && (reclamo.getItemsValor().size() > 0) ) {
					ItemValor iv = reclamo.getItemsValor().iterator().next();
					dto.setProducto(iv.getProducto().getDescripcion());
					dto.setCodigoBarra(iv.getProducto().getCodigoBarra());
					dto.setCantidadReclamada(iv.getCantidad());
					dto.setImportePorUnidad(iv.getPrecioUnitario());
				}
				else {
					dto.setProducto(null);
					dto.setCodigoBarra(null);
					dto.setCantidadReclamada(null);
					dto.setImportePorUnidad(null);					
				}
				list.add(dto);
			}
		
			params.put("titulo", "Reporte de Reclamos");
			params.put("esReclamosSugeridos", esSugeridos);
			
			report(params, Acciones.RPT_RECLAMOS, list);
		}
		
		
		// The TXT output receives the valores list and the template operation built earlier, with
		// the template picked in the dialog.
		if (resultado.isaTXT()){
			params.put("titulo", tituloDialog);
			params.put("valores", reclamos);
	
			this.report(params, Acciones.RPT_RECLAMOS_TXT, IReportManager.ReportFormat.TXT, opPed, resultado.getPlantilla());
		}
	}
	
	/**
	 * Actualiza los Totales de la selección de la entidad en la grilla de items de la derecha.
	 * @param row
	 */
	public void actualizarTotalesComprasView(ItemDevolucionesGridRow row){
		// Recomputes the totals over every item row; the given row supplies only the proveedor.
		List<ItemDevolucionesGridRow> rows = getItemsValorComprasView().getItemDevolucionesGrid().getGridRows();
		
		getTotalesComprasView().setTotalesCompras(calcularTotalesDevolucionesReclamosRetiros(row.getProveedor(), rows));
	}

	public void actualizarTotalesComprasView(DevolucionesBaseGridRow row) {
		// Skips the update when the valor has no entity. Here the rows come from
		// getRowsDevoluciones rather than from the grid builder.
		if(row.getValor().getEntidad() != null) {
			List<ItemDevolucionesGridRow> rows = getItemsValorComprasView().getRowsDevoluciones();
		
			getTotalesComprasView().setTotalesCompras(calcularTotalesDevolucionesReclamosRetiros(row.getProveedor(), rows));
		}
	}

	private List<TotalesCompras> calcularTotalesDevolucionesReclamosRetiros(Entidad proveedor, List<ItemDevolucionesGridRow> rows) {
		// Builds a single totals entry for the proveedor. Every row adds its quantity and total,
		// rows with nonzero claimed units add them at the unit amount, and rows with nonzero
		// resolved units add them with the resolved amount. A row with 5 units claimed and none
		// resolved counts in the total and claimed figures only. The result is a one-element list.
		TotalesCompras resumenCompras = new TotalesCompras();
		resumenCompras.setProveedor(proveedor);
		resumenCompras.resetRP();
		
		for(ItemDevolucionesGridRow row: rows) { 	
			resumenCompras.addTotal(row.getCantidad(), row.getImporteTotal());
			if (BigDecimalUtils.nonZero( row.getUnidadesReclamadas() ))
				resumenCompras.addReclamo(row.getUnidadesReclamadas(), row.getImportePorUnidad());
			if ( BigDecimalUtils.nonZero(row.getUnidadesResueltas()) )
				resumenCompras.addResuelta(row.getUnidadesResueltas(), row.getImporteResuelto());
		}
		List<TotalesCompras> l = new ArrayList<TotalesCompras>();
		l.add(resumenCompras);
		return l;
	}

	/**
	 * Adds nothing, because item-grid selection on this screen is handled by the listener that
	 * runOperation registers through the controller.
	 */
	@Override
	protected void addListenersGrillaItemsValorCompras(
			GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid) {
	}

	
	public void buscarComprobantesDigitales() {
		// Looks up pending digital invoices for the first checked pedido. It returns early in
		// consultation mode, with nothing checked, or when the entity has neither an entity code
		// nor a user configured. The date range typed in the dialog is stored on the node data.
		// isUsaApiPr picks FacturasPendientesWsClient when true and
		// FacturasPendientesWsClientApiRest when false, and only the latter branch checks for an
		// empty answer. The invoices are then unwrapped from their response objects.
		if (modoConsulta())
			return;
		
		List<Pedido> pedidos = getPedidosSeleccionados();
		if (pedidos.size() < 1) {
			NotifierDialog.notify("@@DigitalInvoiceSearch", "@@YouMustSelectAtLeast1OrderToReceive",
					NotificationType.INFO);
			return;
		}
		Pedido pedidoSeleccionado = pedidos.get(0);
		getNodoPorEntidadManager().initialize(pedidoSeleccionado, pedidoSeleccionado.getEntidadHeavy());

		FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital(pedidoSeleccionado);

		if (fdDatosNodo == null || (StringUtils.isBlank(fdDatosNodo.getCodigoEntidad())
				&& StringUtils.isBlank(fdDatosNodo.getUsuario()))) {
			NotifierDialog.notify("@@DigitalInvoiceSearch", "@@TheDigitalInvoiceValueEntityIsNotConfigured",
					NotificationType.WARN);
			return;
		}

		ILocalSession localSession = getLocalSession();

		ComprobanteFDDatesFromToDialog dialogFechas = new ComprobanteFDDatesFromToDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		if (Dialog.CANCEL == dialogFechas.open())
			return;

		String fechaDesdeS = dialogFechas.getFechaDesde();
		String fechaHastaS = dialogFechas.getFechaHasta();

		fdDatosNodo.setFechaDesde(fechaDesdeS);
		fdDatosNodo.setFechaHasta(fechaHastaS);

		List<AdesfaInvoiceDTO> listAdesfaInvoiceResponse = null;
		if (fdDatosNodo.isUsaApiPr()) {
			FacturasPendientesWsClient facPend = new FacturasPendientesWsClient(localSession);
			listAdesfaInvoiceResponse = facPend.obtenerFacturasPendientes(fdDatosNodo);
		}else {
			FacturasPendientesWsClientApiRest facPend = new FacturasPendientesWsClientApiRest(localSession);
			listAdesfaInvoiceResponse = facPend.obtenerFacturasPendientes(fdDatosNodo);
			if (CollectionUtils.isEmpty(listAdesfaInvoiceResponse)) {
				NotifierDialog.notify("@@DigitalInvoiceSearch", "Sin datos para la consulta solicitada.",
						NotificationType.WARN);
				return;
			}
		}
		
		
		List<InvoiceDTO> listInvoiceResponse = listAdesfaInvoiceResponse.stream().map(ai -> ai.getInvoice())
				.collect(Collectors.toList());

		transformFacturas(fdDatosNodo, listInvoiceResponse);
	}

	private void transformFacturas(FacturaDigitalDatosNodo fdDatosNodo, List<InvoiceDTO> listInvoiceResponse) {
	}

	public void cargarComprobanteDigital() {
		// Resolves credit-note requests with a digital receipt. Validation admits only INGRESADO
		// credit-note requests of one proveedor, so the type test below always chooses the
		// credit-note and transfer-return operations. The helper builds receipt operations from
		// the digital invoices found on the item rows, and the differences against the resolved
		// units are shown. The first operation then gets the original and new claims attached and
		// is saved, followed by the grid rebuild and runOperation.
		if (modoConsulta())
			return;

		IDevolucionesYReclamosManager recManager = getController().getDevolucionesManager();
		List<Valor> reclamos = getValoresSeleccionados();

		if (!validaResolverConNotaCreditoRequest(reclamos)) {
			return;
		}
		
		List<Pedido> pedidosSeleccionados = getPedidosSeleccionados();
		if (CollectionUtils.isEmpty(pedidosSeleccionados)) {
			return;
		}

		EntidadThin proveedor = reclamos.get(0).getEntidad();

		// Se resuelve por factura/transferencia o por nota de crédito/devolución de transferencia según el tipo de los reclamos
		TipoOperacion tipoOpRes1 = null;
		TipoOperacion tipoOpRes2 = null;
		Map<Long, TipoOperacion> tipoValorTipoOp = new HashMap<Long, TipoOperacion>();
		boolean resXFacturaOTransf = esPosibleResolverPorComprobanteNotaDevolucionYFactura(reclamos);
		if (resXFacturaOTransf) {
			tipoOpRes1 = getOperacionManager().getTipoOperacionManager()
					.findById(TipoOperacion.ID_RESOLVER_POR_FACTURA_DE_COMPRA);
			tipoValorTipoOp.put(TipoValor.ID_FACTURA_DE_COMPRA_POS, tipoOpRes1);
			tipoOpRes2 = getOperacionManager().getTipoOperacionManager()
					.findById(TipoOperacion.ID_RESOLVER_POR_TRANSFERENCIA_DE_SUCURSAL);
			tipoValorTipoOp.put(TipoValor.ID_TRANSFERENCIA_DE_SUCURSAL_POS, tipoOpRes2);
		} else {
			tipoOpRes1 = getOperacionManager().getTipoOperacionManager()
					.findById(TipoOperacion.ID_RESOLVER_POR_NOTA_DE_CREDITO);
			tipoValorTipoOp.put(TipoValor.ID_NOTA_DE_CREDITO_DE_PROVEEDOR_POS, tipoOpRes1);
			tipoOpRes2 = getOperacionManager().getTipoOperacionManager()
					.findById(TipoOperacion.ID_RESOLVER_POR_DEVOLUCION_DE_TRANSFERENCIA);
			tipoValorTipoOp.put(TipoValor.ID_DEVOLUCION_DE_TRANSFERENCIA_DE_SUCURSAL_POS, tipoOpRes2);
		}

		List<ItemDevolucionesGridRow> itemsDevGridRow = getController().getItemsValorComprasView().getItemDevolucionesGrid()
				.getGridRows();

		Valor reclamo = reclamos.get(0);
		// The claim is cast to Pedido, so a checked valor that is not a Pedido throws here.
		Pedido reclamoSeleccionado = (Pedido) reclamo;
		FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital(reclamoSeleccionado);

		// Without node data for the entity there is nothing to query, so a warning ends the
		// method.
		if (fdDatosNodo == null) {
			NotifierDialog.notify("@@DigitalInvoice", "@@TheDigitalInvoiceValueEntityIsNotConfigured",
					NotificationType.WARN);
			return;
		}

		// The node data carries the credit-note resolution type to the helper.
		fdDatosNodo.setIdTipoOperacion(tipoOpRes1.getId());

		// Refilled from the current item rows just before the helper reads the map.
		refreshFacturasDigitales(itemsDevGridRow);

		NodoPorEntidad nxe = fdDatosNodo.getNodoxEntidad();
		IWebServicesProveedores proveedorWS = getController().getProveedorWS(nxe.getTipoFormato());	
		List<Factura> facturasLista = new ArrayList<>(facturasDigitales.values());
		FacturaDigitalHelper fdh = null;
		try {
			fdh = new FacturaDigitalHelper(getCoreManager(), pedidosSeleccionados, facturasLista, getController(), getDrogueriaDelSudWSManager(), getDrogueriaBrinovikWSManager(),proveedorWS );
		} catch (Exception e) {
			logger.error("Error al crear FacturaDigitalHelper", e);
			OptionDialog.openError(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_reclamo.error"));
			return;
		}
		List<Operacion> operacionesFacturaDigital = fdh.getValoresFD(getLocalSession(), fdDatosNodo, null);
		
		if ( CollectionUtils.isEmpty(operacionesFacturaDigital) ) {
			return;
		}
		
		// This call also refills rowsDiferencias, which the next call reads, so the two calls must
		// stay in this order.
		boolean permiteCerrarOperacion = mostrarDiferencias(itemsDevGridRow, operacionesFacturaDigital);
	
		boolean continuar = preguntarAlUsuarioSiContinuarSiHayDiferencias(rowsDiferencias, 
				new StringBuilder(" el ").append(MessagesManager.tra("@@DigitalReceipt")).toString(),
				"@@TheEntranceOfTheItemsOfTheDigitalReceiptWasCancelled",
				"el comprobante", permiteCerrarOperacion);
		
		if (!continuar){ return; } 

		// Reached only when the user chose to continue although a difference blocks closing.
		if (!permiteCerrarOperacion) {
			// no se puede cerrar la operación.
	  	  	OptionDialog.openError(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.informar_reclamo"), "No se permite guardar esta operación.");
	  	  	return;
		}
		
		// Only the first operation returned is saved, even when the helper builds several.
		Operacion opeFacDig = operacionesFacturaDigital.get(0);
		Valor comprobante = opeFacDig.getComprobante();
		comprobante.getItemsValor();

		// Se crean nuevos reclamos con las unidades no resueltas, si corresponde
		List<Valor> nuevosReclamos = new ArrayList<Valor>();
		// Unresolved units spill into new claims the same way as in the other resolution paths.
		for (ItemDevolucionesGridRow itemReclamoRow : itemsDevGridRow) {
			ItemValor itemReclamo = itemReclamoRow.getItemValor();
			if (itemReclamo.getCantidad().compareTo(itemReclamoRow.getUnidadesResueltas()) > 0) {
				BigDecimal uDif = itemReclamo.getCantidad().subtract(itemReclamoRow.getUnidadesResueltas());
				BigDecimal impDif = itemReclamo.getPrecioUnitario().multiply(uDif);

				Valor v = recManager.crearNuevoReclamoManual(proveedor, itemReclamo.getProducto(),
						itemReclamo.getValor().getSubTipoValor(), itemReclamo.getValor().getDiferido(), null,
						itemReclamo.getValor().getFechaEmision(), uDif, itemReclamo.getPrecioUnitario(), impDif,
						itemReclamo.getValor().getObservaciones());
				nuevosReclamos.add(v);
			}
		}

		for (Valor valor : reclamos)
			getOperacionManager().addOperacionValor(opeFacDig, valor);
		for (Valor valor : nuevosReclamos)
			getOperacionManager().addOperacionValor(opeFacDig, valor);

		// Se guarda la operación
		try {
			getOperacionManager().save(opeFacDig);

			setRptPorRemito(null);
			seleccionReporteConTipoGrupo();
			
		} catch (Exception e) {
			logger.error("Error al resolver por comprobante. Tipo Operacion=" + tipoOpRes1, e);
			OptionDialog.openError(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_reclamo.error"));
		}

		// Se actualizan los reclamos y se refresca la pantalla
		setRows(getRowList(getValores()));
		getItemsValorComprasView().clearActiveGrid();
		getPedidoView().getDevolucionesGridBuilder().refresh();
		getPedidoView().getDevolucionesGridBuilder().forceFocus();
		// se vuelven a registrar los listeners de las grillas
		runOperation();

	}
	
	
	private boolean mostrarDiferencias( List<ItemDevolucionesGridRow> itemRows, List<Operacion> operacionesFacturaDigital ) {
		
		// Compares the resolved units with the digital receipt and records each difference in
		// rowsDiferencias, which is cleared first. Resolved units are summed per product in row
		// order. A receipt item uses its product's sum once and then marks it -1, so a later
		// receipt line for the same product is skipped without a row. A receipt product with no
		// claim, or with only zero resolved units, blocks with "sin reclamar". Every other receipt
		// item also gets a row, with an empty message when it fits.
		Map<Producto, BigDecimal> mapID = new LinkedHashMap<>();
		
		try {	
			for (ItemDevolucionesGridRow idgr : itemRows) {
				Producto producto = idgr.getProducto();
				if (mapID.containsKey(producto)) {
					BigDecimal cantidad = mapID.get(producto);
					mapID.put(producto, cantidad.add(idgr.getUnidadesResueltas()));
				} else {
					mapID.put(producto, idgr.getUnidadesResueltas());
				}	
			}
		} catch (Exception e) {
			logger.error("Error al guardar operación de resolución de reclamos", e);
		}
		
		boolean permiteCerrarOperacion = true;
		rowsDiferencias.clear();
		for (Operacion operacion : operacionesFacturaDigital) {	
			for (OperacionValor operacionValor : operacion.getOperacionesValor()){				
				Valor valor =  operacionValor .getValor();
				for ( ItemValor itemValor : valor.getItemsValor() ) {
					BigDecimal cantidadPedida = BigDecimal.ZERO;
					if ( mapID.containsKey(itemValor.getProducto()) ) {
						cantidadPedida = mapID.get(itemValor.getProducto());		
						if(BigDecimalUtils.negative(cantidadPedida) ) {
							//la cantidad ya fue mapeada 
							continue;
						}
						mapID.put(itemValor.getProducto(), BigDecimal.ONE.negate()); //mapeo a -1 que significa "no usar"												
					}
					String mensaje = StringUtils.EMPTY;					
					if ( BigDecimalUtils.zero(cantidadPedida) ) {
						mensaje = "Producto en Comprobante Digital sin reclamar";
						permiteCerrarOperacion = false;
					} 					
					// When the receipt quantity exceeds the claimed units, this message replaces
					// the empty one. For example, 3 claimed against 5 on the receipt is blocked,
					// while 5 claimed against 3 is not.
					if (BigDecimalUtils.nonZero(cantidadPedida) && BigDecimalUtils.biggerThan(itemValor.getCantidad(), cantidadPedida)) {
						mensaje = "Cantidad Facturada supera cantidad reclamada";
						permiteCerrarOperacion = false;						
					}
					agregarDif(itemValor, cantidadPedida, itemValor.getCantidadFacturadaORemitida(), itemValor.getCantidad(), mensaje);
				}				
			}
		}
		
		// Entries still positive were never reached by a receipt item, so they block closing.
		// Entries marked -1 were used, and zero entries are skipped.
		for (Map.Entry<Producto, BigDecimal> entry : mapID.entrySet()) {			
			BigDecimal cantidad = entry.getValue();
			if ( BigDecimalUtils.positive(cantidad) ) {				
				Producto producto = entry.getKey();
				ItemValor itemValor = new ItemValor();
				itemValor.setProducto(producto);
				itemValor.setCantidad(cantidad);
				agregarDif(itemValor,  cantidad, null,  BigDecimal.ZERO, "Cantidad reclamada sin Comprobante Digital");
				permiteCerrarOperacion = false;
			}			
		}
		
		return permiteCerrarOperacion;
	}
	
	
	private boolean preguntarAlUsuarioSiContinuarSiHayDiferencias( List<DiferenciasPedidoFDGridRow> rowsDiferencias, String title, String message, String origenCarga, boolean permiteCerrarOperacion) {
		// With no differences it returns true without a dialog. Otherwise the dialog is told
		// whether continuing is allowed. A cancel shows the given notice and returns false; any
		// other answer returns true, leaving the caller to refuse when the operation cannot be
		// closed.
		if (rowsDiferencias.size() > 0) {
			DiferenciasPedidoFDDialog dpfd = new DiferenciasPedidoFDDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), rowsDiferencias, title ,origenCarga);
			dpfd.setPuedeContinuar(permiteCerrarOperacion);
			
			int respuesta = dpfd.show();
			if(respuesta == IDialogConstants.CANCEL_ID) {	
				// el usuario canceló al ver las diferencias
				NotifierDialog.notify(title, message, NotificationType.INFO);
				return false;
			}
		}
		return true;
	
	}
	
	private void agregarDif(ItemValor itemFactura, BigDecimal cantPed, BigDecimal cantYaFact, BigDecimal cantFD, String mensaje) {
		// Adds a row with the product name, the claimed quantity, the quantity already invoiced or
		// remitted, the receipt quantity and the message. The first argument must carry a product.
		DiferenciasPedidoFDGridRow dif = new DiferenciasPedidoFDGridRow(itemFactura.getProducto().getNombre(), cantPed, cantYaFact, cantFD, mensaje);
		rowsDiferencias.add(dif);
	}

	protected boolean validaResolverConNotaCreditoRequest(List<Valor> reclamos) {
		// Checks, in order, that something is checked, that there is one proveedor, that there are
		// only credit-note requests, and that all are INGRESADO. Each failure warns and returns
		// false. Success shows an informative notice before returning true.
		if (reclamos == null || reclamos.size() == 0){
			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.solicitud_nc"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.nada"));
			return false;
		}

		// Todos de un mismo proveedor
		EntidadThin proveedor = reclamos.get(0).getEntidad();
		for (Valor v : reclamos)
			if (!v.getEntidad().getId().equals(proveedor.getId())) {
				OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.solicitud_nc"),
						MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.varios_prov"));
				return false;
			}

		// Sólo están permitido resolver por solicitud nc
		for (Valor v : reclamos) {
			if (v.getTipoValor().getId().equals(TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO))
				continue;

			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.solicitud_nc"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_comprobante.bad_credit_note"));
			return false;
		}

		// Todos deben estar en estado INGRESADO
		boolean continuar = true;
		for (Valor v : reclamos) {
			if (!v.isEstadoINGRESADO()) {
				continuar = false;
				break;
			}
		}
		if (!continuar) {
			OptionDialog.openWarning(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.solicitud_nc"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.resolver_unidades.bad_status"));
			return false;
		} else {
			NotifierDialog.notify(MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.solicitud_nc"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.solicitud_nc.res_uni"),
					NotificationType.INFO);
		}

		return true;
	
	}
	
	private void refreshFacturasDigitales(List<ItemDevolucionesGridRow> itemRows) {
		// Collects the invoice of every item whose order line is invoiced but not received,
		// deduplicated by invoice id. Rows without an item or without an order line are skipped.
		// Both the valor manager and the item manager are asked to initialize the order line
		// before it is read.
		facturasDigitales.clear();
		for (ItemDevolucionesGridRow igr : itemRows) {
			if (igr.getItemValor() == null) {
				continue;
			} else {
				ItemValor iv = igr.getItemValor();
				getCoreManager().getValorManager().initialize(iv, iv.getItemValorPedido());
				getCoreManager().getValorManager().getItemValorManager().initialize(iv, iv.getItemValorPedido());
				if (iv.getItemValorPedido() == null) {
					continue;
				} else {
					ItemValorPedido itemValorPedido = iv.getItemValorPedido();
					if ((itemValorPedido != null && (itemValorPedido != null && (!itemValorPedido.isRecibido() && itemValorPedido.isFacturado())))) {
						Factura factura = itemValorPedido.getFactura();
						if (factura != null && facturasDigitales.get(factura.getId()) == null) {
							facturasDigitales.put(factura.getId(), factura);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Adds nothing, because the items on this screen come only from the checked valores.
	 */
	@Override
	public synchronized void addNewItemCompras() {
	}
	
	public void separarReclamoCtrlV() {
	    // Splits the selected claim in two, using the first item row of that claim, which needs at
	    // least 2 units. After the dialog, the rest is the total minus the separated units, and
	    // each part is priced at the unit price. For example, 10 units at 2.00 split by 4 gives
	    // 8.00 and 6 × 2.00 = 12.00; with no unit price, both amounts are zero. The original is
	    // ignored first, and only if that succeeds are two claims inserted with its entity,
	    // product, subtype, informed flag, external code, issue date and notes.
	    DevolucionesBaseGridRow selectedRow = getPedidoView().getDevolucionesGridBuilder().getSelectedRow();
	    if (selectedRow == null) {
	        OptionDialog.openWarning(
	                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
	                MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.nuevo_reclamo.short"),
	                "No hay ningún reclamo seleccionado para dividir.");
	        return;
	    }

	    Valor reclamo = selectedRow.getValor();
	    ItemDevolucionesGridRow itemRow = null;
	    for (ItemDevolucionesGridRow r : getItemsValorComprasView().getItemDevolucionesGrid().getRows()) {
	        if (r.getItemValor().getValor().getId().equals(reclamo.getId())) {
	            itemRow = r;
	            break;
	        }
	    }

	    if (itemRow == null) {
	        OptionDialog.openWarning(
	                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
	                MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.nuevo_reclamo.short"),
	                "El reclamo seleccionado no tiene ítems.");
	        return;
	    }

	    BigDecimal cantidadTotal = itemRow.getItemValor().getCantidad();
	    BigDecimal importePorUnidad = itemRow.getItemValor().getPrecioUnitario();

	    if (cantidadTotal == null || cantidadTotal.compareTo(BigDecimal.valueOf(2)) < 0) {
	        OptionDialog.openWarning(
	                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
	                MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo.nuevo_reclamo.short"),
	                "La cantidad del reclamo debe ser mayor o igual a 2 para poder dividirlo.");
	        return;
	    }

	    SepararReclamoDialog dialog = new SepararReclamoDialog(
	            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
	            reclamo, cantidadTotal, importePorUnidad);

	    if (dialog.open() == Dialog.OK) {
	        BigDecimal cantSep = dialog.getCantidadSeparada();
	        BigDecimal cantRest = cantidadTotal.subtract(cantSep);

	        BigDecimal impSep = importePorUnidad != null ? cantSep.multiply(importePorUnidad) : BigDecimal.ZERO;
	        BigDecimal impRest = importePorUnidad != null ? cantRest.multiply(importePorUnidad) : BigDecimal.ZERO;

	        SubTipoValor stv = reclamo.getSubTipoValor();
	        if (reclamo.getTipoValor() == null || reclamo.getTipoValor().getId() == null
	         || stv == null || stv.getTipoValor() == null || stv.getTipoValor().getId() == null) {
	            NotifierDialog.notify(
	                    MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo"),
	                    "Imposible dividir el reclamo seleccionado",
	                    NotificationType.ERROR);
	            return;
	        }

	        boolean informado = reclamo.getDiferido() != null && reclamo.getDiferido();
	        String codigoExterno = reclamo.getCodigoExterno();
	        Calendar fechaEmision = reclamo.getFechaEmision();
	        String observaciones = reclamo.getObservaciones();
	        EntidadThin entidad = reclamo.getEntidad();
	        Producto producto = itemRow.getItemValor().getProducto();
	        // Devoluciones are inserted as pending, so both parts get the "solicitud de
	        // devolución" operation. Other types get their "ingresar" operation.
	        Boolean pendiente = stv.getTipoValor().getId().equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR);

	        // Ignorar el reclamo original antes de insertar los nuevos
	        if (!ignorarReclamo(reclamo)) {
	            NotifierDialog.notify(
	                    MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.reclamos.titulo"),
	                    "Imposible ignorar el reclamo seleccionado",
	                    NotificationType.ERROR);
	            return;
	        }

	        // Each insert saves its own operation and adds its own row and notice. A failure in
	        // either one happens after the original has already been ignored.
	        insertNuevoReclamo(entidad, producto, stv, informado, codigoExterno, fechaEmision, cantSep, importePorUnidad, impSep, observaciones, pendiente);
	        insertNuevoReclamo(entidad, producto, stv, informado, codigoExterno, fechaEmision, cantRest, importePorUnidad, impRest, observaciones, pendiente);
	    }
	}


	private boolean ignorarReclamo(Valor reclamo) {
	    // Uses the same type-to-operation mapping as eliminarReclamo, but without confirmation or
	    // notices, and returns false for an unmapped type or a failed save. On success it removes
	    // the grid's selected row, which here is the claim being split, along with the last item
	    // row that belongs to it.
	    Long tipoOpId = null;
	    if (reclamo.getTipoValor().getId().equals(TipoValor.ID_RECLAMO_A_PROVEEDOR)) {
	        tipoOpId = TipoOperacion.ID_IGNORAR_RECLAMO_A_PROVEEDOR;
	    } else if (reclamo.getTipoValor().getId().equals(TipoValor.ID_DEVOLUCION_A_PROVEEDOR)) {
	        tipoOpId = TipoOperacion.ID_IGNORAR_DEVOLUCION_A_PROVEEDOR;
	    } else if (reclamo.getTipoValor().getId().equals(TipoValor.ID_RETIRO_DE_PROVEEDOR)) {
	        tipoOpId = TipoOperacion.ID_IGNORAR_RETIRO_DE_PROVEEDOR;
	    } else if (reclamo.getTipoValor().getId().equals(TipoValor.ID_SOLICITUD_FACTURA_DE_COMPRA)) {
	        tipoOpId = TipoOperacion.ID_IGNORAR_SOLICITUD_FACTURA_DE_COMPRA;
	    } else if (reclamo.getTipoValor().getId().equals(TipoValor.ID_SOLICITUD_NOTA_DE_CREDITO)) {
	        tipoOpId = TipoOperacion.ID_IGNORAR_SOLICITUD_NOTA_DE_CREDITO;
	    }

	    if (tipoOpId == null) return false;

	    TipoOperacion tipoOp = getOperacionManager().getTipoOperacionManager().findById(tipoOpId);
	    try {
	        Operacion opIgnorar = getOperacionManager().obtenerOperacion(tipoOp, reclamo, true);
	        getOperacionManager().save(opIgnorar);

	        getPedidoView().getDevolucionesGridBuilder().removeSelectedRow();
	        ItemDevolucionesGridRow itemToRemove = null;
	        for (ItemDevolucionesGridRow r : getItemsValorComprasView().getItemDevolucionesGrid().getRows()) {
	            if (r.getItemValor().getValor().getId().equals(reclamo.getId())) {
	                itemToRemove = r;
	            }
	        }
	        if (itemToRemove != null) {
	            getItemsValorComprasView().getItemDevolucionesGrid().removeRow(itemToRemove);
	        }
	        return true;
	    } catch (Exception e) {
	        logger.error("Error al ignorar reclamo " + reclamo.getId() + " durante separación", e);
	        return false;
	    }
	}
	
}
