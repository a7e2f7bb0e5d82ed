package com.brinovik.ftpos.convenio.manager.validacion;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.convenio.manager.validacion.Contexto.ItemConvenioAdapter;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.receta.modelo.Tratamiento;
import com.brinovik.ftweb.valores.receta.modelo.Clasificacion;
import com.brinovik.ftweb.valores.receta.modelo.ClasificacionGrupo;
import com.brinovik.ftweb.valores.receta.modelo.ClasificacionNorma;
import com.brinovik.ftweb.valores.receta.modelo.Norma;
import com.brinovik.ftweb.valores.receta.modelo.Ordenador;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Validation step: for each convenio it looks for a treatment whose norma can cover every item,
 * consumes the norma's per-recipe quotas, reports what did not fit, and then hands over to
 * PasoContrato.
 */
public class PasoClasificacion extends PasoAbstracto {

	@Override
	public void execute() {
		for (OperacionValorAdapterConvenio ovaC: this.getContext().getConvenios()) {
			Convenio convenio = ovaC.getConvenioUnico();
			
			List<Tratamiento> listaTratamientos = this.getContext().getTratamientos(convenio);
			if ( listaTratamientos == null )
				continue;	//Chequeo : Paso 2 - Existe al menos un tratamiento para la obra social y las clasificaciones respetan las normas
			// Copied because the list is sorted and extended below, which must not change the list
			// held by the context.
			List<Tratamiento> tratamientos = new ArrayList<Tratamiento>(listaTratamientos);
			Ordenador.sort(tratamientos);
			Set<Problem> problems = new HashSet<Problem>();
			Tratamiento tratamientoUtilizado = null;
			// With more than one treatment, the first is appended again, e.g. [A, B] becomes [A,
			// B, A]. If none fits, the last pass re-evaluates A, so quotas, problems and
			// tratamientoUtilizado all come from A.
			if ( tratamientos.size() > 1 ) {
				//para soportar VARIAS normas aplicables al ConvenioUnico, iteramos sobre la lista de tratamientos
				// y tambien sobre la lista de items. Si el tratamiento resulta aplicable (cumple sus clas-normas), 
				// el analisis se termina
				// El agregado de un elemento al final de esta lista permite hacer la vuelta redonda del loop de mas abajo
				tratamientos.add(tratamientos.get(0));
			}

			//Lista de items del convenio
			List<ItemConvenioAdapter> itemsConvenio = this.getItemsConvenio(ovaC);
			
			// Treatments without a norma are skipped, so tratamientoUtilizado is the last
			// treatment that has one. Quantities trimmed in one pass carry into the next, because
			// the adapters are built once.
			for ( Tratamiento t : tratamientos ) {	//1 iteracion salvo para analisis de varias normas 
				if ( t.getNorma() == null )
					continue;
				tratamientoUtilizado = t;
				
				// Ordenar los ItemsConvenio por cantidad descendente
				sort(itemsConvenio);
				
				List<ClasificacionNorma> clasificaciones = new ArrayList<ClasificacionNorma>(t.getNorma().getClasificacionesNorma());
				// Cleared on every pass, so only the problems of the last treatment evaluated are
				// reported.
				problems.clear();
				// Ordenar las clasificaciones de la norma
				Ordenador.sort(clasificaciones);
				// Available quotas live on the shared ClasificacionNorma objects and are reset to
				// their maxima on each pass. A null or non-positive dosisReceta means no dose
				// limit, held as Short.MAX_VALUE.
				for (ClasificacionNorma clasificacionNorma : clasificaciones) {
					clasificacionNorma.setCantidadRecetaDisponible(clasificacionNorma.getCantidadReceta());
					clasificacionNorma.setRenglonesDisponibles(clasificacionNorma.getCantidadRenglones());
					Short dosisRC = clasificacionNorma.getDosisReceta();
					clasificacionNorma.setDosisRecetaDisponibles(((dosisRC != null) && (dosisRC > 0)) ? dosisRC : Short.MAX_VALUE);
				}
				// Chequeo : Paso 2 - Para cada item del convenio buscar una clasificacion de la norma que lo contenga
				for (ItemConvenioAdapter itemConvenio : itemsConvenio) {
						// The first call only tests and consumes. Only when it fails does the
						// second call record problems and trim the item's quantity.
						if ( !coberturaCompleta(itemConvenio, clasificaciones, false, problems) )
							coberturaCompleta(itemConvenio, clasificaciones, true, problems);
				}
				
				// si se recorrieron todos los items del convenio sin problemas y no existen items fuera de norma,
				// el tratamiento es aplicable y se termina el analisis
				if ( problems.isEmpty() && getItemsFueraDeNorma(itemsConvenio, t.getNorma() ).isEmpty() )
					break;
			}
			
			if (tratamientoUtilizado != null && tratamientoUtilizado.getSuperaLimiteRenglones()){
				addErrorOrWarning("Cantidad máxima de renglones por receta excedida", convenio);
			}
			if (tratamientoUtilizado != null && tratamientoUtilizado.getSuperaLimiteCantidad()){
				addErrorOrWarning("Cantidad máxima por receta excedida", convenio);
			}
			
			// When no treatment has a norma, tratamientoUtilizado is null and every item is
			// flagged and zeroed.
			agregarErroresProductosFueraDeNorma(tratamientos, itemsConvenio, tratamientoUtilizado);
			
			if (null != problems) {
				for (final Problem problem : problems) {
					if (problem instanceof Warning) {
						addWarning(problem.texto, problem.itemAdapter.getItemConvenio());
					} else {
						addErrorOrWarning(problem.texto, problem.itemAdapter.getItemConvenio());
					}
				}
			}
		}
		
		this.setSiguientePaso(new PasoContrato());
	}
	
