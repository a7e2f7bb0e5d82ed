/*
 * Product model that carries descriptive and tax data, links to per-node records, and a per-node
 * cache of current stock movements keyed by deposit. A caller first selects a node, either with
 * setNodoActual or by loading movements through setMovimientosStockActual or
 * putMovimientoStockActual, which take the node from the movements themselves. The stock readers
 * then look only at that node's inner map and pick a deposit from a value's entity, from the
 * configured deposit, or from an explicit list. Equality and hashing use four text fields plus the
 * parent's, and the string part of the hash is cached until one of those fields is set again.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.nodo.NodoPorTipoAlicuotaIva;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.stock.modelo.MovimientoStock;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The stock getters and the IVA-adjusted price depend on transient state that is filled in from
 * outside, so a freshly built or freshly loaded instance reports zero stock and a zero net price
 * until that state is set.
 */
public class ProductoBase extends Basic implements IProducto {
	private static final long serialVersionUID = -5453158126124073267L;
	private String nombre;
	private String descripcion;
	private String codigoBarra;
	private String codigoTroquel;
	private String codigoExterno;
	private Long codigoAlfabeta;
	private String nombreExterno;
	private String nombreCorto;
	private Boolean esInyectable;
	private Long cantDosis;
	private String codigoUbicacion;
	private Calendar fechaActualizacion;
	/**
	 * Still read by toString, so removing this field changes the text every product prints.
	 */
	@Deprecated
	private BigDecimal precioVentaSugerido;
	/**
	 * Transient, so it is not part of the serialized state and must be set again on each instance
	 * before getPrecioVentaNodoSinIVA returns anything but zero.
	 */
	private transient BigDecimal precioVentaNodo;
	private TipoAlicuotaIva tipoAlicuotaIva;
	private String iat;
	private String ippt;
	private String situacaoTributaria;
	private String stockActualyAcumulado;
	
	/**
	 * Each constant's id has the same text as the matching UNIDAD_MEDIDA_* String constant further
	 * down in the class, so either form can be compared against the unidadDeMedida field.
	 */
	public enum UnidadesDeMedida {  
		//Nombre								(Id, 	Descripcion, 	Traduccion)
		UNIDAD_MEDIDA_CM			("CM" , 	"Centímetro", 		"@@centimeter"),
		/**
		 * The column layout follows the header comment above: id, Spanish description, then a
		 * translation key.
		 */
		UNIDAD_MEDIDA_CC			("CC" , "Centímetro Cúbico", "@@cubicCentimeter"),
		UNIDAD_MEDIDA_L				("L" , 	"Litro", 				"@@liter"),
		UNIDAD_MEDIDA_KG			("KG" , 	"Kilogramo",		"@@kilogram"),
		UNIDAD_MEDIDA_GR			("GR" , 	"Gramo",				"@@gram"),
		UNIDAD_MEDIDA_M				("M" , 	"Metro",				"@@meter"),
		UNIDAD_MEDIDA_M2			("M2" , 	"Metro Cuadrado",	"@@squareMeter"),
		UNIDAD_MEDIDA_ML			("ML" , 	"Mililitro",		"@@mililiter"),
		UNIDAD_MEDIDA_U				("U" , 	"Unidad",			"@@unit");
		
		private String id;
		private String descripcion;
		private String traduccion;
		
		UnidadesDeMedida(String id, String descripcion, String traduccion) {
			this.id = id;
			this.descripcion = descripcion;
			this.traduccion = traduccion;
		}
		
	    /**
	     * Returns a new stream over values() on each call, so it can be consumed once per call
	     * without affecting other callers.
	     */
	    public static Stream<UnidadesDeMedida> stream() {
	    	return Stream.of(UnidadesDeMedida.values());
	    }
	    
