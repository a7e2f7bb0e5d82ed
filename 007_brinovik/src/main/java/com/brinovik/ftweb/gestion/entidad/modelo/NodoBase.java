/*
 * Holds the settings of a commercial node on top of EntidadComercial: its hierarchy code and
 * level, several CuentaBase accounts, margins, replication level, price type and agreement-editing
 * mode. Several setters also write the inherited fields (codigo, nombre, nombreCorto,
 * codigoExterno), so the node field and the base field hold the same value when set through the
 * node setter. Jurisdiction lives in two places, the inherited code and codigoJurisdiccionNodo,
 * and setCodigoJurisdiccion moves any node value into the inherited one. Nested enums turn stored
 * String or Short codes into levels, replication modes and current-account purchase options, and
 * static helpers compare jurisdiction codes.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.gestion.modelo.TipoNodo;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class NodoBase extends EntidadComercial {

	private static final long serialVersionUID = -4503947432668825750L;
	
	public static final String NODO = "nodo";
	
	private String codigoJerarquico;
	private Boolean concentrador;
	private TipoNodo tipoNodo;
	private String tipoStock;
	private String descripcion;

	private BigDecimal margenDesbalanceo;
	private CuentaBase cuentaDesbalanceo;
	private CuentaBase cuentaGravadoIva21;
	private CuentaBase cuentaGravadoIva10;
	private CuentaBase cuentaIva21;
	private CuentaBase cuentaIva10;
	private CuentaBase cuentaVentasExentas;
	private String nombreCortoNodo;
	private String nombreNodo;
	private Integer diaCorte;
	private BigDecimal margenInformeZ;
	
	private Integer codigoJurisdiccionNodo;
	private transient Integer codigoJurisdiccionParaAplicarIIBB;
	
	private Boolean subeDatos;
	private Integer idInterno;
	private Short nivelReplicacion;
	
	private Short nivel;
	
	private Short tipoPrecio;
	
	private Short modoEdicionConvenios;
	
	/**
	 * Cached text form of idInterno, filled lazily by getIdInternoAsString; being transient, it is
	 * null again after deserialization and is rebuilt on the next read. setIdInterno does not
	 * refresh it, so a cached text keeps its old value.
	 */
	private transient String idInternoAsString;
    
    private String compraCtaCorriente;
    
    /**
     * Maps the stored codes "0", "1" and "2" to NUNCA, SIEMPRE and PREGUNTA; toString returns the
     * code so that get can match on it. getCompraCuentaCorriente resolves through
     * NodoPorEntidad.CompraCuentaCorriente, not through this enum.
     */
    @Deprecated
	public enum CompraCtaCorriente {
		NUNCA("0"),
		SIEMPRE("1"),
		PREGUNTA("2");
		private final String id;
	
		private CompraCtaCorriente(String id) {
			this.id = id;
		}	
		public String toString() {
			return id;
		}	
	
		/**
		 * Linear search over the three constants; any id that is not an exact match, null
		 * included, ends in IllegalArgumentException.
		 */
		public static CompraCtaCorriente get(String id) {
		    for (CompraCtaCorriente ccc : CompraCtaCorriente.values())
		        if (ccc.toString().equals(id))
		            return ccc;
		    throw new IllegalArgumentException("Id no válido para el enum NodoPorEntidad.compraCtaCorriente");
		}
		
	}
    
    public NodoBase() {
		
	}

	/**
	 * Six hierarchy levels, each with a String option, a Short id and a label; option and id carry
	 * the same digit, e.g. SOCIEDAD is "5" and 5, and toString returns the id rather than the
	 * constant name.
	 */
	public enum NivelNodo {
		BRINOVIK("1", (short) 1, "Brinovik"), DELEGACION("2", (short) 2, "Delegacion"), 
		GRUPO("3", (short) 3, "Grupo"), SUBGRUPO("4", (short) 4, "SubGrupo"),
		SOCIEDAD("5", (short) 5, "Sociedad"), LOCAL("6", (short) 6, "Local");
		
		private final String opcion;
		private final Short id;
		private final String descripcion;
		
		private NivelNodo(String opcion, Short id, String descripcion) {
			this.opcion = opcion;
			this.id = id;
			this.descripcion = descripcion;
		}
		
		public String getOpcion() {
			return opcion;
		}
		
		public Short getId() {
			return id;
		}
		
		public String getDescripcion() {
			return descripcion;
		}
		
		/**
		 * Returns the level whose id equals the argument; null or any id outside 1 to 6 throws
		 * IllegalArgumentException.
		 */
		public static NivelNodo get(Short id) {
	        for (NivelNodo ccc: NivelNodo.values())
	            if (ccc.getId().equals(id))
	                return ccc;
	        throw new IllegalArgumentException("Id no válido para el enum NodoBase.NivelNodo");
	    }
		
		/**
		 * Scans every level without stopping and keeps the id of the matching option, returning
		 * null when nothing matches: "3" gives 3, "7" or null gives null.
		 */
		public static Short getValorFromOpcion(String opcion) {
			Short valorShort = null;
			
			for (NivelNodo opcionActual : NivelNodo.values()) {
				if (opcionActual.getOpcion().equals(opcion)) {
					valorShort = opcionActual.getId();
				}
			}
			
			return valorShort;
		}
		
		/**
		 * Inverse of getValorFromOpcion: 4 gives "4", while null or an unknown value gives null
		 * instead of throwing.
		 */
		public static String getOpcionFromValor(Short valor) {
			String opcion = null;
			
			for (NivelNodo valorActual : NivelNodo.values()) {
				if (valorActual.getId().equals(valor)) {
					opcion = valorActual.getOpcion();
				}
			}
			
			return opcion;
		}
		
		@Override
		public String toString() {
			return id.toString();
		}
	}
	
	/**
	 * Two replication modes keyed by Short 0 and 1; toString returns the id, the same text
	 * getIdNivelReplicacionCombo produces from a stored level.
	 */
	public enum NivelReplicacion {
		SINCRONIZACION_COMPLETA(new Short("0"), "Sincronización Completa"),
		NO_SINCRONIZAR(new Short("1"), "No Sincronizar");
		
		private final Short id;
		private final String descripcion;
		
		private NivelReplicacion(Short id, String descripcion) {
			this.id = id;
			this.descripcion = descripcion;
		}
		
		public Short getId() {
			return id;
		}
		
		public String getDescripcion() {
			return descripcion;
		}
		
		@Override
		public String toString() {
			return id.toString();
		}
	}
	
	/**
	 * A non-null code replaces the inherited jurisdiction and clears codigoJurisdiccionNodo. A
	 * null argument leaves the inherited value alone; then, if it is null and a node code exists,
	 * the node code is moved into it and cleared. Example: inherited null, node 902, called with
	 * null gives inherited 902 and node null; called with 901 gives inherited 901 and node null.
	 */
	@Override
	public void setCodigoJurisdiccion(Integer codigoJurisdiccion) {
		if (codigoJurisdiccion != null) {
			super.setCodigoJurisdiccion(codigoJurisdiccion);
			
			//Se pone en null el codigoJurisdiccionNodo para poder usar directamente la del tercero.
			setCodigoJurisdiccionNodo(null);
		}
		
		//Si la jurisdiccion del tercero es null, se migra la jurisdiccion del nodo
		if ( (super.getCodigoJurisdiccion() == null) && (getCodigoJurisdiccionNodo() != null) ) {
			super.setCodigoJurisdiccion(getCodigoJurisdiccionNodo());
			setCodigoJurisdiccionNodo(null);
		}
	}
	
	public Integer getCodigoJurisdiccionNodo() {
		return codigoJurisdiccionNodo;
	}

	public void setCodigoJurisdiccionNodo(Integer codigoJurisdiccionNodo) {
		this.codigoJurisdiccionNodo = codigoJurisdiccionNodo;
	}

	/**
	 * Same move as the second half of setCodigoJurisdiccion, working on the field directly; the
	 * node code is cleared even when the inherited jurisdiction already had a value, so in that
	 * case the node code is dropped.
	 */
	@Deprecated
	public void migrarCodigoJurisdiccionSiNecesario() {
		if (this.codigoJurisdiccionNodo != null) {
			if (super.getCodigoJurisdiccion() == null) {
				super.setCodigoJurisdiccion(codigoJurisdiccionNodo);
			}
			
			codigoJurisdiccionNodo = null;
			
		}
		
	}

	public Boolean getSubeDatos() {
		return subeDatos;
	}

	public void setSubeDatos(Boolean subeDatos) {
		this.subeDatos = subeDatos;
	}
	
	/**
	 * A null flag counts as false, so the text is "NO" unless subeDatos is explicitly true.
	 */
	public String getPuedeSubirDatos() {
		return subeDatos != null && subeDatos ? "SI" : "NO";
	}

	public Integer getIdInterno() {
		return idInterno;
	}

	public void setIdInterno(Integer idInterno) {
		this.idInterno = idInterno;
	}
	
	public String getIdInternoAsString() {
		if (idInternoAsString == null) {
			// A missing idInterno yields a single space rather than null.
			idInternoAsString = getIdInterno() != null ? getIdInterno().toString() : " ";
		}
		return idInternoAsString;
	}

	/**
	 * Null is stored as a single space, the same text the getter builds for a missing idInterno;
	 * whatever is stored here is what later getter calls return, even if it differs from
	 * idInterno.
	 */
	public void setIdInternoAsString(String idInternoAsString) {
		if (idInternoAsString == null) {
			idInternoAsString = " ";
		}
		this.idInternoAsString = idInternoAsString;
	}

	public CuentaBase getCuentaGravadoIva10() {
		return cuentaGravadoIva10;
	}

	public void setCuentaGravadoIva10(CuentaBase cuentaGravadoIva10) {
		this.cuentaGravadoIva10 = cuentaGravadoIva10;
	}

	public CuentaBase getCuentaGravadoIva21() {
		return cuentaGravadoIva21;
	}

	public void setCuentaGravadoIva21(CuentaBase cuentaGravadoIva21) {
		this.cuentaGravadoIva21 = cuentaGravadoIva21;
	}

	public CuentaBase getCuentaIva10() {
		return cuentaIva10;
	}

	public void setCuentaIva10(CuentaBase cuentaIva10) {
		this.cuentaIva10 = cuentaIva10;
	}

	public CuentaBase getCuentaIva21() {
		return cuentaIva21;
	}

	public void setCuentaIva21(CuentaBase cuentaIva21) {
		this.cuentaIva21 = cuentaIva21;
	}

	public CuentaBase getCuentaVentasExentas() {
		return cuentaVentasExentas;
	}

	public void setCuentaVentasExentas(CuentaBase cuentaVentasExentas) {
		this.cuentaVentasExentas = cuentaVentasExentas;
	}

	public String getCodigoJerarquico() {
		return codigoJerarquico;
	}

	/**
	 * Also writes the inherited codigo, so the hierarchy code doubles as the entity code; setting
	 * codigo on the base alone leaves codigoJerarquico unchanged.
	 */
	public void setCodigoJerarquico(String codigoJerarquico) {
		super.setCodigo(codigoJerarquico);
		this.codigoJerarquico = codigoJerarquico;
	}

	public TipoNodo getTipoNodo() {
		return tipoNodo;
	}

	public void setTipoNodo(TipoNodo tipoNodo) {
		this.tipoNodo = tipoNodo;
	}

	public Boolean getConcentrador() {
		return concentrador;
	}

	public void setConcentrador(Boolean concentrador) {
		this.concentrador = concentrador;
	}

	public String getTipoStock() {
		return tipoStock;
	}

	public void setTipoStock(String tipoStock) {
		this.tipoStock = tipoStock;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public BigDecimal getMargenDesbalanceo() {
		return margenDesbalanceo;
	}

	public void setMargenDesbalanceo(BigDecimal margenDesbalanceo) {
		this.margenDesbalanceo = margenDesbalanceo;
	}

	public CuentaBase getCuentaDesbalanceo() {
		return cuentaDesbalanceo;
	}

	public void setCuentaDesbalanceo(CuentaBase cuentaDesbalanceo) {
		this.cuentaDesbalanceo = cuentaDesbalanceo;
	}

	public String getNombreCortoNodo() {
		return nombreCortoNodo;
	}

	/**
	 * Writes the inherited nombreCorto as well; setNombreNodo follows the same pattern with
	 * nombre.
	 */
	public void setNombreCortoNodo(String nombreCortoNodo) {
		super.setNombreCorto(nombreCortoNodo);
		this.nombreCortoNodo = nombreCortoNodo;
	}

	public String getNombreNodo() {
		return nombreNodo;
	}

	public void setNombreNodo(String nombreNodo) {
		super.setNombre(nombreNodo);
		this.nombreNodo = nombreNodo;
	}
	
	/**
	 * There is no separate field: the node's external code is the inherited codigoExterno.
	 */
	public String getCodigoExternoNodo() {
		return super.getCodigoExterno();
	}

	public void setCodigoExternoNodo(String codigoExternoNodo) {
		super.setCodigoExterno(codigoExternoNodo);
	}

	public Integer getDiaCorte() {
		return diaCorte;
	}

	public void setDiaCorte(Integer diaCorte) {
		this.diaCorte = diaCorte;
	}

	public BigDecimal getMargenInformeZ() {
		return margenInformeZ;
	}

	public void setMargenInformeZ(BigDecimal margenInformeZ) {
		this.margenInformeZ = margenInformeZ;
	}

	public Short getNivelReplicacion() {
		return nivelReplicacion;
	}

	public void setNivelReplicacion(Short nivelReplicacion) {
		this.nivelReplicacion = nivelReplicacion;
	}

	public String getTransferenciaSucursal() {
		return transferenciaSucursal;
	}

	public String getCompraCtaCorriente() {
		return compraCtaCorriente;
	}

	public void setCompraCtaCorriente(String compraCtaCorriente) {
		this.compraCtaCorriente = compraCtaCorriente;
	}

	/**
	 * A null or empty stored code falls back to NUNCA; any other text is resolved by
	 * NodoPorEntidad.CompraCuentaCorriente.get.
	 */
	public NodoPorEntidad.CompraCuentaCorriente getCompraCuentaCorriente() {
		if (getCompraCtaCorriente() == null || getCompraCtaCorriente().isEmpty()) {
			return NodoPorEntidad.CompraCuentaCorriente.NUNCA;
		}
		
		return NodoPorEntidad.CompraCuentaCorriente.get(getCompraCtaCorriente());
	}

	public Short getTipoPrecio() {
		return tipoPrecio;
	}

	public void setTipoPrecio(Short tipoPrecio) {
		this.tipoPrecio = tipoPrecio;
	}

	public Short getModoEdicionConvenios() {
		return modoEdicionConvenios;
	}

	public void setModoEdicionConvenios(Short modoEdicionConvenios) {
		this.modoEdicionConvenios = modoEdicionConvenios;
	}
	
	/**
	 * The result depends on how Entidad.ModoEdicionConvenios.get treats the stored Short,
	 * including a null one.
	 */
	public Entidad.ModoEdicionConvenios getModoEdicionConveniosEnum() {
		return Entidad.ModoEdicionConvenios.get(modoEdicionConvenios);
	}
	
	/**
	 * Text form of the replication level: 1 becomes "1", and null stays null.
	 */
	public String getIdNivelReplicacionCombo() {
		if (getNivelReplicacion() == null) {
			return null;
		}
		return getNivelReplicacion().toString();
	}
	
	/**
	 * Parsed with new Short(String), so null, non-numeric text or a number outside -32768 to 32767
	 * throws NumberFormatException.
	 */
	public void setIdNivelReplicacionCombo(String nivelReplicacionCombo) {
		setNivelReplicacion(new Short(nivelReplicacionCombo));
	}

	public Short getNivel() {
		return nivel;
	}

	public void setNivel(Short nivel) {
		this.nivel = nivel;
	}

	/**
	 * Compares the SOCIEDAD id 5 against nivel with equals on the constant, so a null nivel gives
	 * false; isNivelNodoGrupo does the same with 3.
	 */
	public boolean isNivelNodoSociedad() {
		return NodoBase.NivelNodo.SOCIEDAD.getId().equals(this.getNivel());
	}
	
	public boolean isNivelNodoGrupo() {
		return NodoBase.NivelNodo.GRUPO.getId().equals(this.getNivel());
	}	
	
	/**
	 * Jurisdiction codes used by the static comparison helpers below.
	 */
	public static final Integer JURISDICCION_CABA = 901;
	public static final Integer JURISDICCION_BSAS = 902;
	public static final Integer JURISDICCION_ENTRERIOS = 908;
	public static final Integer JURISDICCION_MENDOZA = 913;
	public static final Integer JURISDICCION_MISIONES = 914;
	public static final Integer JURISDICCION_SALTA = 917;
	/**
	 * Holds two of the six codes, 901 and 908; Arrays.asList gives a fixed-size list, so add or
	 * remove throws UnsupportedOperationException.
	 */
	public static final List<Integer> JURISDICCIONES_PADRON_BRINOVIK = Arrays.asList(JURISDICCION_CABA, JURISDICCION_ENTRERIOS);
	
	/**
	 * Calling equals on the constant makes a null argument return false instead of throwing; the
	 * other helpers follow the same rule.
	 */
	public static boolean isJurisdiccionCABA(Integer jurisdiccion) {
		return JURISDICCION_CABA.equals(jurisdiccion);
	}	

	public static boolean isJurisdiccionBsAs(Integer jurisdiccion) {
		return JURISDICCION_BSAS.equals(jurisdiccion);
	}
		
	public static boolean isJurisdiccionEntreRios(Integer jurisdiccion) {
		return JURISDICCION_ENTRERIOS.equals(jurisdiccion);
	}

	public static boolean isJurisdiccionMendoza(Integer jurisdiccion) {
		return JURISDICCION_MENDOZA.equals(jurisdiccion);
	}

	public static boolean isJurisdiccionMisiones(Integer jurisdiccion) {
		return JURISDICCION_MISIONES.equals(jurisdiccion);
	}
	
	public static boolean isJurisdiccionSalta(Integer jurisdiccion) {
		return JURISDICCION_SALTA.equals(jurisdiccion);
	}		

}
