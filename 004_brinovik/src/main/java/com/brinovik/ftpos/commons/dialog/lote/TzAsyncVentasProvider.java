package com.brinovik.ftpos.commons.dialog.lote;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.search.AsyncProvider;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.trazabilidad.UTporLotesAutomatico;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.domain.manager.IPaginableManager;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the traced-unit rows offered when selling an item. It keeps the rows already selected so
 * they reappear when the item is reopened.
 */
public class TzAsyncVentasProvider extends AsyncProvider<EventoTzSearchVentasGridRow>
{	
	private final IUnidadTrazableManager manager;
	private final ICoreManager coreManager;
	
	private final ItemValor item; 	
	private final boolean esLote;	
	private final boolean permitirBuscarUnidadesTrazables;
	
	private boolean desdeLectorBarras = false; 
	/// Filas de UT seleccionadas, se mantienen en el Provider para la Reapertura del ItemValor
	private List<EventoTzSearchVentasGridRow> rowsForSelectedUnidadesTrazables;
	
	private DatosTrazabilidad datosTrazabilidadTzScanned; // para determinar si debe seleccionarse la UT escaneada
	private List<UnidadTrazable> utsDeOtrosItems = new ArrayList<UnidadTrazable>();
	
	/**
	 * @param item Se debe pasar el ItemValor por referencia, para que se mantengan los EventoTzSearchVentasGridRow seleccionados
	 */
	public TzAsyncVentasProvider(IUnidadTrazableManager manager, ICoreManager coreManager, ItemValor item, boolean esLote, boolean permitirBuscarUnidadesTrazables, boolean desdeLectorBarras) {		
		this.manager = manager;
		this.item    = item;					
		this.esLote  = esLote;		
		this.permitirBuscarUnidadesTrazables = permitirBuscarUnidadesTrazables;
		this.desdeLectorBarras =desdeLectorBarras;
		this.coreManager = coreManager;
	}

	/**
	 * Set by search() and read afterwards through isOpenSearch() to decide whether the dialog must
	 * be shown.
	 */
	private boolean openSearch;
	@Override
	protected IPaginableManager getManager() { return this.manager; }
	
