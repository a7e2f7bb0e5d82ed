/*
 * Holds the working state of one promotion evaluation for an operation: the products sold, their
 * groups, and one unit entry for each whole unit sold on the selected occurrence numbers.
 * Construction reads the adapter, detaches its previous context, carries over promotions whose
 * coverage was forced together with their counts, and inherits that context's snapshot. The valid
 * list, element map, applied list, counts and per-promotion unit maps are then filled through the
 * accessors. huboCambiosPromocionesAplicadas compares the applied promotions and counts with the
 * snapshot, and copiarPromocionesActualesAPromocionesAnteriores takes a new snapshot.
 */
package com.brinovik.ftpos.promocion.manager.validacion;

import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.promocion.manager.UnidadItemValor;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.promocion.modelo.Promocion;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.contrato.promocion.IPromoUsoElemento;
import com.brinovik.ftweb.contrato.promocion.PromocionPrioridad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.valores.modelo.ItemValor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ContextoPromocion {

    private final Set<ProductoBase> productos = new HashSet<ProductoBase>();
    private final Set<GrupoBase> grupos = new HashSet<GrupoBase>();

    private List<Short> numerosDeOcurrencia;
    private final List<UnidadItemValor> unidadesPorValidar = new ArrayList<UnidadItemValor>();
    private List<PromocionPrioridad> promocionesPrioridadVigentes;

    private boolean huboCambiosPromocionesAplicadas;
    private Map<Long, List<IPromoUsoElemento<? extends Basic>>> mapPuElemento;

    private final List<PromocionPrioridad> promocionesPrioridadAplicadas = new ArrayList<PromocionPrioridad>();
    /**
     * Number of times each promotion-priority id applies; a missing or null entry reads as 0
     * through getCantidadVecesAplica.
     */
    private final Map<Long, Integer> mapCantidadVecesAplica = new HashMap<Long, Integer>();

    /**
     * Snapshot of the applied list and its counts, read only by the change check and always set
     * during construction.
     */
    private List<PromocionPrioridad> promocionesPrioridadAplicadasAnterior;
    private Map<Long, Integer> mapCantidadVecesAplicaAnterior;

    /**
     * Per promotion id, the units used as origin and as destination; both maps start empty and are
     * filled through the maps their getters return.
     */
    private final Map<Long, List<UnidadItemValor>> mapPromocionUnidadesOrigen = new HashMap<Long, List<UnidadItemValor>>();
    private final Map<Long, List<UnidadItemValor>> mapPromocionUnidadesDestino = new HashMap<Long, List<UnidadItemValor>>();

    private final Map<Long, List<UnidadItemValor>> mapPromocionUnidadesParaProrrateo = new HashMap<Long, List<UnidadItemValor>>();

    public ContextoPromocion(OperacionAdapter operacionAdapter) {
        generarContextoPromocion(operacionAdapter);
        // The flag starts false for every new context.
        huboCambiosPromocionesAplicadas = false;
    }

    private void generarContextoPromocion(OperacionAdapter operacionAdapter) {
        numerosDeOcurrencia = operacionAdapter.getNumerosDeOcurrencia();
        // Each occurrence number is matched against every item of the voucher, so only items whose
        // occurrence number is listed are expanded into units.
        for (Short nroIV : numerosDeOcurrencia) {
            for (ItemValor iv : operacionAdapter.getComprobante().getItemsValor()) {
                if (nroIV.equals(iv.getNumeroOcurrencia())) {
                    BigDecimal cantidad = iv.getCantidad();
                    ProductoBase p = iv.getProducto();
                    productos.add(p);
                    grupos.addAll(p.getGrupos());
                    // shortValue truncates the quantity: 2.5 gives units 1 and 2, and any quantity
                    // below 1 adds no units.
                    for (short unidad = 1; unidad <= cantidad.shortValue(); unidad++) {
                        unidadesPorValidar.add(new UnidadItemValor(iv, unidad));
                    }
                }
            }
        }

        ContextoPromocion contextoAnterior = operacionAdapter.getContextoPromocion();
        // The previous context is detached from the adapter here and is read afterwards only
        // through the local reference.
        operacionAdapter.setContextoPromocion(null);

        // keep the promotions whose coverage was forced in the previous context
        if (contextoAnterior != null) {
            for (Iterator<OperacionValorAdapter> it = operacionAdapter.getOperacionesValorAdapter().iterator(); it.hasNext();) {
                OperacionValorAdapter ova = it.next();
                if (ova instanceof OperacionValorAdapterConvenio) {
                    OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
                    Convenio convenio = ovaC.getConvenioUnico();
                    // Only convenio adapters whose single agreement is a Promocion with forced
                    // coverage are carried over. The count is copied from the previous context and
                    // may be null, which reads as 0.
                    if ((convenio instanceof Promocion) && convenio.isCoberturaForzada()) {
                        PromocionPrioridad pu = ((Promocion) convenio).getPromoUso();
                        promocionesPrioridadAplicadas.add(pu);
                        mapCantidadVecesAplica.put(pu.getId(), contextoAnterior.mapCantidadVecesAplica.get(pu.getId()));
                    }
                }
            }
        }
        // Runs after the carry-over, so the inherited snapshot is the previous context's snapshot,
        // not its applied list.
        copiarPromocionesAnterioresAPromocionesAnteriores(contextoAnterior);
    }

	public Set<ProductoBase> getProductos() {
		return productos;
	}

	public Set<GrupoBase> getGrupos() {
		return grupos;
	}

	public List<Short> getNumerosDeOcurrencia() {
		return numerosDeOcurrencia;
	}

	public List<UnidadItemValor> getUnidadesPorValidar() {
		return unidadesPorValidar;
	}

	public List<PromocionPrioridad> getPromocionesPrioridadVigentes() {
		return promocionesPrioridadVigentes;
	}

	public void setPromocionesPrioridadVigentes(List<PromocionPrioridad> promocionesPrioridadVigentes) {
		this.promocionesPrioridadVigentes = promocionesPrioridadVigentes;
	}

	public List<PromocionPrioridad> getPromocionesPrioridadAplicadas() {
		return promocionesPrioridadAplicadas;
	}

	public int getCantidadVecesAplica(Long promoUsoId){
        Integer cantidadVecesAplica = mapCantidadVecesAplica.get(promoUsoId);
        return cantidadVecesAplica != null ? cantidadVecesAplica.intValue() : 0;
    }

    public void setCantidadVecesAplica(Long promoUsoId, int cantidadVecesAplica) {
		mapCantidadVecesAplica.put(promoUsoId, new Integer(cantidadVecesAplica));
	}

	public Map<Long, List<IPromoUsoElemento<? extends Basic>>> getMapPuElemento() {
		return mapPuElemento;
	}

	public void setMapPuElemento(Map<Long, List<IPromoUsoElemento<? extends Basic>>> mapPuElemento) {
		this.mapPuElemento = mapPuElemento;
	}

	public Map<Long, List<UnidadItemValor>> getMapPromocionUnidadesOrigen() {
		return mapPromocionUnidadesOrigen;
	}

	public Map<Long, List<UnidadItemValor>> getMapPromocionUnidadesDestino() {
		return mapPromocionUnidadesDestino;
	}

	public Map<Long, List<UnidadItemValor>> getMapPromocionUnidadesParaProrrateo() {
		return mapPromocionUnidadesParaProrrateo;
	}

    /**
     * With a previous context, this context shares that context's snapshot list and map. Without
     * one, the snapshot starts empty, so any applied promotion then counts as a change.
     */
    public void copiarPromocionesAnterioresAPromocionesAnteriores(ContextoPromocion contextoAnterior) {
        if(contextoAnterior != null) {
            promocionesPrioridadAplicadasAnterior = contextoAnterior.promocionesPrioridadAplicadasAnterior;
            mapCantidadVecesAplicaAnterior = contextoAnterior.mapCantidadVecesAplicaAnterior;
        }
        else {
            promocionesPrioridadAplicadasAnterior = new ArrayList<PromocionPrioridad>();
            mapCantidadVecesAplicaAnterior = new HashMap<Long, Integer>();
        }
    }

    public void copiarPromocionesActualesAPromocionesAnteriores() {
        // The current list and map themselves become the snapshot.
        promocionesPrioridadAplicadasAnterior = promocionesPrioridadAplicadas;
        mapCantidadVecesAplicaAnterior = mapCantidadVecesAplica;
    }

    public boolean huboCambiosPromocionesAplicadas() {
        // Example: with snapshot [A] applied twice and current [A] applied three times, the sizes
        // and membership match but the counts differ, so a change is reported.
        if(promocionesPrioridadAplicadas.size() != promocionesPrioridadAplicadasAnterior.size()){
            return true;
        }
        for(PromocionPrioridad promoUso : promocionesPrioridadAplicadas) {
            if(!promocionesPrioridadAplicadasAnterior.contains(promoUso)){
                return true;
            }
            // A missing count in the current map matches only a missing count in the snapshot.
            if(!Objects.equals(mapCantidadVecesAplica.get(promoUso.getId()), mapCantidadVecesAplicaAnterior.get(promoUso.getId()))){
                return true;
            }
        }
        return false;
    }

    public void actualizarHuboCambiosPromocionesAplicadas(ContextoPromocion contextoPromocion) {
        // The argument is checked only for null: the flag stays true only when it was already true
        // and a context is given, and otherwise it is reset to false.
        boolean huboCambios = false;
        if(contextoPromocion != null) {
            if(huboCambiosPromocionesAplicadas) {
                huboCambios = true;
            }
        }
        huboCambiosPromocionesAplicadas = huboCambios;
    }
}