	/**
	 * Se crean los ItemConvenioAdapter para encapsular el ItemConvenio que contiene, el número de Ocurrencia y la cantidad
	 * ajustada de este último (para evitar modificar el ItemConvenio)
	 */
	private List<ItemConvenioAdapter> getItemsConvenio(OperacionValorAdapterConvenio ovaConvenio){
		// One adapter per occurrence number, in the operation's order. The pharmaceutical fee item
		// is left out.
		List<Short> numerosDeOcurrencia = ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia();
		List<ItemConvenioAdapter> items = new ArrayList<ItemConvenioAdapter>(numerosDeOcurrencia.size());
		for (Short nroItem: numerosDeOcurrencia) {
			if (Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(ovaConvenio.getProducto(nroItem).getId())){
				//Se ignora el honorario oficio farmacéutico
				continue;
			}

			items.add(new ItemConvenioAdapter(ovaConvenio, nroItem));
		}
		return items;
	}
	
	/**
	 * Returns the items that match no classification of the norma. An empty set means the norma
	 * covers every item.
	 */
	private Set<ItemConvenioAdapter> getItemsFueraDeNorma(List<ItemConvenioAdapter> itemsConvenio, Norma norma){
		Set<ItemConvenioAdapter> itemsFueraDeNormas = new HashSet<ItemConvenioAdapter>(itemsConvenio);
		for (ItemConvenioAdapter itemConvenio: itemsConvenio) {
			if ( normaAplicaAProducto(norma,  itemConvenio.getProducto()) )
				itemsFueraDeNormas.remove(itemConvenio);
		}
		return itemsFueraDeNormas;
	}
	