	@Override	
	public List<EventoTzSearchVentasGridRow> search()
	{	
		List<EventoTzSearchVentasGridRow> newRows = new ArrayList<EventoTzSearchVentasGridRow>(); 
		// Si hay Producto, y se permite buscar
		Producto producto = getProducto();
		if( producto != null && this.permitirBuscarUnidadesTrazables ) {
			// Obtiene las UTs en base al Producto, al Filtro -si existe- y a los Nodos
			// Filtro de vencimiento
			Calendar vencimiento = manager.filtroFecha(getFilter().getTextFilter());
			String textoBusqueda = null;
			
			// A filter that parses as a date is used only as the expiry filter. The free text goes
			// to the query only when it does not parse as a date.
			if(vencimiento == null) textoBusqueda = getFilter().getTextFilter();
			
			// Clears origin on selected rows that have none and runs before rows are built, so
			// those rows are marked without stock unless a match below resets them.
			List<UnidadTrazable> unidadesTrazables = manager.getUnidadesTrazablesLotePorProducto(producto, textoBusqueda, vencimiento, esLote, true, coreManager.getNodoManager().getParentNodes());
			/// marca como sin stock las UTs seleccionadas que no tienen origen
			ajusteUnidadTrazableInSelectedUnidadesTrazables();
			//Se ordena por vencimiento y antiguedad.
			reordenarUnidadesTrazables(unidadesTrazables,true);
			BigDecimal cantidadSeleccionada;
			boolean isSelected;
			
			// Only a scan that resolves to exactly one unit is preselected with quantity one. For
			// a lot the dialog still opens (openSearch = esLote). For a serial it opens only when
			// the item already holds a different unit-traced event.
			if(desdeLectorBarras && unidadesTrazables.size() == 1){ // agrego el flag de ESCANEO
				openSearch = esLote;
				cantidadSeleccionada = BigDecimal.ONE;
				isSelected = true;
				// recorro los eventos del item y busco si la ut leida ya esta registrada
				UnidadTrazable utRegistrada = unidadesTrazables.get(0);
				// Only events where both GTINs are unit-traced count. A match stops the loop with
				// the unit selected. A mismatch keeps looping, so the last compared event decides.
				for (EventoTrazabilidad et : item.getEventosTrazabilidad()) {
					if(esTrazabilidadPorUnidad(utRegistrada.getGtin())&& esTrazabilidadPorUnidad(et.getGtin())){
						if(utRegistrada.getSerie().equalsIgnoreCase(et.getSerie()) && utRegistrada.getLote().equalsIgnoreCase(et.getLote())){
							openSearch = true;
							cantidadSeleccionada = BigDecimal.ONE;
							isSelected = true;
							break;
						}
						else{
							openSearch = true;//Abre el dialogo si el que se leyó no es igual al registrado
							cantidadSeleccionada = BigDecimal.ZERO;//para que lo haga la busqueda
							isSelected = false;
						}
					}
				}
			}			
			else{
				openSearch = true;//Abre el dialogo si no se usa el lector
				cantidadSeleccionada = BigDecimal.ZERO;//Para que no se complete sola la cantidad cuando se escanea un lote o un producto
				isSelected = false;
			}
			
			
			boolean rowSelect = false;
			// Lot auto-selection overrides the scanner outcome above and asks that only the first
			// row keep the quantity (see rowSelect below).
			if (ParametroProvider.getInstance().getAutoSeleccionLote() && esLote) {
				openSearch = true;
				cantidadSeleccionada = BigDecimal.ONE;
				isSelected = true;
				rowSelect = true;
			}
			if (ParametroProvider.getInstance().getCargaDeLotesAutomatico() && esLote && isOperacionTemporal()) {				
				UTporLotesAutomatico utLoteAutomatico = new UTporLotesAutomatico();
				utLoteAutomatico.cargaUTporLotesAutomatico(newRows, unidadesTrazables, cantidadSeleccionada, isSelected, rowSelect , item,esLote, rowsForSelectedUnidadesTrazables); 
				
			}else {
				cargaUTporCargaNormal(newRows, unidadesTrazables, cantidadSeleccionada,isSelected,rowSelect);						
			}
		}	
		
		// Rows already selected come first and new rows follow. Each group is sorted on its own,
		// so previously chosen units stay at the top.
		List<EventoTzSearchVentasGridRow> result = new ArrayList<EventoTzSearchVentasGridRow>();
		if( this.rowsForSelectedUnidadesTrazables != null ) {
			// Sort, para que la lista seleccionada coincida con el orden de la tabla
			Collections.sort(this.rowsForSelectedUnidadesTrazables);
			// Respeta el orden de los registros ya seleccionados, el usuario los ve mas facilmente
			result.addAll(this.rowsForSelectedUnidadesTrazables);  
		}
		Collections.sort(newRows);
		result.addAll(newRows);
		return result;
	}
	
	
	/**
	 * Indica si el comprobante del item esta en estado temporal.
	 * Si no se puede determinar, devuelve false.
	 */
	private boolean isOperacionTemporal() {
		
		try {
			
			// Any failure along the item, valor and comprobante chain counts as not temporal,
			// which turns off automatic lot loading.
			return item.getValor().getComprobante().isEstadoTEMPORAL();
		}
		catch(Exception e) {
			
			System.out.println(e.getMessage());
			
			return false;
		}
	}
	private void cargaUTporCargaNormal(List<EventoTzSearchVentasGridRow> newRows, 
			List<UnidadTrazable> unidadesTrazables,
			BigDecimal cantidadSeleccionada, boolean isSelected, boolean rowSelect) {
		// Los resultados se formatean como EventoTzSearchVentasGridRow y se agregan 
		boolean esReapertura = ( ! this.desdeLectorBarras && this.rowsForSelectedUnidadesTrazables != null && !this.rowsForSelectedUnidadesTrazables.isEmpty() );
		for( UnidadTrazable ut : unidadesTrazables ) {
			// Busca si la UT ya esta en la lista de seleccionados
			EventoTzSearchVentasGridRow existingRow = searchUnidadTrazableInSelectedUnidadesTrazables(ut);
			// incluye automaticamente en la lista de UT's (lotes, series) seleccionadas a la unidad que generó la búsqueda
			boolean seleccionado = isSelected;
			if (!isSelected &&
					item.getEventoTrazabilidad()!=null && item.getEventoTrazabilidad().getUnidadTrazable()!=null 
					&& esLaUnidadTrazable(ut.getGtin(),item.getEventoTrazabilidad().getUnidadTrazable().getGtin())			
					&& esLaUnidadTrazable(ut.getSerie(),item.getEventoTrazabilidad().getUnidadTrazable().getSerie())
					&& esLaUnidadTrazable(ut.getLote(),item.getEventoTrazabilidad().getUnidadTrazable().getLote())
					)
				seleccionado = true; 
			
			if( !isSelected ) {
				// Para verificar si debe seleccionarse la UT scaneada
				DatosTrazabilidad datosTrazabilidadScaneados = getDatosTrazabilidadTzScanned(); 
				if( datosTrazabilidadScaneados != null && 
						esLaUnidadTrazable(ut.getGtin(), datosTrazabilidadScaneados.gtin) && 
						esLaUnidadTrazable(ut.getSerie(),datosTrazabilidadScaneados.serie) &&
						esLaUnidadTrazable(ut.getLote(), datosTrazabilidadScaneados.lote) ) {
					seleccionado = true;
					
					// Si ambos tienen vencimiento, tambien debe coincidir.
					// Si alguno no tiene vencimiento, no se compara.
					Boolean hayVto = null;
					// Expiry only narrows the match when both sides have one. The values are
					// compared by their Date.toString text.
					if( ut.getVencimiento() != null && datosTrazabilidadScaneados.vencimiento != null) {
						hayVto = esLaUnidadTrazable(ut.getVencimiento().getTime().toString(),
								datosTrazabilidadScaneados.vencimiento.getTime().toString());
					}
					if (hayVto != null)
						seleccionado = hayVto.booleanValue();
				}
			}
			if( existingRow == null ) {
				
				EventoTzSearchVentasGridRow row = new EventoTzSearchVentasGridRow(item, ut, 
					esReapertura ? BigDecimal.ZERO : cantidadSeleccionada, 
					esReapertura ? false : seleccionado);
				// Las nuevas se consideran existentes
				row.setUTExistenteOrigen(TzIngresoGridRow.UTExistenteEnum.EXISTE);

				// Es importante hacerlo despues de haber colocado la cantidad
				if( seleccionado ) {
					if(row.getUTExistenteOrigen() == null){
						// Si fuera la primera opcion se considera que existe
						row.setUTExistenteOrigen(TzIngresoGridRow.UTExistenteEnum.EXISTE);
					}else if(row.getUTExistenteOrigen().equals(TzIngresoGridRow.UTExistenteEnum.SIN_STOCK)){
						row.setUTExistenteOrigen(TzIngresoGridRow.UTExistenteEnum.SIN_STOCK); // si la UT se dejó sin stock en otra fila, entonces no puede comprometer esta selección.
					}
				}				

				// Marca las UTs usadas en otros items
				if( !seleccionado && utEstaEnOtrosItems(ut) ) {
					row.setSelected(true);
					row.setUsadaEnOtroItem(true);
				}
				
				newRows.add(row);
			}else {				
				// Without lot auto-selection, the lot quantity is added to the existing row with
				// no stock check, and any earlier no-stock mark is cleared.
				if (!ParametroProvider.getInstance().getAutoSeleccionLote() && esLote) {					
					existingRow.setUTExistenteOrigen(TzIngresoGridRow.UTExistenteEnum.EXISTE);//SI ES UN LOTE TENGO QUE SACAR EL ERROR
					existingRow.setCantidadSeleccionada(cantidadSeleccionada.add(existingRow.getCantidadSeleccionada()));

				}
				else {
					BigDecimal cantidad = cantidadSeleccionada;
					if (existingRow.getCantidadSeleccionada()!=null)
						cantidad = cantidad.add(existingRow.getCantidadSeleccionada());
					// Checkear que haya stock
					if (BigDecimalUtils.biggerOrEquals(ut.getStock(), cantidad )) {
						// Si se debe seleccionar automaticamente la UT, no importa si ya se estaba seleccionando 
						// (Ejemplo, provenga de una selección manual de ut)
						existingRow.setUTExistenteOrigen(TzIngresoGridRow.UTExistenteEnum.EXISTE);
						if (ParametroProvider.getInstance().getAutoSeleccionLote() && esLote){
							if(desdeLectorBarras){
								existingRow.setCantidadSeleccionada(cantidadSeleccionada.add(existingRow.getCantidadSeleccionada()));
							}
							existingRow.setSelected(true);
						}
						else {
							// Manual selection only fills a row that is still empty or zero. It
							// never overwrites a quantity the user entered.
							if (BigDecimalUtils.nullOrZero(existingRow.getCantidadSeleccionada()))
								existingRow.setCantidadSeleccionada(cantidadSeleccionada);
						}
					}
					else {
						rowSelect = false;
						rowSelect = true;
					}
				}
			}

			// La primer fila, la que genero la búsqueda se usa cantidadSeleccionada. Las siguentes se ponen en 0
			if (rowSelect) {
				isSelected=false;
				cantidadSeleccionada = BigDecimal.ZERO;
			}
		}
	}
		
