package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.facturadigital.FacturaDigitalHelper;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.RecepcionPedidoGridRow;
import com.brinovik.ftpos.plugin.compras.views.DiferenciasPedidoFDDialog;
import com.brinovik.ftpos.plugin.compras.views.ReporteRecepcionPedidoDialog;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.PlatformUI;

/**
 * Recepcion del Pedido
 * 
 */
public final class RecepcionPedidoHelper extends AbstractComprasHelper 
{
	private Pedido pedidoPendienteSeleccionado;
	
	private final IUnidadTrazableManager unidadTrazableManager;
	
	private TipoOperacion tipoOpRecibir = null;
	
	/**
	 * Keyed by invoice id; holds the pending invoiced, not-yet-received invoices of the selected
	 * pedidos.
	 */
	Map<Long, Factura> facturasDigitales = new HashMap<Long, Factura>();

	/**
	 * Encargo and vale quantities and flags, keyed by product id and rebuilt by obtenerEncargos
	 * and obtenerVales.
	 */
	Map<Long, BigDecimal> mapEncargoCant = new HashMap<Long, BigDecimal>();
	Map<Long, Boolean> mapEncargoFlag = new HashMap<Long, Boolean>();
	Map<Long, BigDecimal> mapValeCant = new HashMap<Long, BigDecimal>();
	Map<Long, Boolean> mapValeFlag = new HashMap<Long, Boolean>();

	/**
	 * Null until first loaded, then reused across calls.
	 */
	private List<ItemValor> itemsVales = null;
	private List<ItemValor> itemsEncargos = null;

	public void cargarFacturaDigital()
	{
		    	if (modoConsulta())
	    		return;
		    	
				if (CollectionUtils.isEmpty(getPedidosSeleccionados() ))
				{
					NotifierDialog.notify("@@DigitalInvoice", "@@YouMustSelectAtLeast1OrderToReceive", NotificationType.INFO );
					return;
				}

				// Only the first selected pedido is used to resolve the entity node. initialize
				// must run before the digital invoice service is looked up.
				pedidoPendienteSeleccionado = getPedidosSeleccionados().get( 0 );
				getNodoPorEntidadManager().initialize( pedidoPendienteSeleccionado, pedidoPendienteSeleccionado.getEntidadHeavy() );
		
				FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital( pedidoPendienteSeleccionado );

				if( fdDatosNodo == null )      
				{
					NotifierDialog.notify("@@DigitalInvoice", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.WARN );
					return;
				}

				refreshFacturasDigitales();
				
				NodoPorEntidad nxe = fdDatosNodo.getNodoxEntidad();
				IWebServicesProveedores proveedorWS = getController().getProveedorWS( nxe.getTipoFormato());				

				final List<Factura> facturasLista = new ArrayList<Factura>( facturasDigitales.values() );

				final FacturaDigitalHelper fdh = new FacturaDigitalHelper(getCoreManager(), getPedidosSeleccionados(), facturasLista, getController(), getDrogueriaDelSudWSManager(), getDrogueriaBrinovikWSManager(), proveedorWS);

				List<Operacion> operacionesFacturaDigital = fdh.getValoresFD(getLocalSession(), fdDatosNodo, null);
				
				grabarFacturaDigital(operacionesFacturaDigital, fdh);
	}