	/**
	 * Only membership in the used treatment's norma matters. Items outside it get an error and
	 * quantity zero.
	 */
	private void agregarErroresProductosFueraDeNorma(List<Tratamiento> tratamientos, Collection<ItemConvenioAdapter> itemsConvenio, Tratamiento tratamientoUtilizado){
		//Si un item convenio no pertenece a la norma utilizada, se agrega una alerta de producto fuera de norma
		Set<ItemConvenioAdapter> itemsEnNormas = new HashSet<ItemConvenioAdapter>(); // contiene todos los items que pertenecen a alguna norma
		Set<ItemConvenioAdapter> itemsEnNormaUtilizada = new HashSet<ItemConvenioAdapter>(); // contiene todos los items que pertenecen a la norma con la cual se obtienen descuentos
		for (ItemConvenioAdapter itemConvenio : itemsConvenio ){
			for ( Tratamiento t : tratamientos ) {
				if ( t.getNorma() == null || !this.normaAplicaAProducto(t.getNorma(), itemConvenio.getProducto()) )
					continue;
				
				itemsEnNormas.add(itemConvenio);
				// Compared by id, so the copy of the first treatment appended at the end still
				// matches.
				if (t.getId().equals(tratamientoUtilizado.getId())){
					itemsEnNormaUtilizada.add(itemConvenio);
				}
			}
		}
		
		for(ItemConvenioAdapter itemConvenio : itemsConvenio ) {
			if (!itemsEnNormaUtilizada.contains(itemConvenio)) {
				addErrorOrWarning("Producto fuera de la norma", itemConvenio.getItemConvenio());
				itemConvenio.setCantidad(BigDecimal.ZERO);
			}
		}
	}
	
	
	/**
	 * Walks the classifications in order. The first one that applies and can absorb the item
	 * consumes one line, its quantity and its doses, and the method returns true. With
	 * agregarProblemas, problems are recorded and the quantity is cut to the smallest exceeded
	 * cap. Later classifications then see the cut quantity. A null product is never covered.
	 */
	private boolean coberturaCompleta(ItemConvenioAdapter itemConvenio, List<ClasificacionNorma> clasificaciones, boolean agregarProblemas, Set<Problem> problems) {
		boolean ultimaClasificacionAplica = false;	//la ultima clasificacion recorrida aplica al producto
		boolean cubre = true;
		Producto producto = itemConvenio.getProducto();
		for(ClasificacionNorma clasificacion: clasificaciones) {	//Recorre la lista de clasificaciones de la norma
			cubre = true;
			if (producto != null) {
				ultimaClasificacionAplica = false;
				// cantidad de dosis del item
				Long dosisProd = producto.getCantDosis();
				// Doses per unit times the quantity truncated to a whole number, e.g. 30 × 2 = 60.
				// A quantity of 1.5 counts as 1. With no dose count it is 0, so no dose limit can
				// be exceeded.
				Long cantDosis = (dosisProd != null) ? (dosisProd) * itemConvenio.getCantidad().longValue() : 0L;
				if ( clasificacionNormaAplicaAProducto(clasificacion.getClasificacion(), producto) ) {
					ultimaClasificacionAplica = true;
					
					//Chequeo : Paso 2 - La cantidad solicitada del producto no supera la cantidad máxima de renglones permita de receta para la clasificación se elige
					BigDecimal cob1 = null;
					BigDecimal cob2 = null;
					BigDecimal cob3 = null;
					BigDecimal cob4 = null;
					BigDecimal cob5 = null;

					// Having no line left blocks coverage. When problems are recorded, the problem
					// is added here, since the quantity is cut to zero.
					boolean superaRenglonesDisponibles = clasificacion.getRenglonesDisponibles() == 0;
					if ( superaRenglonesDisponibles) {
						cubre = false;
						if ( agregarProblemas ) {
							logger.warn("Se alcanzó la cantidad máxima de renglones (" + clasificacion.getCantidadRenglones() + ") permitida por la clasificación "
									   + clasificacion.getClasificacion().getNombre() + ", norma " + clasificacion.getNorma().getNombre() + ". " + itemConvenio.getItemConvenio());
							problems.add(new Problem("Cantidad máxima de renglones por receta excedida" , itemConvenio));
							cob1 = BigDecimal.ZERO;
						}
					}
					
					//Chequeo : Paso 2 - La cantidad solicitada del producto no supera la cantidad máxima de producto permitida por la clasificación
					boolean superaCantRecetaDisponible = BigDecimalUtils.biggerThan(itemConvenio.getCantidad(), clasificacion.getCantidadRecetaDisponible());
					if ( superaCantRecetaDisponible ) {
						cubre = false;
						if ( agregarProblemas ) {
							problems.add(new Problem("Cantidad máxima por receta excedida", itemConvenio));
							logger.warn("Se alcanzó la cantidad máxima por receta (" + clasificacion.getCantidadReceta() + ") permitida por la clasificación "
									   + clasificacion.getClasificacion().getNombre() + ", norma " + clasificacion.getNorma().getNombre() + ". " + itemConvenio.getItemConvenio());
							cob2 = clasificacion.getCantidadRecetaDisponible(); // la cobertura la determina la cantidad recetada disponible actual
						}
					}
					
					//Chequeo : Paso 2 - La cantidad solicitada del producto no supera la cantidad máxima de dosis permitida por la clasificación
					boolean superaMaxDosisDisponibles = (cantDosis > clasificacion.getDosisRecetaDisponibles());
					if ( superaMaxDosisDisponibles ) {
						cubre = false;
						if ( agregarProblemas ) {
							problems.add(new Problem("Cantidad máxima de dosis por receta excedida" , itemConvenio));
							logger.warn("Se alcanzó la cantidad máxima de dosis (" + clasificacion.getDosisRecetaDisponibles() + ") permitida por la clasificación "
									   + clasificacion.getClasificacion().getNombre() + ", norma " + clasificacion.getNorma().getNombre() + ". " + itemConvenio.getItemConvenio());
							// Integer division of the remaining doses by the doses per unit, e.g.
							// 100 / 30 = 3 units.
							cob3 = BigDecimal.valueOf(clasificacion.getDosisRecetaDisponibles()/dosisProd);
						}
					}
					
					// Analisis de cantidad máxima por renglón y dosis máxima por renglón.
					BigDecimal maxRenglon = clasificacion.getMaximaRenglon();
					// A null maximum means no per-line quantity limit.
					boolean superaMaxRenglon = maxRenglon != null && BigDecimalUtils.biggerThan(itemConvenio.getCantidad(), maxRenglon);
					if ( superaMaxRenglon ) {
						cubre = false;
						if ( agregarProblemas ) {
							problems.add(new Problem("Cantidad máxima por renglón excedida" , itemConvenio));
							logger.warn("Se alcanzó la cantidad máxima por renglón (" + maxRenglon + ") permitida por la clasificación "
									   + clasificacion.getClasificacion().getNombre() + ", norma " + clasificacion.getNorma().getNombre() + ". " + itemConvenio.getItemConvenio());
							cob4 = maxRenglon;
						}
					}

					Short maxDosisXRenglon = clasificacion.getDosisRenglon();
					Short max = maxDosisXRenglon;
					// A null or non-positive value means no per-line dose limit. When it is
					// exceeded, dosisProd is non-null, so the division below is reached only with
					// a dose count, e.g. 60 / 25 = 2 units.
					boolean superaMaxDosisXRenglon = max != null && max > 0 && cantDosis > max;
					if ( superaMaxDosisXRenglon ) {
						cubre = false;
						if ( agregarProblemas ) {
							problems.add(new Problem("Cantidad máxima de dosis por renglón excedida" , itemConvenio));
							logger.warn("Se alcanzó la cantidad máxima de dosis (" + maxDosisXRenglon + ") permitida por la clasificación "
									   + clasificacion.getClasificacion().getNombre() + ", norma " + clasificacion.getNorma().getNombre() + ". " + itemConvenio.getItemConvenio());
							cob5 = BigDecimal.valueOf(maxDosisXRenglon.shortValue()/dosisProd);
						}
					}
					
					// The smallest of the caps recorded in this pass becomes the new quantity.
					BigDecimal cobFinal = BigDecimalUtils.min(cob1, cob2, cob3, cob4, cob5);

					// After the cut, cubre stays false for this classification, so nothing is
					// consumed here. cantDosis is recomputed for the next classification.
					if ( agregarProblemas && (cobFinal != null) ) {
						itemConvenio.setCantidad(cobFinal);
						cantDosis = (dosisProd != null) ? (dosisProd) * cobFinal.longValue() : 0L;
					}
				}
				if ( ultimaClasificacionAplica && cubre ) {
					clasificacion.restarCantidadRecetaDisponible(itemConvenio.getCantidad());
					clasificacion.restarRenglonesDisponibles((short)1);
					// cantDosis has passed the remaining-dose check, so it does not exceed the
					// short value the remaining count was set from.
					clasificacion.restarDosisRecetaDisponibles(cantDosis.shortValue());
					break;		//el ultimo item aplico y se cubre en esta clasificación
				}
			}
		}
		
		// True only when the loop stopped on a covering classification.
		if ( ultimaClasificacionAplica && cubre )
			return true;
		return false;
	}
	