	private void reordenarUnidadesTrazables(List<UnidadTrazable> unidadesTrazables,boolean sentido){
		try {						
			
			Collections.sort(unidadesTrazables, new Comparator<UnidadTrazable>() {
	    		  public int compare(UnidadTrazable ut1, UnidadTrazable ut2)
	    		  {
	    			  //Armo un long con la fecha de vencimiento seguida de la fecha de creacion
	    			    Long ut1Vto = new Long (new SimpleDateFormat("yyyyMMdd").format(ut1.getVencimiento().getTime()));
	    			  	Long ut1Cre = new Long (new SimpleDateFormat("yyyyMMdd").format(ut1.getFechaCreacion().getTime()));
	    			  	// Builds a 16-digit key: the expiry as yyyyMMdd times 100000000, plus the
	    			  	// creation date as yyyyMMdd. Ordering by it sorts by expiry first and
	    			  	// breaks ties by age. Two eight-digit values stay well within the range of
	    			  	// a long.
	    			  	Long utr1 = ut1Vto*100000000 + ut1Cre;		    			  	
	    			  	Long ut2Vto =  new Long (new SimpleDateFormat("yyyyMMdd").format(ut2.getVencimiento().getTime()));
	    			  	Long ut2Cre =  new Long (new SimpleDateFormat("yyyyMMdd").format(ut2.getFechaCreacion().getTime()));
	    			  	Long utr2 = ut2Vto*100000000 + ut2Cre;
	    			  	if(sentido)
	    			  		return utr1.compareTo(utr2);
	    			  	else
	    			  		return utr2.compareTo(utr1);
	    		  }
			});
			
		}
		catch(Exception e) {
			// A unit with no expiry or creation date makes the comparator throw. The error is only
			// printed, so the search goes on without the expiry ordering guarantee.
			System.out.println("NO se ordenaron las UTs." + e.getMessage());
		}
		
	}
	
