/*
 * Holds one agreement entry of a contract: it links a Contrato, an Entidad, a Condicion and a set
 * of ContratoConvenioCodigo, with validity dates, a priority and several Short settings. Three
 * nested enums turn the stored Short codes into string options made of decimal digits and back,
 * and throw IllegalArgumentException on values they do not know. The enum getters treat a null
 * stored code as the first constant. Equality and hashing look only at contrato, entidad, the two
 * validity dates, prioridad and the Basic part. clone builds a new entry with copied codes that
 * point to the copy, valid from the moment of cloning and with no end date.
 */
package com.brinovik.ftweb.contrato.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.modelo.TipoRedondeo;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class ContratoConvenio extends Basic implements Cloneable, Serializable {

	private static final long	serialVersionUID	= 2514315352380569881L;

	private Entidad				entidad;

	/**
	 * Kept apart from entidad; nothing in this class keeps the two in step, and clone copies
	 * neither this field nor idEntidad from the codes.
	 */
	private Long				idEntidad;

	private Contrato			contrato;

	private Short				prioridad;

	private Short				copia;

	private Short				copiaTemporal;

	private Short				copiaCupon;

	private Short				copiaCuponTemporal;

	private Short				generarValorPorItem;

	private Calendar			fechaVigenciaDesde;

	private Calendar			fechaVigenciaHasta;

	private Condicion			condicion;

	/**
	 * Starts as an empty HashSet in the constructor, so membership depends on the element type's
	 * equals and hashCode.
	 */
	private Set<ContratoConvenioCodigo>	codigos;

	private TipoEntidad			tipoEntidad;

	private TipoRedondeo		tipoRedondeo;

	private Short 				impresionDescuento;

	/**
	 * Valor {@link Short} que identifica el modo de aplicar la condición
	 */
	private Short modoAplicacion;

	/**
	 * Valor {@link Short} que identifica el Origen del Convenio
	 */
	private Short origen;

	public static enum ImpresionDescuento {
		TODOS(null, " "),
		ITEM((short) 1, "En el \u00edtem"),
		FORMA_PAGO((short) 2, "En la forma de pago");
		
		private final Short		id;
		private final String	descripcion;
	
		private ImpresionDescuento(Short id, String descripcion) {
			this.id = id;
			this.descripcion = descripcion;
		}

		public String getOpcion() {
			return this.id != null ? Integer.toString(this.id.intValue()) : "";
		}
		
		public Short getId() {
			return id;
		}
		
		public String getDescripcion() {
			return descripcion;
		}
		
		/**
		 * Blank input, meaning null, empty or only whitespace, gives null. Otherwise the option is
		 * matched against each constant, so "2" gives 2 (FORMA_PAGO). An unknown option such as
		 * "3" throws.
		 */
		public static Short getValorFromOpcion(String opcion) {
			if (StringUtils.isBlank(opcion)) {
				return null;
			}
			for (ImpresionDescuento opcionActual : ImpresionDescuento.values()) {
				if (opcion.equals(opcionActual.getOpcion())) {
					return opcionActual.getId();
				}
			}
			throw new IllegalArgumentException("Opci\u00f3n " + opcion + " no v\u00e1lida para el enum ContratoConvenio.ImpresionDescuento");
		}
		
		public static String getOpcionFromValor(Short valor) {
			for (ImpresionDescuento valorActual : ImpresionDescuento.values()) {
				if (((valor == null) && (valorActual.getId() == null))
					|| ((valor != null) && valor.equals(valorActual.getId()))) {
					return valorActual.getOpcion();
				}
			}
			throw new IllegalArgumentException("Valor " + valor + " no v\u00e1lido para el enum ContratoConvenio.ImpresionDescuento");
		}
	}
	
	public static enum ModoAplicacion {
		CONVENIO(1, "Convenio"),
		PRECIO_BASE(2, "Precio Base");
	
		/**
		 * Stored as an int. The constructor narrows to short and the value widens back, so getId's
		 * cast loses nothing for 1 and 2.
		 */
		private final int		id;
		private final String	descripcion;
	
		private ModoAplicacion(int id, String descripcion) {
			this.id = (short)id;
			this.descripcion = descripcion;
		}

		public String getOpcion() {
			return Integer.toString(this.id);
		}
		
		public short getId() {
			return (short) this.id;
		}
		
		public String getDescripcion() {
			return descripcion;
		}
		
		/**
		 * Only null gives null. An empty or blank string matches neither "1" nor "2" and throws.
		 */
		public static Short getValorFromOpcion(String opcion) {
			if (opcion == null) {
				return null;
			}
			for (ModoAplicacion opcionActual : ModoAplicacion.values()) {
				if (opcionActual.getOpcion().equals(opcion)) {
					return opcionActual.getId();
				}
			}
			throw new IllegalArgumentException("Opci\u00f3n " + opcion + " no v\u00e1lida para el enum ContratoConvenio.ModoAplicacion");
		}
		
		/**
		 * A non-null value is unboxed and resolved through get, so 2 gives "2". A value such as 7
		 * throws from get.
		 */
		public static String getOpcionFromValor(Short valor) {
			if (valor == null) {
				return null;
			}
			return ModoAplicacion.get(valor).getOpcion();
		}
		
		/**
		 * Linear scan over the constants, compared as primitive shorts. A code with no constant
		 * throws rather than returning null.
		 */
		public static ModoAplicacion get(short valor) {
			for (ModoAplicacion valorActual : ModoAplicacion.values()) {
				if (valorActual.getId() == valor) {
					return valorActual;
				}
			}
			throw new IllegalArgumentException("Valor " + valor + " no v\u00e1lido para el enum ContratoConvenio.ModoAplicacion");
		}
	}

	public static enum Origen {
		CONTRATO(1, "Contrato"),
		CONVENIO_ANTERIOR(2, "Convenio Anterior");
	
		private final int		id;
		private final String	descripcion;
	
		private Origen(int id, String descripcion) {
			this.id = (short)id;
			this.descripcion = descripcion;
		}
		
		public String getOpcion() {
			return Integer.toString(this.id);
		}
		
		public short getId() {
			return (short) this.id;
		}
		
		public String getDescripcion() {
			return descripcion;
		}
		
		/**
		 * Same rules as ModoAplicacion: null gives null, "1" gives 1 (CONTRATO), and any other
		 * string throws.
		 */
		public static Short getValorFromOpcion(String opcion) {
			if (opcion == null) {
				return null;
			}
			for (Origen opcionActual : Origen.values()) {
				if (opcion.equals(opcionActual.getOpcion())) {
					return opcionActual.getId();
				}
			}
			throw new IllegalArgumentException("Opci\u00f3n " + opcion + " no v\u00e1lida para el enum ContratoConvenio.Origen");
		}
		
		public static String getOpcionFromValor(Short valor) {
			if (valor == null) {
				return null;
			}
			return Origen.get(valor).getOpcion();
		}
		
		/**
		 * Scans the constants; an unknown code throws.
		 */
		public static Origen get(short valor) {
			for (Origen valorActual : Origen.values()) {
				if (valorActual.getId() == valor) {
					return valorActual;
				}
			}
			throw new IllegalArgumentException("Valor " + valor + " no v\u00e1lido para el enum ContratoConvenio.Origen");
		}
	}

	public Short getImpresionDescuento() {
		return impresionDescuento;
	}

	public void setImpresionDescuento(Short nuevoImpresionDescuento) {
		this.impresionDescuento = nuevoImpresionDescuento;
	}

	public Short getModoAplicacion() {
		return modoAplicacion;
	}

	public void setModoAplicacion(Short _modoAplicacion) {
		this.modoAplicacion = _modoAplicacion;
	}

	/**
	 * A null stored code defaults to CONVENIO. A stored code other than 1 or 2 throws from
	 * ModoAplicacion.get.
	 */
	public ModoAplicacion getModoAplicacionEnum ()	{	
		if (getModoAplicacion() == null)
			return ModoAplicacion.CONVENIO;
		else
			return ModoAplicacion.get(getModoAplicacion());
	}

	/**
	 * Goes through getModoAplicacionEnum, so a null code counts as CONVENIO here.
	 */
	public boolean isModoAplicacionCONVENIO ()
	{	return ModoAplicacion.CONVENIO.equals(getModoAplicacionEnum());	}

	public boolean isModoAplicacionPRECIO_BASE ()
	{	return ModoAplicacion.PRECIO_BASE.equals(getModoAplicacionEnum());	}

	public Short getOrigen() {
		return origen;
	}

	public void setOrigen(Short origen) {
		this.origen = origen;
	}

	/**
	 * A null stored code defaults to CONTRATO. Unknown codes throw from Origen.get.
	 */
	public Origen getOrigenEnum ()	{	
		if (getOrigen() == null)
			return Origen.CONTRATO;
		else
			return Origen.get(getOrigen());
	}

	/**
	 * A null origen answers true here through the CONTRATO default.
	 */
	public boolean isOrigenCONTRATO ()
	{	return Origen.CONTRATO.equals(getOrigenEnum());	}

	public boolean isOrigenCONVENIO_ANTERIOR ()
	{	return Origen.CONVENIO_ANTERIOR.equals(getOrigenEnum());	}

	public ContratoConvenio() {
		super();
		// The set is created at once so that clone and removeCodigo can use getCodigos on a new
		// instance without checking for null.
		setCodigos(new HashSet<ContratoConvenioCodigo>());
	}

	public Entidad getEntidad() {
		return entidad;
	}

	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}

	public Long getIdEntidad() {
		return idEntidad;
	}

	public void setIdEntidad(Long idEntidad) {
		this.idEntidad = idEntidad;
	}

	public Contrato getContrato() {
		return contrato;
	}

	public void setContrato(Contrato contrato) {
		this.contrato = contrato;
	}

	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	public Short getCopia() {
		return copia;
	}

	public void setCopia(Short copia) {
		this.copia = copia;
	}

	public Short getCopiaTemporal() {
		return copiaTemporal;
	}

	public void setCopiaTemporal(Short copiaTemporal) {
		this.copiaTemporal = copiaTemporal;
	}

	public Short getCopiaCupon() {
		return copiaCupon;
	}

	public void setCopiaCupon(Short copiaCupon) {
		this.copiaCupon = copiaCupon;
	}

	public Short getCopiaCuponTemporal() {
		return copiaCuponTemporal;
	}

	public void setCopiaCuponTemporal(Short copiaCuponTemporal) {
		this.copiaCuponTemporal = copiaCuponTemporal;
	}

	public Short getGenerarValorPorItem() {
		return generarValorPorItem;
	}

	public void setGenerarValorPorItem(Short generarValorPorItem) {
		this.generarValorPorItem = generarValorPorItem;
	}

	public Calendar getFechaVigenciaDesde() {
		return fechaVigenciaDesde;
	}

	public void setFechaVigenciaDesde(Calendar fechaVigenciaDesde) {
		this.fechaVigenciaDesde = fechaVigenciaDesde;
	}

	public Calendar getFechaVigenciaHasta() {
		return fechaVigenciaHasta;
	}

	public void setFechaVigenciaHasta(Calendar fechaVigenciaHasta) {
		this.fechaVigenciaHasta = fechaVigenciaHasta;
	}

	public Condicion getCondicion() {
		return condicion;
	}

	public void setCondicion(Condicion condicion) {
		this.condicion = condicion;
	}

	public Set<ContratoConvenioCodigo> getCodigos() {
		return codigos;
	}

	public void setCodigos(Set<ContratoConvenioCodigo> codigos) {
		this.codigos = codigos;
	}

	/**
	 * Recreates the set if it was set to null, then links the code back to this entry before
	 * adding it.
	 */
	public void addCodigo(ContratoConvenioCodigo contratoConvenioCodigo) {
		if (getCodigos() == null) {
			setCodigos(new HashSet<ContratoConvenioCodigo>());
		}
		contratoConvenioCodigo.setContratoConvenio(this);
		getCodigos().add(contratoConvenioCodigo);
	}

	/**
	 * Clears the back-reference, then removes the code. This assumes the set is not null, because
	 * there is no recreation here as in addCodigo.
	 */
	public void removeCodigo(ContratoConvenioCodigo contratoConvenioCodigo) {
		contratoConvenioCodigo.setContratoConvenio(null);
		getCodigos().remove(contratoConvenioCodigo);
	}

	/**
	 * Combines the Basic hash with the same five fields that equals compares. Changing any of them
	 * while the entry sits in a hashed collection leaves it filed under the old hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((contrato == null) ? 0 : contrato.hashCode());
		result = prime * result + ((entidad == null) ? 0 : entidad.hashCode());
		result = prime * result + ((fechaVigenciaDesde == null) ? 0 : fechaVigenciaDesde.hashCode());
		result = prime * result + ((fechaVigenciaHasta == null) ? 0 : fechaVigenciaHasta.hashCode());
		result = prime * result + ((prioridad == null) ? 0 : prioridad.hashCode());
		return result;
	}

	/**
	 * super.equals runs before the exact class check, so instances of subclasses are never equal.
	 * Condicion, codigos, the copy settings, the mode and the origin do not take part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		ContratoConvenio other = (ContratoConvenio) obj;
		if (contrato == null) {
			if (other.contrato != null) return false;
		} else if (!contrato.equals(other.contrato)) return false;
		if (entidad == null) {
			if (other.entidad != null) return false;
		} else if (!entidad.equals(other.entidad)) return false;
		if (fechaVigenciaDesde == null) {
			if (other.fechaVigenciaDesde != null) return false;
		} else if (!fechaVigenciaDesde.equals(other.fechaVigenciaDesde)) return false;
		if (fechaVigenciaHasta == null) {
			if (other.fechaVigenciaHasta != null) return false;
		} else if (!fechaVigenciaHasta.equals(other.fechaVigenciaHasta)) return false;
		if (prioridad == null) {
			if (other.prioridad != null) return false;
		} else if (!prioridad.equals(other.prioridad)) return false;
		return true;
	}

	public TipoEntidad getTipoEntidad() {
		return tipoEntidad;
	}

	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}

	/**
	 * The bracketed "name [fields]" layout is what valorParaAuditar relies on when it cuts out the
	 * field list.
	 */
	@Override
	public String toString() {
		return "ContratoConvenio [entidad=" + this.entidad + ", contrato=" + this.contrato + ", condicion="
			+ this.condicion + "]";
	}

	@Override
	public String valorParaAuditar() {
		String toString = this.toString();
		return formatearValorParaAuditar(toString.substring(toString.indexOf("[") + 1, toString.lastIndexOf("]")));
	}

	public TipoRedondeo getTipoRedondeo() {
		return tipoRedondeo;
	}

	public void setTipoRedondeo(TipoRedondeo tipoRedondeo) {
		this.tipoRedondeo = tipoRedondeo;
	}

	/**
	 * Builds the copy through the constructor instead of super.clone, so no Basic state is carried
	 * over. Entidad, contrato, condicion and the other references are shared with the source. The
	 * validity starts at the current time and has no end date, whatever the source dates were.
	 */
	public ContratoConvenio clone() {
		ContratoConvenio cClonado = new ContratoConvenio();
		cClonado.setTipoEntidad(getTipoEntidad());
		cClonado.setEntidad(getEntidad());
		cClonado.setContrato(getContrato());
		cClonado.setPrioridad(getPrioridad());
		cClonado.setFechaVigenciaDesde(Calendar.getInstance());
		cClonado.setFechaVigenciaHasta(null);
		cClonado.setCondicion(getCondicion());
		cClonado.setTipoRedondeo(getTipoRedondeo());
		cClonado.setCopia(getCopia());
		cClonado.setCopiaTemporal(getCopiaTemporal());
		cClonado.setCopiaCupon(getCopiaCupon());
		cClonado.setCopiaCuponTemporal(getCopiaCuponTemporal());
		cClonado.setGenerarValorPorItem(getGenerarValorPorItem());
		cClonado.setImpresionDescuento (getImpresionDescuento());
		cClonado.setModoAplicacion (getModoAplicacion());		
		cClonado.setOrigen (getOrigen());		
		
		// Each code becomes a new object with the same entity, percentages, discounts, dates and
		// amounts. The codes of the source are left attached to the source.
		for (ContratoConvenioCodigo cc : getCodigos()) {
			ContratoConvenioCodigo ccodigoClonado = new ContratoConvenioCodigo();
			ccodigoClonado.setEntidad(cc.getEntidad());
			ccodigoClonado.setPorcentajeOrigen(cc.getPorcentajeOrigen());
			ccodigoClonado.setPorcentajeOrigenHasta(cc.getPorcentajeOrigenHasta());
			ccodigoClonado.setPorcentajeDestino(cc.getPorcentajeDestino());
			ccodigoClonado.setPorcentajeDescuentoOrigenDesde(cc.getPorcentajeDescuentoOrigenDesde());
			ccodigoClonado.setPorcentajeDescuentoOrigenHasta(cc.getPorcentajeDescuentoOrigenHasta());
			ccodigoClonado.setDescuentoDestino(cc.getDescuentoDestino());
			ccodigoClonado.setFechaVigenciaDesde(cc.getFechaVigenciaDesde());
			ccodigoClonado.setFechaVigenciaHasta(cc.getFechaVigenciaHasta());
			ccodigoClonado.setImporteDesde(cc.getImporteDesde());
			ccodigoClonado.setImporteHasta(cc.getImporteHasta());
			// Links the copied code to the clone and adds it directly. This has the same effect as
			// addCodigo, because the clone's set is never null at this point.
			ccodigoClonado.setContratoConvenio(cClonado);
			cClonado.getCodigos().add(ccodigoClonado);
		}
		
		return cClonado;
	}
}