	/**
	 * Retorna si la norma aplica al producto
	 */
	private boolean normaAplicaAProducto(Norma norma, Producto producto){
		for (ClasificacionNorma cn: norma.getClasificacionesNorma()) {
			if ( clasificacionNormaAplicaAProducto(cn.getClasificacion(), producto) )
				return true;
		}
		return false;
	}
	
	/**
	 * Indica si hay una interseccion entre el producto y la clasificacion
	 */
	private boolean clasificacionNormaAplicaAProducto(Clasificacion clasificacion, Producto producto) {
		// The classification's groups are initialized through the manager before they are read.
		this.getContext().getManager().getClasificacionNormaManager().initialize(clasificacion, clasificacion.getClasificacionesGrupo());
		return !this.disjoint(clasificacion.getClasificacionesGrupo(), producto.getGruposProducto());
	}
	
	// Metodo de ordenación propio.
	private void sort(List<ItemConvenioAdapter> itemsConvenio) {
		// Descending quantity, so larger items claim the quotas first. Collections.sort is stable,
		// so ties keep their order.
		Collections.sort ( itemsConvenio, new Comparator<ItemConvenioAdapter>() {
			public int compare(ItemConvenioAdapter ic1, ItemConvenioAdapter ic2) {
				return (ic2.getCantidad().compareTo(ic1.getCantidad())); 
			}
		});	
	}
	