	    /**
		 * @return the id
		 */
		public String getId() {
			return id;
		}
		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			// Enum constants exist once per class loader, so this setter and the other two change
			// the value that every user of this constant sees, not a copy.
			this.id = id;
		}
		/**
		 * @return the descripcion
		 */
		public String getDescripcion() {
			return descripcion;
		}
		/**
		 * @param descripcion the descripcion to set
		 */
		public void setDescripcion(String descripcion) {
			this.descripcion = descripcion;
		}
		/**
		 * @return the traduccion
		 */
		public String getTraduccion() {
			return traduccion;
		}
		/**
		 * @param traduccion the traduccion to set
		 */
		public void setTraduccion(String traduccion) {
			this.traduccion = traduccion;
		}
	}
	
	// Tipo de producto
	public static final Short TIPO_PRODUCTO = 1;
	/**
	 * Values for tipoProducto; the field defaults to TIPO_PRODUCTO when no setter has been called.
	 */
	public static final Short TIPO_SERVICIO = 2;
	
	// Tipo de movimiento
	public static final Short PRECIO 		= 1;
	/**
	 * These reuse the numbers 1 and 2 of the product-type constants, so a bare Short cannot tell
	 * the two sets apart without knowing which field it came from.
	 */
	public static final Short REPOSICION 		= 2;
	
	//tipo de producto determina si es producto o servicio
	private Short tipoProducto = TIPO_PRODUCTO;
	
	public static final Long ID_PROD_HONORARIO_OFIC_FCIA = 777L;
	public static final String MONTO_CUENTA_CORRIENTE = "MONTO CUENTA CORRIENTE";
	
	/**
	 * Plain String forms of the UnidadesDeMedida ids, kept in the same text so stored
	 * unidadDeMedida values match either.
	 */
	public static final String UNIDAD_MEDIDA_CM = "CM";
	public static final String UNIDAD_MEDIDA_CC = "CC";
	public static final String UNIDAD_MEDIDA_L = "L";
	public static final String UNIDAD_MEDIDA_KG = "KG";
	public static final String UNIDAD_MEDIDA_GR = "GR";
	public static final String UNIDAD_MEDIDA_M = "M";
	public static final String UNIDAD_MEDIDA_M2 = "M2";
	public static final String UNIDAD_MEDIDA_ML = "ML";
	public static final String UNIDAD_MEDIDA_U = "U";
	
	private String unidadDeMedida;
	private Double coeficiente;
	private Estado				estado;
    /**
     * Upper-bounded wildcard: the getter can be read as GrupoProductoBase, but no element can be
     * added through it without a cast.
     */
    private Set<? extends GrupoProductoBase> gruposProducto;

    /**
     * These sets start empty rather than null, although each setter can replace them with whatever
     * the caller passes, including null.
     */
    private Set<NodoPorProducto> nodosPorProducto = new HashSet<NodoPorProducto>();
    private Set<NodoPorProductoPrecio> nodosPorProductoPrecio = new HashSet<NodoPorProductoPrecio>();
    private Set<NodoPorProductoReposicion> nodosPorProductoReposicion = new HashSet<NodoPorProductoReposicion>();
    private Set<NodoPorProductoOferta> nodosPorProductoOferta = new HashSet<NodoPorProductoOferta>();
    private Set<NodoPorProductoImagen> nodosPorProductoImagen = new HashSet<NodoPorProductoImagen>();
    private NodoPorProductoPrecio nodoPorProductoPrecio;
    private Set<ProductoCodigo> codigosProducto = new HashSet<ProductoCodigo>();

    
    /**
     * Cached string part of hashCode; null means it must be rebuilt. The four setters that feed
     * hashCode and equals reset it to null.
     */
    transient private String stringHashcode = null;
    transient private Set<ItemListaPrecio> itemsListaPrecio;
    transient private List<GrupoBase> grupos;
    transient private GrupoBase fabricante;
    transient private GrupoBase rubro;
    transient private List<GrupoBase> ubicacion;
    transient private NodoPorProductoReposicion nodoPorProdRepos;
    /**
     * Several transient reposition records are held side by side; this class only stores and
     * returns them and never chooses between them.
     */
    transient private NodoPorProductoReposicion nodoPorProdReposMasCercanoProvForzado;

    transient private NodoPorProductoReposicion nodoPorProdReposMasCercanoReponePorPadre;
    transient private NodoPorProductoReposicion nodoPorProdReposMasCercanoPoliticaReposicion;
    transient private NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva;

	
    transient private Integer embalaje;
    transient private BigDecimal peso;
    transient private BigDecimal alto;
    transient private BigDecimal ancho;
    transient private BigDecimal profundidad;
	
    // Depositos con cache de Stock Actual!
    transient private Map<Nodo, Map<Short, MovimientoStock>> mapMovimientosStockActualPorDeposito = new HashMap<Nodo, Map<Short,MovimientoStock>>();
    /**
     * Per node, the deposits that the last setMovimientosStockActual declared as loaded.
     * contieneTodosLosDepositosEnMemoria checks against it, and putMovimientoStockActual on its
     * own never adds to it.
     */
    transient private Map<Nodo, Set<Short>> mapDepositosEnCache = new HashMap<Nodo, Set<Short>>();
    
    // Nodo Actual que se está consultando, para poder cargar todos los datos por Nodo desde los métodos.
    protected transient Nodo nodoActual;
    
    
    
    // Si no hay configuración, por defecto se setea en 1.
    private transient Short depositoConfiguradoFarmaciaODefault1 = 1;
    
    /**
     * Not part of equals or hashCode, so changing it is harmless for hashed collections.
     */
    private String observacion;
    
	/**
	 * @return the embalaje
	 */
	public Integer getEmbalaje() {
		return embalaje;
	}
	/**
	 * @param embalaje the embalaje to set
	 */
	public void setEmbalaje(Integer embalaje) {
		this.embalaje = embalaje;
	}
	/**
	 * @return the peso
	 */
	public BigDecimal getPeso() {
		return peso;
	}
	/**
	 * @param peso the peso to set
	 */
	public void setPeso(BigDecimal peso) {
		this.peso = peso;
	}
	/**
	 * @return the alto
	 */
	public BigDecimal getAlto() {
		return alto;
	}
	/**
	 * @param alto the alto to set
	 */
	public void setAlto(BigDecimal alto) {
		this.alto = alto;
	}
	/**
	 * @return the ancho
	 */
	public BigDecimal getAncho() {
		return ancho;
	}
	/**
	 * @param ancho the ancho to set
	 */
	public void setAncho(BigDecimal ancho) {
		this.ancho = ancho;
	}
	/**
	 * @return the profundidad
	 */
	public BigDecimal getProfundidad() {
		return profundidad;
	}
	/**
	 * @param profundidad the profundidad to set
	 */
	public void setProfundidad(BigDecimal profundidad) {
		this.profundidad = profundidad;
	}
	/**
	 * @return the codigoExterno
	 */
	public String getCodigoExterno() {
		return codigoExterno;
	}
	/**
	 * @param codigoExterno the codigoExterno to set
	 */
	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
		// Clearing the cache makes the next hashCode call rebuild the string part with the new
		// value.
		this.stringHashcode = null;
	}
	/**
	 * @return the nombreCorto
	 */
	public String getNombreCorto() {
		return nombreCorto;
	}
	/**
	 * @param nombreCorto the nombreCorto to set
	 */
	public void setNombreCorto(String nombreCorto) {
		this.nombreCorto = nombreCorto;
		this.stringHashcode = null;
	}
	/**
	 * @return the nombreExterno
	 */
	public String getNombreExterno() {
		return nombreExterno;
	}
	/**
	 * @param nombreExterno the nombreExterno to set
	 */
	public void setNombreExterno(String nombreExterno) {
		// nombreExterno is not used by hashCode or equals, so this setter leaves the cached hash
		// string alone, as do the other setters that do not reset it.
		this.nombreExterno = nombreExterno;
	}
	@Override
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
		this.stringHashcode = null;
	}
	public String getCodigoBarra() {
		return codigoBarra;
	}
	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}
	public String getCodigoTroquel() {
		return codigoTroquel;
	}
	public void setCodigoTroquel(String codigoTroquel) {
		this.codigoTroquel = codigoTroquel;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
		this.stringHashcode = null;
	}
	public String getObservacion() {
		return observacion;
	}
	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}
	public Set<? extends GrupoProductoBase> getGruposProducto() {
		return gruposProducto;
	}
	public void setGruposProducto(
			Set<? extends GrupoProductoBase> gruposProducto) {
		this.gruposProducto = gruposProducto;
	}


	public Set<NodoPorProducto> getNodosPorProducto() {
		return nodosPorProducto;
	}
	
	public Set<NodoPorProductoPrecio> getNodosPorProductoPrecio() {
		return nodosPorProductoPrecio;
	}
	public void setNodosPorProductoPrecio(
			Set<NodoPorProductoPrecio> nodosPorProductoPrecio) {
		this.nodosPorProductoPrecio = nodosPorProductoPrecio;
	}
	public void setNodosPorProducto(Set<NodoPorProducto> nodosPorProducto) {
		this.nodosPorProducto = nodosPorProducto;
	}
	public Set<NodoPorProductoReposicion> getNodosPorProductoReposicion() {
		return nodosPorProductoReposicion;
	}
	public void setNodosPorProductoReposicion(
			Set<NodoPorProductoReposicion> nodosPorProductoReposicion) {
		this.nodosPorProductoReposicion = nodosPorProductoReposicion;
	}

	public Set<NodoPorProductoOferta> getNodosPorProductoOferta() {
		return nodosPorProductoOferta;
	}
	public void setNodosPorProductoOferta(
			Set<NodoPorProductoOferta> nodosPorProductoOferta) {
		this.nodosPorProductoOferta = nodosPorProductoOferta;
	}
	public Set<NodoPorProductoImagen> getNodosPorProductoImagen() {
		return nodosPorProductoImagen;
	}
	public void setNodosPorProductoImagen(
			Set<NodoPorProductoImagen> nodosPorProductoImagen) {
		this.nodosPorProductoImagen = nodosPorProductoImagen;
	}

	
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	


	public Long getCantDosis() {
		return cantDosis;
	}
	public void setCantDosis(Long cantDosis) {
		this.cantDosis = cantDosis;
	}
	
	public String getCodigoUbicacion() {
		return codigoUbicacion;
	}
	public void setCodigoUbicacion(String codigoUbicacion) {
		this.codigoUbicacion = codigoUbicacion;
	}
	public Boolean getEsInyectable() {
		return esInyectable;
	}
	public void setEsInyectable(Boolean esInyectable) {
		this.esInyectable = esInyectable;
	}
	
	/**
	 * False when no node is selected, because the helper then returns an empty map, and also false
	 * when the selected node has no movements yet.
	 */
	@Override
	public boolean isLoadedMovimientosStockActuales() {
		return !getMovimientosStockActualPorDeposito().isEmpty();
	}
	
	@Override
	public Short getDepositoConfiguradoFarmaciaODefault1() {
		return depositoConfiguradoFarmaciaODefault1;
	}

	@Override
	public void setDepositoConfiguradoFarmaciaODefault1(
			Short depositoConfiguradoFarmaciaODefault1) {
		this.depositoConfiguradoFarmaciaODefault1 = depositoConfiguradoFarmaciaODefault1;
	}
	
	/**
	 * The value's entity wins when it is a deposit-type entity whose codigo parses as a Short, for
	 * example codigo "3" gives deposit 3. Otherwise the configured deposit is used, or 1 if that
	 * is null.
	 */
	@Override
	public Short getDepositoParaAfectarStock(ValorBase valor) {
		Short depositoParaAfectarStock = null;
		if (valor != null) {
			Entidad entidad = valor.getEntidad();
			if (entidad != null && entidad.isTipoEntidadDeposito()) {
				try {
					// Short.valueOf also rejects numbers outside the short range, so a codigo like
					// "40000" takes the same logged path as non-numeric text.
					depositoParaAfectarStock = Short.valueOf(entidad.getCodigo());
				} catch (NumberFormatException e) {
					getLogger().error("El c\u00f3digo de la entidad " + entidad.getNombre() + "(id=" + entidad.getId() + ") de tipo Dep\u00f3sito no tiene un n\u00famero short configurado.");
				}
			}
		}

		// Reached on a null value, a null or non-deposit entity, or a codigo that failed to parse.
		if (depositoParaAfectarStock == null) {
			// Si no se encontró deposito o valor, entonces se afecta el deposito configurado para la farmacia o uno por defecto.
			if (getDepositoConfiguradoFarmaciaODefault1() != null) {
				depositoParaAfectarStock = getDepositoConfiguradoFarmaciaODefault1();
			} else {
				// Needed because setDepositoConfiguradoFarmaciaODefault1 accepts null, which would
				// otherwise leave the result null.
				depositoParaAfectarStock = 1;
			}
		}

		return depositoParaAfectarStock;
	}
	
	/**
	 * Switches which node's inner maps the stock getters read. Data loaded for other nodes stays
	 * in the maps and comes back when that node is selected again.
	 */
	public void setNodoActual(Nodo nodoActual) {
		this.nodoActual = nodoActual;
	}
	
	/**
	 * True only when a node is selected, the collection is non-empty and every deposit in it was
	 * declared by setMovimientosStockActual for that node. A deposit can count as loaded with no
	 * movement stored for it, and then its stock reads as zero.
	 */
	@Override
	public boolean contieneTodosLosDepositosEnMemoria(Collection<Short> depositos) {
		if (depositos == null || depositos.isEmpty() || nodoActual == null) {
			return false;
		}
		for (Short deposito : depositos) {
			// The earlier nodoActual check guarantees the helper returns a set here, not null.
			if (!getMapDepositosEnCache().contains(deposito)) {
				return false;
			} 
		}
		return true;
	}
	
	/**
	 * Same test as the negation of isLoadedMovimientosStockActuales; the null check cannot fire,
	 * because the helper returns an empty map instead of null.
	 */
	@Override
	public boolean isEmptyMovimientosStockPorDeposito() {
		Map<Short, MovimientoStock> movimientosStockActualPorDeposito = getMovimientosStockActualPorDeposito();
		if (movimientosStockActualPorDeposito == null || movimientosStockActualPorDeposito.isEmpty()) {
			return true;
		}
		return false;
	}
	
	@Override
	public void putMovimientoStockActual(Short deposito, MovimientoStock movimientoStockActual) {
		// A null movement throws NullPointerException here. Taking the node from the movement also
		// changes nodoActual for every later read, so storing a movement of another node switches
		// the product to that node.
		nodoActual = movimientoStockActual.getNodo();
		Map<Short, MovimientoStock> movimientosStockActualPorDeposito = getMovimientosStockActualPorDeposito();
		movimientosStockActualPorDeposito.put(deposito, movimientoStockActual);
	}
	
	/**
	 * Creates and registers an empty inner map the first time a node is seen, so later puts
	 * through the returned map stay in the cache.
	 */
	private Map<Short, MovimientoStock> getMovimientosStockActualPorDeposito() {
		if (nodoActual == null) {
			return Collections.emptyMap(); // No se devuelve null para que los métodos sigan andando sin NPE.
		}
		Map<Short, MovimientoStock> movimientosStockActualPorDeposito = mapMovimientosStockActualPorDeposito.get(nodoActual);
		if (movimientosStockActualPorDeposito == null) {
			movimientosStockActualPorDeposito = new HashMap<Short, MovimientoStock>();
			mapMovimientosStockActualPorDeposito.put(nodoActual, movimientosStockActualPorDeposito);
		}
		return movimientosStockActualPorDeposito;
	}
	
	/**
	 * Returns null rather than an empty set when no node is selected, so callers must rule that
	 * case out first, as the two public users do.
	 */
	private Set<Short> getMapDepositosEnCache() {
		if (nodoActual == null) {
			return null;
		}
		Set<Short> depositosEnCache = mapDepositosEnCache.get(nodoActual);
		if (depositosEnCache == null) {
			depositosEnCache = new HashSet<Short>();
			mapDepositosEnCache.put(nodoActual, depositosEnCache);
		}
		return depositosEnCache;
	}
	
	public void cleanMovimientosStockActual() {
		// This early return keeps the clear on the next lines from running against the null that
		// getMapDepositosEnCache returns without a node.
		if (nodoActual == null) {
			return;
		}
		getMovimientosStockActualPorDeposito().clear();
		getMapDepositosEnCache().clear();
	}
	
	/**
	 * Replaces the selected node's cache wholesale. For example, movements for deposits 1 and 3
	 * with depositosParaCache {1, 2, 3} leave the map as {1, 3} and the declared set as {1, 2, 3}.
	 * A null or empty list returns early and keeps the previous node and data.
	 */
	@Override
	public void setMovimientosStockActual(List<MovimientoStock> movimientosStockActual, Set<Short> depositosParaCache) {
		if (movimientosStockActual == null || movimientosStockActual.isEmpty()) {
			return;
		}
		
		// The node comes from the first movement only, so the list is expected to hold movements
		// of a single node.
		nodoActual = movimientosStockActual.get(0).getNodo();
		Map<Short, MovimientoStock> movimientosStockActualPorDeposito = getMovimientosStockActualPorDeposito();
		Set<Short> depositosEnCache = getMapDepositosEnCache();
		// Both the map and the declared set are cleared before refilling, so deposits from an
		// earlier load do not survive a reload.
		movimientosStockActualPorDeposito.clear();
		depositosEnCache.clear();
		if (movimientosStockActual != null) {
			if (depositosParaCache != null) {
				// The declared set is copied from the argument and is not derived from the
				// movements, so it can name deposits with no movement.
				depositosEnCache.addAll(depositosParaCache);
			}
			if (movimientosStockActual.isEmpty()
					|| movimientosStockActual.get(0) == null) {
				return;
			}
			// Each movement is keyed by its own deposit; two movements for the same deposit keep
			// only the later one.
			for (MovimientoStock mov : movimientosStockActual) {
				putMovimientoStockActual(mov.getDeposito(), mov);
			}
		}
	}
	
	/**
	 * Returns null, not zero, when the deposit has no movement for the selected node or no node is
	 * selected.
	 */
	@Override
	public MovimientoStock getMovimientoStockActual(Short deposito) {
		return getMovimientosStockActualPorDeposito().get(deposito);
	}
	
	/**
	 * Combines deposit selection with the cache lookup; a missing movement or a null stock figure
	 * yields ZERO, so callers cannot tell "not loaded" from "zero stock".
	 */
	@Override
	public BigDecimal getStockActual(ValorBase valor) {
		MovimientoStock movimientoStock = getMovimientoStockActual(getDepositoParaAfectarStock(valor));
		if (movimientoStock == null || movimientoStock.getStockActual() == null) {
			return BigDecimal.ZERO;
		}
		return movimientoStock.getStockActual();
	}
	
	/**
	 * Skips the value-based choice and reads the configured deposit directly; if that setting is
	 * null the lookup finds nothing and the result is ZERO.
	 */
	@Override
	public BigDecimal getStockActual() {
		MovimientoStock movimientoStock = getMovimientoStockActual(getDepositoConfiguradoFarmaciaODefault1());
		if (movimientoStock == null || movimientoStock.getStockActual() == null) {
			return BigDecimal.ZERO;
		}
		return movimientoStock.getStockActual();
	}
	
	/**
	 * Adds the stock of each listed deposit in list order, skipping missing ones. For example, [1,
	 * 2] with stock 5 in deposit 1 and nothing for 2 gives 5. A deposit listed twice is added
	 * twice, and a null list throws.
	 */
	@Override
	public BigDecimal getStockActual(List<Short> depositos) {
		BigDecimal stockTotal = BigDecimal.ZERO;
		for (Short deposito : depositos) {
			MovimientoStock movimientoStock = getMovimientoStockActual(deposito);
			if (movimientoStock != null && movimientoStock.getStockActual() != null) {
				stockTotal = stockTotal.add(movimientoStock.getStockActual());
			}
		}
		return stockTotal;
	}
		
	/**
	 * Uses whatever node is currently selected; with none selected the map lookup below finds no
	 * key and the result is ZERO.
	 */
	@Override
	public BigDecimal getStockActualTodosLosDepositos() {
		return getStockActualTodosLosDepositos(nodoActual);
	}
	/**
	 * Reads the outer map directly, so it neither changes nodoActual nor creates an inner map. A
	 * node that only got an empty inner map from an earlier lookup also sums to ZERO.
	 */
	@Override
	public BigDecimal getStockActualTodosLosDepositos(Nodo nodo) {
		if (!mapMovimientosStockActualPorDeposito.containsKey(nodo)) {
			return BigDecimal.ZERO;
		}
		BigDecimal stockTotal = BigDecimal.ZERO;
		// Se suman todos los depositos con movimientos cargados para el nodo
		for (MovimientoStock movimientoStock : mapMovimientosStockActualPorDeposito.get(nodo).values()) {
			if (movimientoStock != null && movimientoStock.getStockActual() != null) {
				stockTotal = stockTotal.add(movimientoStock.getStockActual());
			}
		}
		return stockTotal;
	}
	
	public Long getCodigoAlfabeta() {
		return codigoAlfabeta;
	}
	/**
	 * @param codigoAlfabeta the codigoAlfabeta to set
	 */
	public void setCodigoAlfabeta(Long codigoAlfabeta) {
		this.codigoAlfabeta = codigoAlfabeta;
	}
	public Set<ProductoCodigo> getCodigosProducto() {
		return codigosProducto;
	}
	public void setCodigosProducto(Set<ProductoCodigo> codigosProducto) {
		this.codigosProducto = codigosProducto;
	}
	@Deprecated
	public BigDecimal getPrecioVentaSugerido() {
		return this.precioVentaSugerido;
	}
	
	@Deprecated
	public void setPrecioVentaSugerido(BigDecimal precioVentaSugerido) {
		this.precioVentaSugerido = precioVentaSugerido;
	}
	/**
	 * @param precioVentaNodo the precioVentaNodo to set
	 */
	public void setPrecioVentaNodo(BigDecimal precioVentaNodo) {
		this.precioVentaNodo = precioVentaNodo;
	}
	/**
	 * @return the precioVentaNodo
	 */
	public BigDecimal getPrecioVentaNodo() {
		return precioVentaNodo;
	}
	
	/**
	 * Returns ZERO unless the node price, the node IVA record and its alicuota are all set;
	 * otherwise the stored node price and the arguments 2 and 4 are passed to getMontoSinIva.
	 */
	public BigDecimal getPrecioVentaNodoSinIVA() {
		if(getPrecioVentaNodo() != null
				&& this.getNodoPorTipoAlicuotaIva() != null
				&& this.getNodoPorTipoAlicuotaIva().getAlicuota()!= null){
			
			BigDecimal pvp = getPrecioVentaNodo();
			return getNodoPorTipoAlicuotaIva().getMontoSinIva(pvp, 2, 4);
		}
		else
			return BigDecimal.ZERO;
	}
	
	/**
	 * Same guard as the no-argument form, including the stored node price, but the given pvp is
	 * the amount passed to getMontoSinIva.
	 */
	public BigDecimal getPrecioVentaNodoSinIVA(BigDecimal pvp) {
		if(getPrecioVentaNodo() != null
				&& this.getNodoPorTipoAlicuotaIva() != null
				&& this.getNodoPorTipoAlicuotaIva().getAlicuota()!= null){
							
			return getNodoPorTipoAlicuotaIva().getMontoSinIva(pvp, 2, 4);
		}
		else
			return BigDecimal.ZERO;
	}
	/**
	 * @return the unidadDeMedida
	 */
	public String getUnidadDeMedida() {
		return unidadDeMedida;
	}
	/**
	 * @param unidadDeMedida the unidadDeMedida to set
	 */
	public void setUnidadDeMedida(String unidadDeMedida) {
		this.unidadDeMedida = unidadDeMedida;
	}
	/**
	 * @return the coeficiente
	 */
	public Double getCoeficiente() {
		return coeficiente;
	}
	/**
	 * @param coeficiente the coeficiente to set
	 */
	public void setCoeficiente(Double coeficiente) {
		this.coeficiente = coeficiente;
	}
	/**
	 * @param tipoAlicuotaIva the tipoAlicuotaIva to set
	 */
	public void setTipoAlicuotaIva(TipoAlicuotaIva tipoAlicuotaIva) {
		this.tipoAlicuotaIva = tipoAlicuotaIva;
	}
	/**
	 * @return the tipoAlicuotaIva
	 */
	public TipoAlicuotaIva getTipoAlicuotaIva() {
		return tipoAlicuotaIva;
	}
	/**
	 * @param tipoProducto the tipoProducto to set
	 */
	public void setTipoProducto(Short tipoProducto) {
		this.tipoProducto = tipoProducto;
	}
	/**
	 * @return the tipoProducto
	 */
	public Short getTipoProducto() {
		return tipoProducto;
	}
	
	
	/**
	 * The string part is built once and kept in stringHashcode until a setter of codigoExterno,
	 * descripcion, nombre or nombreCorto clears it. Do not change
	 * those fields while the product sits in a hash-based collection. Each field adds the decimal
	 * text of its hashCode, and a null adds nothing. For example, codigoExterno hash 12 and nombre
	 * hash -5, with the rest null, give "12-5".
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// The parent's hash is folded in first, so two products with equal text fields still
		// differ when the parent's part differs.
		int result = super.hashCode();
		if(stringHashcode==null){
			StringBuffer buffer = new StringBuffer();
			buffer.append(codigoExterno==null?"":codigoExterno.hashCode());
			buffer.append(descripcion==null?"":descripcion.hashCode());
			buffer.append(nombre==null?"":nombre.hashCode());
			buffer.append(nombreCorto==null?"":nombreCorto.hashCode());
			stringHashcode = buffer.toString();
		}
		result = prime * result + stringHashcode.hashCode();
		return result;
	}
	
	/**
	 * Uses the same four text fields as hashCode, plus the parent's equality and an exact class
	 * match, so equal objects also get equal hashes.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Runs before the class check; the parent's equals has to cope with arbitrary objects,
		// including null, because obj is only dereferenced after it.
		if (!super.equals(obj))
			return false;
		// Exact class comparison, so a subclass instance never equals a plain ProductoBase even
		// with the same fields.
		if (getClass() != obj.getClass())
			return false;
		ProductoBase other = (ProductoBase) obj;
		if (codigoExterno == null) {
			if (other.codigoExterno != null)
				return false;
		} else if (!codigoExterno.equals(other.codigoExterno))
			return false;
		if (descripcion == null) {
			if (other.descripcion != null)
				return false;
		} else if (!descripcion.equals(other.descripcion))
			return false;
		if (nombre == null) {
			if (other.nombre != null)
				return false;
		} else if (!nombre.equals(other.nombre))
			return false;
		if (nombreCorto == null) {
			if (other.nombreCorto != null)
				return false;
		} else if (!nombreCorto.equals(other.nombreCorto))
			return false;
		return true;
	}
	/**
	 * Shows the deprecated suggested price, not precioVentaNodo.
	 */
	@Override
	public String toString() {
		return "Prod [" + nombre + ", $Sug=" + precioVentaSugerido + "]";
	}
	/**
	 * @return the iat
	 */
	public String getIat() {
		return iat;
	}
	/**
	 * @param iat the iat to set
	 */
	public void setIat(String iat) {
		this.iat = iat;
	}
	/**
	 * @return the ippt
	 */
	public String getIppt() {
		return ippt;
	}
	/**
	 * @param ippt the ippt to set
	 */
	public void setIppt(String ippt) {
		this.ippt = ippt;
	}
	/**
	 * @return the situacaoTributaria
	 */
	public String getSituacaoTributaria() {
		return situacaoTributaria;
	}
	/**
	 * @param situacaoTributaria the situacaoTributaria to set
	 */
	public void setSituacaoTributaria(String situacaoTributaria) {
		this.situacaoTributaria = situacaoTributaria;
	}
	/**
	 * @param itemsListaPrecio the itemsListaPrecio to set
	 */
	public void setItemsListaPrecio(Set<ItemListaPrecio> itemsListaPrecio) {
		this.itemsListaPrecio = itemsListaPrecio;
	}
	/**
	 * @return the itemsListaPrecio
	 */
	public Set<ItemListaPrecio> getItemsListaPrecio() {
		return itemsListaPrecio;
	}
	/**
	 * @return the grupos
	 */
	public List<GrupoBase> getGrupos() {
		return grupos;
	}
	/**
	 * @param grupos the grupos to set
	 */
	public void setGrupos(List<GrupoBase> grupos) {
		this.grupos = grupos;
	}
	/**
	 * @return the fabricante
	 */
	public GrupoBase getFabricante() {
		return fabricante;
	}
	/**
	 * @param fabricante the fabricante to set
	 */
	public void setFabricante(GrupoBase fabricante) {
		this.fabricante = fabricante;
	}
	/**
	 * @param rubro the rubro to set
	 */
	public void setRubro(GrupoBase rubro) {
		this.rubro = rubro;
	}
	/**
	 * @return the rubro
	 */
	public GrupoBase getRubro() {
		return rubro;
	}
	/**
	 * @return the ubicacion
	 */
	public List<GrupoBase> getUbicacion() {
		return ubicacion;
	}
	/**
	 * @param ubicacion the ubicacion to set
	 */
	public void setUbicacion(List<GrupoBase> ubicacion) {
		this.ubicacion = ubicacion;
	}	
		
	/**
	 * With a null nombre an empty string goes to formatearValorParaAuditar; otherwise the text is
	 * "nombre=" followed by the name.
	 */
	@Override
	public String valorParaAuditar(){
		String toString = new String();
		if(nombre != null) toString += "nombre="+nombre;
		return formatearValorParaAuditar(toString);
	}

	/**
	 * @return the nodoPorProdRepos
	 */
	public NodoPorProductoReposicion getNodoPorProdRepos() {
		return nodoPorProdRepos;
	}

	/**
	 * @param nodoPorProdRepos the nodoPorProdRepos to set
	 */
	public void setNodoPorProdRepos(NodoPorProductoReposicion nodoPorProdRepos) {
		this.nodoPorProdRepos = nodoPorProdRepos;
	}

	public NodoPorProductoReposicion getNodoPorProdReposMasCercanoProvForzado() {
		return nodoPorProdReposMasCercanoProvForzado;
	}

	public void setNodoPorProdReposMasCercanoProvForzado(
			NodoPorProductoReposicion nodoPorProdReposMasCercanoProvForzado) {
		this.nodoPorProdReposMasCercanoProvForzado = nodoPorProdReposMasCercanoProvForzado;
	}

	/**
	 * @return the nodoPorProdReposMasCercanoReponePorPadre
	 */
	public NodoPorProductoReposicion getNodoPorProdReposMasCercanoReponePorPadre() {
		return nodoPorProdReposMasCercanoReponePorPadre;
	}

	/**
	 * @param nodoPorProdReposMasCercanoReponePorPadre the nodoPorProdReposMasCercanoReponePorPadre to set
	 */
	public void setNodoPorProdReposMasCercanoReponePorPadre(
			NodoPorProductoReposicion nodoPorProdReposMasCercanoReponePorPadre) {
		this.nodoPorProdReposMasCercanoReponePorPadre = nodoPorProdReposMasCercanoReponePorPadre;
	}

	/**
	 * @return the nodoPorProdReposMasCercanoPoliticaReposicion
	 */
	public NodoPorProductoReposicion getNodoPorProdReposMasCercanoPoliticaReposicion() {
		return nodoPorProdReposMasCercanoPoliticaReposicion;
	}

	/**
	 * @param nodoPorProdReposMasCercanoPoliticaReposicion the nodoPorProdReposMasCercanoPoliticaReposicion to set
	 */
	public void setNodoPorProdReposMasCercanoPoliticaReposicion(
			NodoPorProductoReposicion nodoPorProdReposMasCercanoPoliticaReposicion) {
		this.nodoPorProdReposMasCercanoPoliticaReposicion = nodoPorProdReposMasCercanoPoliticaReposicion;
	}

	@Override
	public NodoPorTipoAlicuotaIva getNodoPorTipoAlicuotaIva() {
		return nodoPorTipoAlicuotaIva;
	}

	/**
	 * @param nodoPorTipoAlicuotaIva the nodoPorTipoAlicuotaIva to set
	 */
	public void setNodoPorTipoAlicuotaIva(
			NodoPorTipoAlicuotaIva nodoPorTipoAlicuotaIva) {
		this.nodoPorTipoAlicuotaIva = nodoPorTipoAlicuotaIva;
	}

	/**
	 * @return the stockActualyAcumulado
	 */
	public String getStockActualyAcumulado() {
		return stockActualyAcumulado;
	}

	/**
	 * @param stockActualyAcumulado the stockActualyAcumulado to set
	 */
	public void setStockActualyAcumulado(String stockActualyAcumulado) {
		this.stockActualyAcumulado = stockActualyAcumulado;
	}

	/**
	 * intValue drops the fraction toward zero, so 12.7 and 40.2 give "12 / 40". A null total gives
	 * just "12", and a null first argument leaves the previous text untouched.
	 */
	@Override
	public void setStockActualyAcumulado(BigDecimal stockActual, BigDecimal stockActualTodosLosDepositos) {
		if (stockActual == null) {
			return;
		}
		StringBuilder stock = new StringBuilder();
		stock = stock.append(Integer.valueOf(stockActual.intValue()).toString());
		if (stockActualTodosLosDepositos != null) {
			stock = stock.append(" / ");
			stock = stock.append(Integer.valueOf(stockActualTodosLosDepositos.intValue()).toString());
		}
		this.stockActualyAcumulado = stock.toString();
	}

	/**
	 * @return the fechaActualizacion
	 */
	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}

	/**
	 * @param fechaActualizacion the fechaActualizacion to set
	 */
	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

	/**
	 * @return the nodoPorProductoPrecio
	 */
	public NodoPorProductoPrecio getNodoPorProductoPrecio() {
		return nodoPorProductoPrecio;
	}

	/**
	 * @param nodoPorProductoPrecio the nodoPorProductoPrecio to set
	 */
	public void setNodoPorProductoPrecio(NodoPorProductoPrecio nodoPorProductoPrecio) {
		this.nodoPorProductoPrecio = nodoPorProductoPrecio;
	}
	
}