	/**
	 * The operations and node come from the caller, so no node lookup is made here. Returns true
	 * only when the invoices were saved and the grids reloaded.
	 */
	public boolean cargarFacturaDigitalApi(List<Operacion> operacionesFD, FacturaDigitalDatosNodo fdDatosNodo)
	{
		  	if (modoConsulta())
	    		return false;
		  	
            if (CollectionUtils.isEmpty(getPedidosSeleccionados() ))
            {
                    NotifierDialog.notify("@@DigitalInvoice", "@@YouMustSelectAtLeast1OrderToReceive", NotificationType.INFO );
                    return false;
            }

            pedidoPendienteSeleccionado = getPedidosSeleccionados().get( 0 );

            refreshFacturasDigitales();

            NodoPorEntidad nxeFarmacia = fdDatosNodo.getNodoxEntidad();
            IWebServicesProveedores proveedorWS = getController().getProveedorWS( nxeFarmacia.getTipoFormato());              

            final List<Factura> facturasLista = new ArrayList<Factura>( facturasDigitales.values() );

            final FacturaDigitalHelper fdh = new FacturaDigitalHelper(getCoreManager(), getPedidosSeleccionados(), facturasLista, getController(), getDrogueriaDelSudWSManager(), getDrogueriaBrinovikWSManager(), proveedorWS);

            List<Operacion> operacionesFacturaDigital = fdh.getValoresFD(getLocalSession(), fdDatosNodo, operacionesFD);
            
            return grabarFacturaDigital(operacionesFacturaDigital, fdh);
            
	}
	