	/**
	 * Indica si los conjuntos son disjuntos, es decir, no tienen elementos en comun
	 */
	private boolean disjoint(Set<ClasificacionGrupo> clasificacionesGrupo, Set<GrupoProducto> gruposProducto) {
		// Groups match by id, not by object identity.
		for(GrupoProducto grupoProducto: gruposProducto) {
			for(ClasificacionGrupo clasificacionGrupo: clasificacionesGrupo) {
				if (clasificacionGrupo.getGrupo().getId().equals(grupoProducto.getGrupo().getId()))
					return false;
			}
		}
		return true;
	}
	
	
	//TODO y si se carga un problema por ej: "superó los renglones" para clasificacion Farmacia, que pasa si en el futuro
	// aparece otro item que si supera si se cuelga de una condicion excluyente (agrupacion default)
	private class Problem{
		String texto = null;
		ItemConvenioAdapter itemAdapter = null;
		
		Problem(String texto){
			this.texto = texto;
		}
		Problem(String texto, ItemConvenioAdapter item){
			this.texto = texto;
			this.itemAdapter = item;
		}
		
		@Override
		public int hashCode() {
			if (itemAdapter == null){
				return Arrays.hashCode(new Object[]{texto});
			}
			return Arrays.hashCode(new Object[]{texto, itemAdapter});
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;
			Problem other = (Problem) obj;
			return (texto == null ? other.texto == null : texto.equals(other.texto))
					&& (itemAdapter == null ? other.itemAdapter == null : itemAdapter.equals(other.itemAdapter));
		}
	}

	private class Warning extends Problem{
		Warning(String texto){
			super(texto);
		}
		Warning(String texto, ItemConvenioAdapter item){
			super(texto, item);
		}
	}
}