	private boolean esTrazabilidadPorUnidad(String gtin){
		// An empty, null or "-" GTIN means the unit is not traced individually.
		if(gtin == null || gtin.isEmpty() || gtin.equals("-"))
			return false;
		else
			return true;
	}
	// Si en el item hay uts seleccionadas sin origen, se marcan como sin stock
	private void ajusteUnidadTrazableInSelectedUnidadesTrazables(){
		if( this.rowsForSelectedUnidadesTrazables == null) {
			return;
		}
		for (EventoTzSearchVentasGridRow elem : rowsForSelectedUnidadesTrazables) {
			if(elem.getUnidadTrazable() != null && (elem.getUTExistenteOrigen() == null || elem.getUTExistenteOrigen().equals(""))){
				elem.setUTExistenteOrigen(TzIngresoGridRow.UTExistenteEnum.SIN_STOCK); 
			}
		}
	}
	private boolean esLaUnidadTrazable(String data1, String data2) {
        // A null on either side never matches, even when both are null.
        if(data1 == null || data2 == null){
            return false;
        }
		return data1.equalsIgnoreCase(data2);
	}

	// Retorna la unidad Trazabilidad Existente
	private EventoTzSearchVentasGridRow searchUnidadTrazableInSelectedUnidadesTrazables(UnidadTrazable ut) {
		if( this.rowsForSelectedUnidadesTrazables == null) {
			return null;
		}
		
		for(EventoTzSearchVentasGridRow elem : this.rowsForSelectedUnidadesTrazables) {
			if(elem.getUnidadTrazable() != null && elem.getUnidadTrazable().duplicadoDe(ut)) {	
				return elem;
			}
		}
		
		return null;
	}

	@Override
	public int getBatchSize() {
		return 0;
	}
	
	public int getMaxSearches() {
		return 1;
	} 

	public List<EventoTzSearchVentasGridRow> getRowsForSelectedUnidadesTrazables() {
		return rowsForSelectedUnidadesTrazables;
	}

	public void setRowsForSelectedUnidadesTrazables(List<EventoTzSearchVentasGridRow> rowsForSelectedUnidadesTrazables) {
		this.rowsForSelectedUnidadesTrazables = rowsForSelectedUnidadesTrazables;
	}

	public DatosTrazabilidad getDatosTrazabilidadTzScanned() {
		return datosTrazabilidadTzScanned;
	}

	public void setDatosTrazabilidadTzScanned(DatosTrazabilidad data) {
		this.datosTrazabilidadTzScanned = data;
	}	
	
	/**
	 * A null list is ignored, and the previous list (empty at start) is kept.
	 */
	public void setUTsDeOtrosItems(List<UnidadTrazable> utsDeOtrosItems) {
		if( utsDeOtrosItems != null ) {
			this.utsDeOtrosItems = utsDeOtrosItems;
		}
	}	
	private boolean utEstaEnOtrosItems(UnidadTrazable ut) {
	  for( UnidadTrazable otra : this.utsDeOtrosItems ) {
	    if( otra.duplicadoDe(ut) ) {
	        return true;
	    }
	  }
	  return false;
	}

	public Producto getProducto()
	{	
		if( item != null && item.getProducto() != null ) {
			return item.getProducto();
		}
		return null;
	}


	public boolean isOpenSearch() {
		return openSearch;
	}
	
}