	private boolean grabarFacturaDigital(final List<Operacion> operacionesFacturaDigital, final FacturaDigitalHelper fdh)
	{
	
			if( CollectionUtils.isEmpty( operacionesFacturaDigital ))
			{
				logger.debug("No se encontraron operaciones de factura digital" );
				return false;
			}
			else
			{
				logger.debug("Cantidad operaciones FD: " + operacionesFacturaDigital.size() );
			}
			
			// The first call, with false, runs before getRowsDiferencias is read, so the
			// differences dialog reflects it. The call with true runs only after the user accepts
			// those differences.
			fdh.actualizarPedidos(operacionesFacturaDigital, false);
			
			final List<DiferenciasPedidoFDGridRow> rowsDiferencias = fdh.getRowsDiferencias();
			boolean continuar = preguntarAlUsuarioSiContinuarSiHayDiferencias(
			        rowsDiferencias, " la " + MessagesManager.tra("@@DigitalInvoice"), "@@TheEntranceOfTheItemsOfTheDigitalInvoiceWasCancelled",  "el archivo");

			if( !continuar )
				return false;

			fdh.actualizarPedidos(operacionesFacturaDigital, true);

			try
			{
				eliminarConceptosVaciosEnFacturasDigitales(operacionesFacturaDigital );

				final List<Operacion> operacionesNuevas = new ArrayList<Operacion>();
				final List<Valor> valoresFreshExistentes = new java.util.ArrayList<Valor>();
	 			final List<Valor> valoresFreshConItemsNuevos = new java.util.ArrayList<Valor>();
				// LinkedHashMap keeps pedidos in first-seen order, so they are saved in the order
				// their items appeared.
				final Map<Pedido, List<ItemPedido>> itemsPorPedido = new LinkedHashMap<Pedido, List<ItemPedido>>();

				for( Operacion opFD : operacionesFacturaDigital)
				{
       				final Valor valor = opFD.getOperacionValorComprobante().getValor();
					
					// A null or zero id marks a new invoice, whose operation is saved whole.
					// Non-reusable transmission types must not stay flagged as repuesto.
					if( opFD.getId() == null || opFD.getId() == 0 ) //es una factura nueva y su operacion debe persistir
					{
						if( valor.isTipoTransmisionNoReutilizable() )
							valor.setRepuesto( false );

						operacionesNuevas.add( opFD );
					}
					else //es una factura existente
					{
						final Valor valorFresh = (Valor) getCoreManager().getValorManager().findById( valor.getId() );

						if( valorFresh != null && valorFresh instanceof Factura)
						{
							final Factura facturaFresh = (Factura) valorFresh;
 	        				boolean debeGuardarPorRepuesto = false;
      						
							// An existing non-reusable invoice still flagged as repuesto is
							// cleared here, which alone is enough to require a save.
							if( facturaFresh.isTipoTransmisionNoReutilizable() && (Boolean.TRUE.equals(facturaFresh.getRepuesto())) )
	    					{
      							debeGuardarPorRepuesto = true;
      							facturaFresh.setRepuesto( false );
		    				}
							
  							final Collection<ItemValor> itemsSinteticos = fdh.getItemsSinteticosGenerados(opFD);
  							final boolean debeGuardarItemsValor = !itemsSinteticos.isEmpty();
  							//se le asigna a la factura los items valores sinteticos
  							reparentarItemsValor(facturaFresh, itemsSinteticos);
  							
  							// Each existing invoice lands in at most one list. Invoices with new
  							// synthetic items are saved with the extra flags; invoices whose only
  							// change is the cleared repuesto get a plain save.
  							if( debeGuardarItemsValor )
  								valoresFreshConItemsNuevos.add( facturaFresh );
   							else if( debeGuardarPorRepuesto )
		  					    valoresFreshExistentes.add( facturaFresh );
		  					
							if( opFD.getObjetosAdicionales() != null)
							{
								for( Object obj : opFD.getObjetosAdicionales())
								{
									if( !(obj instanceof ItemPedido))
										continue;

									final ItemPedido ip = (ItemPedido) obj;
									final ItemValorPedido ivp = ip.getItemValorPedido();

									// Points the item's invoice at the instance just reloaded and
									// saved above, matched by id, so the pedido save below refers
									// to that same object.
									if( ivp != null && ivp.getFactura() != null && ivp.getFactura().getId().equals(facturaFresh.getId()))
										ivp.setFactura( facturaFresh );

									List<ItemPedido> itemsDelPedido = itemsPorPedido.get( ip.getPedido());
									
									if( itemsDelPedido == null )
									{
										itemsDelPedido = new ArrayList<ItemPedido>();
										itemsPorPedido.put( ip.getPedido(), itemsDelPedido);								
									}
																		
     	 							itemsDelPedido.add( ip );
								}
							}
						}
				  }  //fin else
				}

				logger.debug("Grabando Operaciones Factura Digital" );
				
				// Save order is new operations, then existing invoices, then the pedidos whose
				// items refer to those invoices.
				if( !operacionesNuevas.isEmpty() )
				    getOperacionManager().save( operacionesNuevas, true, false, true );

				if( !valoresFreshExistentes.isEmpty() )
					getController().save( valoresFreshExistentes );

				if( !valoresFreshConItemsNuevos.isEmpty() )
					getController().save( valoresFreshConItemsNuevos, true, false );

			
				for(Map.Entry<Pedido, List<ItemPedido>> entry : itemsPorPedido.entrySet() )
				{
					entry.getKey().addObjetosAdicionales( entry.getValue() );
					
					getController().save( entry.getKey(), false, false );
				}

		}
		catch( ValidationException e )
		{
			// Any failure notifies the user, logs, and returns false without touching the invoice
			// cache or the grids.
			NotifierDialog.notify(MessagesManager.tra("@@DigitalInvoice"), "Error al grabar las Facturas Digitales o los ItemsPedidos", NotificationType.ERROR );
			logger.error("Error de validación al grabar las Facturas Digitales o los ItemsPedidos", e );
			return false;
		}
		catch( ClassCastException e )
		{
		    NotifierDialog.notify(MessagesManager.tra("@@DigitalInvoice"), "Error de casteo al grabar las Facturas Digitales o los ItemsPedidos", NotificationType.ERROR );
		    logger.error("Error de casteo al grabar las Facturas Digitales o los ItemsPedidos", e );
		    return false;
		}
	    catch( Exception e )
		{
			NotifierDialog.notify(MessagesManager.tra("@@DigitalInvoice"), "Error al grabar las Facturas Digitales o los ItemsPedidos", NotificationType.ERROR );
			logger.error("Error al grabar las Facturas Digitales o los ItemsPedidos", e );
			return false;
		}
			
			
			// Reached only when every save succeeded; any exception returns false earlier. Only
			// the first invoice per id is kept in the cache.
			for( Operacion opFD : operacionesFacturaDigital)
			{
				final Factura f = (Factura) opFD.getComprobante();
				
				if( facturasDigitales.get( f.getId() ) == null )
					facturasDigitales.put( f.getId(), f );
			}
						
			// The grid is emptied and refilled from every selected pedido so it shows the saved
			// state.
			getItemsPedidosGridRows().removeAllRows();  

			for( Pedido pedido : getPedidosSeleccionados() )
			{
				cargarItemsARecibir( pedido );
			}
			
			getItemsPedidosGridRows().refresh();

			getPedidoView().getRecepcionPedidoGridBuilder().refresh();
		
			return true;
			
	}
	
