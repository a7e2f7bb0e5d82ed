/*
 * Extends the shared product model with transient data that other code fills in: fabricante and
 * rubro groups, stock records per node, the nearest node, and the price, image and replenishment
 * records and coverage items. Stock records live in a map keyed by Nodo. Each non-null store
 * through setNodoPorProductoStock also makes that record's node the inherited nodoActual, and the
 * no-argument stock getters read through it. The image, price and replenishment collection getters
 * always throw, so callers read the single records that a setter placed on this instance. The
 * remaining helpers derive answers from this state: stock tracking, sales policy, fractioning and
 * barcode matching.
 */
package com.brinovik.ftpos.gestion.producto.modelo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoImagen;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoPoliticaVentaValidatorEnum;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class Producto extends ProductoBase {

	private static final long serialVersionUID = 1756259704076599199L;

	public static final long ID_PND_VARIOS = 662956L;
	
	/**
	 * Every field below is transient, so Java serialization skips it and a deserialized copy has
	 * it null until it is set again.
	 */
	private transient Grupo fabricante;
	private transient Grupo rubro;
	private transient List<Grupo> grupos;
	private transient BigDecimal stock;
	
	private transient NodoPorProducto nodoPorProductoMasCercano;
	/**
	 * Stays null until the first setNodoPorProductoStock call, and cleanStock sets it back to
	 * null.
	 */
	private transient Map<Nodo, NodoPorProducto> mapNodoPorProductoStock; 
	private transient NodoPorProductoPrecio nodoPorProductoPrecio;
	private transient NodoPorProductoImagen nodoPorProductoImagen;
	private transient NodoPorProductoReposicion nodoPorProductoReposicion;
	private transient ItemConvenio cobertura;
	private transient ItemConvenio coberturaConvenio1;
	private transient ItemConvenio coberturaConvenio2;
	private transient Boolean mostrarEnColorProductoDeshabilitadoPorCodigoBarra;
	private transient Parametros.MostrarProductosDeshabilitadosTySPorCodigoDeBarra mostrarProductosDeshabilitadosPorCodigoDeBarra;

	/**
	 * Unchecked cast of the inherited set: the elements are not checked here, so a wrong element
	 * only fails when it is used as a GrupoProducto.
	 */
	@Override
    public Set<GrupoProducto> getGruposProducto() {
        return (Set<GrupoProducto>) super.getGruposProducto();
    }
    
    @Override
    public Set<NodoPorProducto> getNodosPorProducto() {
        return super.getNodosPorProducto();
    }

    /**
     * Always throws instead of returning; the single image record is kept in
     * nodoPorProductoImagen.
     */
    public Set<NodoPorProductoImagen> getNodosPorProductoImagen() {
    	throw new IllegalAccessError("Colección no mapeada! Usar ProductoManager para obtener el dato.");
    }

    @Override
    public Set<NodoPorProductoOferta> getNodosPorProductoOferta() {
        return super.getNodosPorProductoOferta();
    }

    public Set<NodoPorProductoPrecio> getNodosPorProductoPrecio() {
    	throw new IllegalAccessError("Colección no mapeada! Usar ProductoManager para obtener el dato.");
    }

    public Set<NodoPorProductoReposicion> getNodosPorProductoReposicion() {
    	throw new IllegalAccessError("Colección no mapeada! Usar ProductoManager para obtener el dato.");
    }

    @Deprecated
    public BigDecimal getPrecio() {
    	return getPrecioVentaSugerido();
    }

    /**
     * Overrides the inherited getter to return only what setFabricante stored on this instance,
     * otherwise null.
     */
    @Override
    public Grupo getFabricante() {
    	return fabricante;
    }

    public void setFabricante(Grupo fabricante) {
    	this.fabricante = fabricante;
    }
       
    public void setRubro(Grupo rubro) {
    	this.rubro = rubro;
    }

    @Override
    public Grupo getRubro() {
    	return rubro;
    }

    public NodoPorProducto getNodoPorProductoMasCercano() {
		return nodoPorProductoMasCercano;
	}

	public void setNodoPorProductoMasCercano(NodoPorProducto nodoPorProductoMasCercano) {
		this.nodoPorProductoMasCercano = nodoPorProductoMasCercano;
	}

	/**
	 * Reads the entry for nodoActual, the node of the last non-null record stored. It returns null
	 * before any store, after cleanStock, or when that node has no entry.
	 */
	public  NodoPorProducto getNodoPorProductoStock() {
	    return mapNodoPorProductoStock != null ? mapNodoPorProductoStock.get(nodoActual) : null; 
    }

    public NodoPorProducto getNodoPorProductoStock(Nodo nodo) {
        return mapNodoPorProductoStock != null ? mapNodoPorProductoStock.get(nodo) : null; 
    }

	/**
	 * The map is created even for a null argument, so a null call leaves an empty map rather than
	 * null. A non-null record replaces any earlier one for the same node and moves nodoActual,
	 * while records for other nodes stay. Example: store A for node N1, then B for N2;
	 * getNodoPorProductoStock() gives B and getNodoPorProductoStock(N1) gives A.
	 */
	public void setNodoPorProductoStock(NodoPorProducto nodoPorProductoStock) {
		
		if(mapNodoPorProductoStock == null) {
		    
			mapNodoPorProductoStock = new HashMap<Nodo, NodoPorProducto>();
		}
		
		if(nodoPorProductoStock == null) return;

        nodoActual = nodoPorProductoStock.getNodo();
		
	    mapNodoPorProductoStock.put(nodoActual, nodoPorProductoStock);
	}

	/**
	 * Never returns null: ZERO when the current node has no record or that record has no pending
	 * stock.
	 */
	public BigDecimal getStockPendiente() {

		if (getNodoPorProductoStock() != null

				&& getNodoPorProductoStock().getStockPendiente() != null) {

			return getNodoPorProductoStock().getStockPendiente();
		}
		
		return BigDecimal.ZERO;
	}

	public NodoPorProductoPrecio getNodoPorProductoPrecio() {
		return nodoPorProductoPrecio;
	}

	public void setNodoPorProductoPrecio(NodoPorProductoPrecio nodoPorProductoPrecio) {
		this.nodoPorProductoPrecio = nodoPorProductoPrecio;
	}

	public NodoPorProductoReposicion getNodoPorProductoReposicion() {
		return nodoPorProductoReposicion;
	}

	public void setNodoPorProductoReposicion(NodoPorProductoReposicion nodoPorProductoReposicion) {
		this.nodoPorProductoReposicion = nodoPorProductoReposicion;
	}

	public NodoPorProductoImagen getNodoPorProductoImagen() {
		return nodoPorProductoImagen;
	}

	public void setNodoPorProductoImagen(NodoPorProductoImagen nodoPorProductoImagen) {
		this.nodoPorProductoImagen = nodoPorProductoImagen;
	}

	public Imagen getImagen(){
		return (nodoPorProductoImagen != null) ? nodoPorProductoImagen.getImagen() : null;
	}
	
	/**
	 * Defaults to true when there are no node records or when no record has a non-null flag.
	 * Otherwise the first non-null flag in the set's iteration order wins, so with records {false,
	 * true} the answer depends on that order.
	 */
	public boolean getRequiereSeguimientoStock(){
		
		final Set<NodoPorProducto> nxpsStock = getNodosPorProducto(); 
		
		if(nxpsStock == null || nxpsStock.isEmpty()) return true;
		
		return nxpsStock.stream()
                .map(NodoPorProducto::getRequiereSeguimientoStock)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(Boolean.TRUE);
	}

	public ItemConvenio getCobertura() {
		return cobertura;
	}

	public void setCobertura(ItemConvenio cobertura) {
		this.cobertura = cobertura;
	}
	
	
	public ItemConvenio getCoberturaConvenio1() {
		return coberturaConvenio1;
	}

	public void setCoberturaConvenio1(ItemConvenio coberturaConvenio1) {
		this.coberturaConvenio1 = coberturaConvenio1;
	}

	public ItemConvenio getCoberturaConvenio2() {
		return coberturaConvenio2;
	}

	public void setCoberturaConvenio2(ItemConvenio coberturaConvenio2) {
		this.coberturaConvenio2 = coberturaConvenio2;
	}

	public Boolean getMostrarEnColorProductoDeshabilitadoPorCodigoBarra() {
		return mostrarEnColorProductoDeshabilitadoPorCodigoBarra;
	}

	public void setMostrarEnColorProductoDeshabilitadoPorCodigoBarra(
			Boolean mostrarEnColorProductoDeshabilitadoPorCodigoBarra) {
		this.mostrarEnColorProductoDeshabilitadoPorCodigoBarra = mostrarEnColorProductoDeshabilitadoPorCodigoBarra;
	}

	// Checks whether the política de venta of the nodoPorProductoPrecio matches the given one
	public boolean isTipoPoliticaVentaConfiguradaEqualTo(TipoPoliticaVentaValidatorEnum tipoPoliticaVentaValidatorEnum) {

		// This is null when there is no price record or the record has no policy;
		// Long.equals(null) is false, so nothing matches then.
		Long idTipoPoliticaVentaNxpp = nodoPorProductoPrecio != null && nodoPorProductoPrecio.getTipoPoliticaVenta() != null ?
				nodoPorProductoPrecio.getTipoPoliticaVenta().getId() : null;

		// The match is by policy id only, and a null enum or an enum without an id gives false.
		if (tipoPoliticaVentaValidatorEnum != null && tipoPoliticaVentaValidatorEnum.getPoliticaId() != null
				&& tipoPoliticaVentaValidatorEnum.getPoliticaId().equals(idTipoPoliticaVentaNxpp) ) {

			return true;
		} else {
			return false;
		}
	}

	public boolean isPoliticaVentaMostrador() {
		return isTipoPoliticaVentaConfiguradaEqualTo(TipoPoliticaVentaValidatorEnum.VENTA_MOSTRADOR);
	}

	/**
	 * The fraction comes from the record returned by the inherited
	 * getNodoPorProdReposMasCercanoReponePorPadre; a missing record or a null fraction gives
	 * false.
	 */
	public boolean isFraccionado() {
		NodoPorProductoReposicion nxprod = getNodoPorProdReposMasCercanoReponePorPadre();
		
		if (nxprod != null && nxprod.getFraccion() != null) {
			// ONE.compareTo(f) < 1 means f >= 1, so a fraction of 1 or 10 gives true and 0.5 gives
			// false. compareTo ignores scale, so 1.00 counts as 1.
			if (BigDecimal.ONE.compareTo(nxprod.getFraccion()) < 1)
				return true;
			else
				return false;
		}

		return false;
	}

	/**
	 * This is a substring match, not equality: gtin "07791234567890" matches the code
	 * "7791234567890". gtin and getCodigoBarra() must be non-null, because String.contains throws
	 * NullPointerException on null.
	 */
	public boolean perteneceGTIN(String gtin) {

		if (gtin.contains(getCodigoBarra())) return true;

		if(getCodigosProducto() == null || getCodigosProducto().isEmpty()) return false;

		// Only codes whose type id equals TipoCodigo.ID_BARRAS are tried. Codes of other types are
		// skipped even if they appear inside gtin.
		for(final ProductoCodigo pc: getCodigosProducto()) {

			if( TipoCodigo.ID_BARRAS.equals(pc.getTipoCodigo().getId()) && gtin.contains(pc.getCodigo())){
				return true;
			}
		}

		return false;
	}

	public void cleanStock() {
		// With null this call only creates the map if it is missing and leaves nodoActual
		// unchanged. The next line then drops the map, so both stock getters return null
		// afterwards.
		setNodoPorProductoStock(null);
		this.mapNodoPorProductoStock = null; 
		this.setNodoPorProductoMasCercano(null);
		cleanMovimientosStockActual();
	}

	/**
	 * Left out of Jackson JSON. It holds only what setStock stored and is separate from the
	 * per-node records that getStockPendiente reads.
	 */
	@JsonIgnore
    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }
}