	private void eliminarConceptosVaciosEnFacturasDigitales(final List<Operacion> operacionesFacturaDigital )
	{
		for( Operacion opFD : operacionesFacturaDigital)
		{
			final Factura factura = (Factura) opFD.getComprobante();
	   		
	   		// Only invoices with a null id are cleaned; invoices that already have an id keep
	   		// their concepts.
	   		if( factura.getId() == null ) //solo para una nueva
	   			getValorManager().eliminarConceptosVacios( factura );
		}
	}
	
	/**
	 * Pregunta al usuario si desea continuar hay diferencias, retorna TRUE si el usuario desea continuar.
	 */
	private boolean preguntarAlUsuarioSiContinuarSiHayDiferencias(final List<DiferenciasPedidoFDGridRow> rowsDiferencias, String title, String message, String origenCarga)
	{
		// An empty or null list continues without a dialog; only Cancel in the dialog stops the
		// load.
		if( CollectionUtils.isNotEmpty(rowsDiferencias) )
		{
			final DiferenciasPedidoFDDialog dpfd = new DiferenciasPedidoFDDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), rowsDiferencias, title, origenCarga);

			final int respuesta = dpfd.show();

			if( respuesta == IDialogConstants.CANCEL_ID )
			{
				NotifierDialog.notify(title, message, NotificationType.INFO );
				return false;
			}
		}
		
		return true;
	}
	
	
	private void refreshFacturasDigitales()
	{
		// Cleared first so the map holds only invoices of the currently selected pedidos.
		facturasDigitales.clear();
		
		for( Pedido p : getPedidosSeleccionados() )
		{
			for( ItemPedido ip : p.getItemsPedido() )
			{
				final ItemValorPedido itemValorPedido = ip.getItemValorPedido();
			
				// Skips items with no ItemValorPedido, items already received and items not yet
				// invoiced. The first invoice seen per id is kept.
				if( itemValorPedido == null || !(itemValorPedido != null && !itemValorPedido.isRecibido() && itemValorPedido.isFacturado()))
					continue;

				final Factura factura = itemValorPedido.getFactura();
				
				if( factura != null && facturasDigitales.get( factura.getId() ) == null )
					facturasDigitales.put( factura.getId(), factura );
			}
		}
	}
	
	public void reemplazarUnidadesRecibidas()
	{
		if( CollectionUtils.isEmpty( getPedidosSeleccionados()))
		{
			NotifierDialog.notify( MessagesManager.tra( "@@com.brinovik.ftpos.plugin.compras.rp.titulo.reemplazar_u" ), MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.rp.reemplazar_u.nada"), NotificationType.INFO );
			return;
		}

		for(  ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows() )
		{
			final BigDecimal uRecibidas = row.getRecibidas();
			final BigDecimal uFacturadas = row.getUnidadesFacturadas();

			// Received units are set to the invoiced units. recibirItem is given the old and new
			// values, e.g. 3 received and 5 invoiced becomes 5.
			if( BigDecimalUtils.different(uRecibidas, uFacturadas) )
			{
				row.setRecibidas( uFacturadas );
				recibirItem(row, uRecibidas, uFacturadas, false);
			}
		}
	}

	private void obtenerEncargos() {

		mapEncargoCant.clear();
		mapEncargoFlag.clear();

		// The items are fetched once per helper and reused, but the maps are rebuilt on every
		// call. Quantities are summed per product id, e.g. two encargos of 2 and 3 units give 5.
		// The flag starts false on the first sighting.
		if (itemsEncargos == null) {
			logger.debug("Obtención de Encargos...");
			itemsEncargos = getRecPedManager().getItemsEncargos();
		}

		for (ItemValor p : itemsEncargos) {
			final Long idProducto = p.getProducto().getId();

			if (mapEncargoCant.containsKey(idProducto)) {
				mapEncargoCant.put(idProducto, mapEncargoCant.get(idProducto).add(p.getCantidad()));
			} else {
				mapEncargoCant.put(idProducto, p.getCantidad());
				mapEncargoFlag.put(idProducto, false);
			}
		}

	}

	private void obtenerVales() {

		mapValeCant.clear();
		mapValeFlag.clear();

		// Same caching and summing rule as obtenerEncargos, applied to vales.
		if (itemsVales == null) {
			logger.debug("Obtención de Vales...");
			itemsVales = getRecPedManager().getItemsVales();
		}

		for (ItemValor p : itemsVales) {
			final Long idProducto = p.getProducto().getId();

			if (mapValeCant.containsKey(idProducto)) {
				mapValeCant.put(idProducto, mapValeCant.get(idProducto).add(p.getCantidad()));
			} else {
				mapValeCant.put(idProducto, p.getCantidad());
				mapValeFlag.put(idProducto, false);
			}
		}

	}

	/**
	 * RECEPCION
	 */
	
	@Override
	protected String getTituloReporte()
	{
			return ReporteRecepcionPedidoDialog.RPT_TITULO;
	}
	
	@Override
	protected List<RecepcionPedidoGridRow> getGridsRows()
	{
	     	return getRecepcionPedidoGridRows();
	}

	private Valor ultimoRemitoEmitido = null;

	
	public void selectCell(final ItemPedidoRecibidoGridRow row, final String property)
	{
		  // Cell selection is ignored while the barcode reader is capturing input.
		  if( getItemsValorComprasView().codeBarReaderIsCapturing() )
			return;

		  getItemsPedidosGridRows().selectCell(row, property);
	}

	public Valor getUltimoRemitoEmitido()
	{
			return ultimoRemitoEmitido;
	}
	
	@Override
	public void impresionReporteSoloRecibidos()
	{
		
            final List<Pedido> pedidos = getPedidosSeleccionados();

            // The provider name is taken from the first pedido; at least one pedido must be
            // selected.
            final String proveedor = pedidos.get( 0 ).getEntidad().getNombre();

            List<ItemValor> items = new java.util.ArrayList<ItemValor>();
		    
            for( Pedido pedido : pedidos)
            {		
            	for( ItemPedido item : pedido.getItemsPedido() )
            	{
            		// Only items received against the last remito emitted are printed.
            		if( item.isRecibido() && (item.getItemValorPedido().getRemito().equals( getUltimoRemitoEmitido() )))
            		{
            			items.add( item );
            		}
            	}
            }
            	
            impresionReporteSoloRecibidos(items, proveedor);
	}
	
	
	@Override
	public void guardarCambios(boolean lastPedido)
	{
		    	// In consultation mode this returns silently, unlike the digital invoice loads,
		    	// which use modoConsulta.
		    	if (modoConsultaSinMensaje())
	    		return;

			// Statistics are reset here and logged at the end, bracketing the whole save.
			QueryStats.reset("C-RP - Inicio guardarCambios");

			logger.debug( "Confirmar Operacion - Guarda cambios" );

			RCPUtils.imBusy( true );

			List<Pedido> pedidosAGuardar = new ArrayList<Pedido>();

			// Actualización de items agregados en pedidos
			
			for( RecepcionPedidoGridRow pedidoRow : getPedidoView().getRecepcionPedidoGridBuilder().getRows() )
			{
				// Only rows that are both selected and modified are saved. The flag is cleared
				// here, before the save, and is not restored if the save fails.
				if( pedidoRow.isSelected() && pedidoRow.isModificado() )
				{
					pedidosAGuardar.add( pedidoRow.getPedido() );
					pedidoRow.setModificado( false );
				}
			}

			// Actualización de items elegidos para recepción
			
			if( getItemsPedidosGridRows().getRows() != null )
			{
			  // Traceability events are attached only when the parameter is anything other than
			  // NADA.
			  final boolean utilizaTrazabilidad = !Parametros.Trazabilidad.NADA.equals( Parametro.getManagerInstance().getTrazabilidad() );
			  
			  for( ItemPedidoRecibidoGridRow ivRow : getItemsPedidosGridRows().getRows() )
			  {
					if( ivRow.isModificado() )
					{
	      				ItemPedido itemPedido = ivRow.getItemPedido();
						Pedido pedido = itemPedido.getPedido();

						// A pedido with several modified items is added to the save list only
						// once.
						if( !pedidosAGuardar.contains( pedido ))
							pedidosAGuardar.add( pedido );

						pedido.addObjetoAdicional( itemPedido );

						// Actualización de Precio Ingresado a Mano
						if( ivRow.isPrecioSeteadoAMano() && ivRow.getBaseFacturada() != null)
						{
							itemPedido.getItemValorPedido().setBaseFacturada( ivRow.getBaseFacturada() );
						}

						if( utilizaTrazabilidad )
						{
						    	final IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager().isProductoTrazable( itemPedido, tipoOpRecibir, pedido.getSubTipoValor() );

								if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals( tipoTZ ) 
										&& !CollectionUtils.isEmpty( itemPedido.getEventosTrazabilidad() )) 
								{
    										for( EventoTrazabilidad eventoTZ : itemPedido.getEventosTrazabilidad() )
    										{
    											// Common data is set on each event before the event
    											// is attached.
    											CommonDataProvider.getInstance().setCommonData( eventoTZ );

    											UnidadTrazable unidadTZ = eventoTZ.getUnidadTrazable();

    											// A unit that is already persisted takes its stock
    											// from the stored copy, so saving the pedido does
    											// not write a stale stock. The unit is attached
    											// before its event.
    											if( unidadTZ.getId() != null)
    											{
    												UnidadTrazable utPersistido = (UnidadTrazable) unidadTrazableManager.findById( unidadTZ.getId() );
    												unidadTZ.setStock( utPersistido.getStock() );
    											}

    											pedido.addObjetoAdicional( unidadTZ );
    											pedido.addObjetoAdicional( eventoTZ );
    										}
						  		}
						  }

						  ivRow.setModificado( false );
					}
			  }
			}

	          	if( !pedidosAGuardar.isEmpty() )
	   	        {
	       	        	logger.debug( "Guardando " + pedidosAGuardar.size() + " pedido/s" );

		      			boolean okSave = false;

		      			try 
                        {
		      				getController().save( pedidosAGuardar, false, false );
		      				okSave = true;
		      			} 
						catch( ValidationException e)
						{
		      				logger.error( "No se grabaron " + pedidosAGuardar.size() + " pedido/s" + e.toString() );
		      				// On a validation failure there is only a log entry and no user
		      				// notice. The busy state is released here and again below.
		      				RCPUtils.imBusy( false );
                        }

		      			if( okSave )
		      			{
		      				logger.debug( "Se grabaron " + pedidosAGuardar.size() + " pedido/s" );
			
		      				NotifierDialog.notify( "@@Confirmacion", "@@com.brinovik.ftpos.plugin.compras.pedidos.guardar", NotificationType.SUCCESS );
		      			}
	   	       }

			RCPUtils.imBusy( false );

			// The item grid is rebuilt from all selected pedidos whether or not the save
			// succeeded.
			getItemsPedidosGridRows().removeAllRows();  

			for( Pedido pedido : getPedidosSeleccionados() ) 
			{
				cargarItemsARecibir( pedido );
			}

			logger.debug( "Fin Guarda cambios" );

			QueryStats.log("C-RP - Fin guardarCambios");
	}
}
