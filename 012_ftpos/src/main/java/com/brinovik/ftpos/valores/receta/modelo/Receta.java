/*
 * Models a receta as a Convenio value that carries affiliate, doctor, authorization and TipoReceta
 * data. The plan and the ObraSocial are not stored separately; they are read back from the
 * inherited heavy entity. The ticket date is derived from the emission date shifted by
 * diasPostReceta, and the two ticket-date setters compute that offset. Extra JSON data lives in a
 * RecetaDatosExtra, which RecetaHelper reads and writes through the package-private accessors at
 * the end. The copy and clone overrides add this class's own properties after the superclass has
 * handled its own.
 */
package com.brinovik.ftpos.valores.receta.modelo;

import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.valores.IReceta;
import com.brinovik.ftweb.valores.receta.modelo.TipoAutorizacionReceta;
import com.brinovik.ftweb.valores.receta.modelo.TipoMatricula;
import com.brinovik.ftweb.valores.receta.modelo.TipoReceta;
import com.brinovik.util.Util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class Receta extends Convenio implements IReceta {

	private static final long serialVersionUID = 655850223533265805L;

	public final static Long TOTAL_NETO = new Long(7); 
	public final static Long CPTO_TOTAL_TICKET = new Long(1060); 
	public final static Long CPTO_BONIFICACION = new Long(5235);
	public final static Long TIPO_VALOR_RECETA = 2L;

	private String numeroAutorizacion;

	private String numeroAfiliado;
	private String nombreAfiliado;

	private String tipoDoc;
	private String nroDoc;

	private Long diasPostReceta;

	/**
	 * Starts at zero rather than null, so a receta that is never given an amount reports zero.
	 */
	private BigDecimal montoTicket = BigDecimal.ZERO;

	private String numeroMatricula;
	private String nombreMedico;
	private TipoMatricula tipoMatricula;
	/**
	 * Transient, like codigoPlan, track and recetaPrecioBase below, so Java serialization leaves
	 * it out and it is null after deserialization.
	 */
	private transient String codigoTipoMatriculaNP;
	private transient String codigoPlan;

	private String especialidad;

	private TipoReceta tipoReceta;

	private TipoAutorizacionReceta tipoAutorizacionReceta;

	/**
	 * Stays null until RecetaHelper stores one of its parts; clearing those parts later does not
	 * remove the holder.
	 */
	private RecetaDatosExtra datosExtra;

	private transient String track;
	
	private transient RecetaPrecioBase recetaPrecioBase;

	/**
	 * Casts the inherited item collection. Because of erasure, a wrong element type only fails
	 * when an element is read as ItemReceta, so only ItemReceta should be stored through
	 * setItemsRecetas.
	 */
	public Set<ItemReceta> getItemsReceta() {
		return (Set<ItemReceta>) this.getItemsValor();
	}

	public void setItemsRecetas(Set<ItemReceta> _itemsReceta) {
		this.setItemsValor(_itemsReceta);
	}

	public PlanObraSocial getPlanOS() {
		// Returns the heavy entity only when it is of plan type; an ObraSocial or any other entity
		// yields null.
		if ((getEntidadHeavy() != null) && (getEntidadHeavy().isTipoEntidadPlanObraSocial())) {
			return (PlanObraSocial) getEntidadHeavy();
		}
		return null;
	}

	public void setPlanOS(PlanObraSocial _planOS) {
		setEntidadHeavy(_planOS);
	}

	public ObraSocial getObraSocial() {
		// When the heavy entity is itself an ObraSocial it is returned directly; otherwise the
		// ObraSocial is reached through the plan, giving null when there is no plan. The heavy
		// entity must be set before this is called.
		return (getEntidadHeavy().isTipoEntidadObraSocial()) ? (ObraSocial) getEntidadHeavy() : getOS();
	}


	public ObraSocial getOS() {
		return (getPlanOS() != null) ? getPlanOS().getObraSocial() : null;
	}

	@Override
	public Entidad getEntidadSaldable() {
		return (getPlanOS() != null) ? getPlanOS().getObraSocial() : null;
	}

	public TipoReceta getTipoReceta() {
		return tipoReceta;
	}

	public void setTipoReceta(TipoReceta tipoReceta) {
		this.tipoReceta = tipoReceta;
	}

	public int getNroCobertura() {
		// Uses the TipoReceta id as the coverage number, so tipoReceta must be set first.
		return getTipoReceta().getId().intValue();
	}

	@Override
	public String getNumeroAutorizacion() {
		return numeroAutorizacion;
	}

	@Override
	public void setNumeroAutorizacion(String numeroAutorizacion) {
		this.numeroAutorizacion = numeroAutorizacion;
	}

	public TipoAutorizacionReceta getTipoAutorizacionReceta() {
		return tipoAutorizacionReceta;
	}

	public void setTipoAutorizacionReceta(TipoAutorizacionReceta tipoAutorizacionReceta) {
		this.tipoAutorizacionReceta = tipoAutorizacionReceta;
	}

	public String getNombreAfiliado() {
		return nombreAfiliado;
	}

	public void setNombreAfiliado(String nombreAfiliado) {
		this.nombreAfiliado = nombreAfiliado;
	}

	public void setAfiliado(String nombre, String apellido) {
		String nombreFinal;
		if (StringUtils.isBlank(nombre)) {
			nombre = "";
		} else {
			nombre = nombre.trim();
		}
		if (StringUtils.isBlank(apellido)) {
			apellido = "";
		} else {
			apellido = apellido.trim();
		}
		if (StringUtils.equalsIgnoreCase(apellido, nombre)) {
			nombre = "";
		}
		if (StringUtils.isBlank(nombre) && StringUtils.isBlank(apellido)) {
			return;
		}
		if (StringUtils.isNotBlank(nombre) && StringUtils.isNotBlank(apellido)) {
			nombreFinal = apellido + ", " + nombre;
		} else {
			nombreFinal = StringUtils.isNotBlank(nombre) ? nombre : apellido;
		}

		this.setNombreAfiliado(nombreFinal);
	}


	public String getNumeroAfiliado() {
		return numeroAfiliado;
	}

	public void setNumeroAfiliado(String numeroAfiliado) {
		this.numeroAfiliado = numeroAfiliado;
	}

	public Long getDiasPostReceta() {
		return diasPostReceta;
	}

	public void setDiasPostReceta(Long diasPostReceta) {
		this.diasPostReceta = diasPostReceta;
	}

	public Object getTicket() {
		// Returns the linked comprobante when there is one, otherwise the ticket number string,
		// which is kept in the inherited numeroResumen field.
		if (this.getComprobante() == null) {
			return this.getNumeroTicket();
		}
		return this.getComprobante();

	}

	public String getNumeroTicket() {
		return this.getNumeroResumen();
	}

	public void setNumeroTicket(String string) {
		this.setNumeroResumen(string);
	}


	@Override
	public Calendar getFechaComprobante() {
		// Three cases, checked in order. A comprobante with no day offset gives the comprobante's
		// emission date. Any offset, with or without a comprobante, gives a new calendar set to
		// emission plus that many days, so an offset of 3 on day D yields D+3 at the same time.
		// With neither, the emission date itself is returned.
		if ((this.getComprobante() != null) && (this.getDiasPostReceta() == null)) {
			return this.getComprobante().getFechaEmision();
		}
		if (this.getDiasPostReceta() != null) {
			Calendar aux = new GregorianCalendar();
			aux.setTime(this.getFechaEmision().getTime());
			aux.add(Calendar.DATE, this.getDiasPostReceta().intValue());
			return aux;
		}
		return this.getFechaEmision();
	}
	public void setFechaTicket(Calendar fechaTicket) {
		// Overwrites the hour and minute of the passed calendar with the emission's hour and
		// minute plus one, then takes the day difference. The caller's calendar is therefore
		// changed, and with a lenient calendar minute 59 plus one rolls into the next hour.
		fechaTicket.set(java.util.Calendar.HOUR_OF_DAY, this.getFechaEmision().get(java.util.Calendar.HOUR_OF_DAY));
		fechaTicket.set(java.util.Calendar.MINUTE, this.getFechaEmision().get(java.util.Calendar.MINUTE)+1);
		this.setDiasPostReceta(new Long(Util.dateDiffDays(this.getFechaEmision().getTime(), fechaTicket.getTime())));
	}

	public Calendar getFechaTruncTicket(){
		// Works on a clone, so the calendar returned by getFechaComprobante, which may be an
		// object held by this receta or its comprobante, is left unaltered. Setting HOUR, then
		// AM_PM to AM, puts the time at midnight.
		final Calendar fechaTruncada = (Calendar) this.getFechaComprobante().clone();
		fechaTruncada.set(Calendar.HOUR, 0);
		fechaTruncada.set(Calendar.MINUTE, 0);
		fechaTruncada.set(Calendar.SECOND, 0);
		fechaTruncada.set(Calendar.MILLISECOND, 0);
		fechaTruncada.set(Calendar.AM_PM, Calendar.AM);

		return fechaTruncada;
	}

	/**
	 * Like setFechaTicket, emission is passed first and the argument date second to
	 * Util.dateDiffDays.
	 */
	public void setFechaTruncTicket(Calendar fecha){
		// Unlike setFechaTicket, the passed calendar is used as it is, with no change to its time
		// of day.
		this.setDiasPostReceta(new Long(Util.dateDiffDays(this.getFechaEmision().getTime(), fecha.getTime())));
	}

	@Deprecated
	public BigDecimal getMontoTicket() {
		return montoTicket;
	}

	@Deprecated
	public void setMontoTicket(BigDecimal monto) {
		this.montoTicket = monto;
	}


	public String getEspecialidad() {
		return especialidad;
	}

	public void setEspecialidad(String especialidad) {
		this.especialidad = especialidad;
	}

	public String getNombreMedico() {
		return nombreMedico;
	}

	public void setNombreMedico(String nombreMedico) {
		this.nombreMedico = nombreMedico;
	}

	public String getNumeroMatricula() {
		return numeroMatricula;
	}

	public void setNumeroMatricula(String numeroMatricula) {
		this.numeroMatricula = numeroMatricula;
	}

	public TipoMatricula getTipoMatricula() {
		return tipoMatricula;
	}

	public void setTipoMatricula(TipoMatricula tipoMatricula) {
		this.tipoMatricula = tipoMatricula;
	}

	public String getCodigoTipoMatriculaNP() {
		return codigoTipoMatriculaNP;
	}

	public void setCodigoTipoMatriculaNP(String codigoTipoMatriculaNP) {
		this.codigoTipoMatriculaNP = codigoTipoMatriculaNP;
	}

	public String getCodigoPlan() {
		return codigoPlan;
	}

	public void setCodigoPlan(String codigoPlan) {
		this.codigoPlan = codigoPlan;
	}


	@Override
	public boolean equals(Object o) {
		// A non-Receta argument, including null, is never equal.
		if (!(o instanceof Receta)) {
			return false;
		}
		Receta receta = (Receta) o;
		// When this side has a comprobante, both the comprobantes and the superclass equality must
		// match; without one, the superclass equality alone decides.
		if ((this.getComprobante() != null) && receta != null) {
			if ((this.getComprobante().equals(receta.getComprobante())) && (super.equals(receta))) {
				return true;
			} else {
				return false;
			}
		}
		return super.equals(o);
	}

	@Override
	public String toString() {
		// Appends the comprobante's emission date and this receta's emission date as yyyyMMdd only
		// when all three values are present; otherwise the superclass text is used alone.
		if ((this.getComprobante() != null) && (this.getComprobante().getFechaEmision() != null) && (this.getFechaEmision() != null)) {
			return super.toString() + " Vta " + new SimpleDateFormat("yyyyMMdd").format(this.getComprobante().getFechaEmision().getTime()) + " " + "Rta " + new SimpleDateFormat("yyyyMMdd").format(this.getFechaEmision().getTime());
		}
		return super.toString();
	}

	@Override
	public Collection<String> copyPropertiesFrom(BasicNodo source) {
		// The superclass copy runs first. The names below are then copied, and any that fail are
		// added to the same returned collection.
		final Collection<String> notCopiedProperties = super.copyPropertiesFrom(source);

		notCopiedProperties.addAll(copyPropertiesFrom(source,
				new String[] { "numeroAfiliado", "nombreAfiliado",
						"diasPostReceta", "montoTicket", "numeroMatricula",
						"nombreMedico", "tipoMatricula", "especialidad",
						"tipoReceta", "tipoAutorizacionReceta",
						"fechaAutorizacion" }));

		// fechaEmision is copied only when neither side has an id, so a persisted receta, or one
		// copied from a persisted source, keeps its own emission date.
		if(this.getId() == null && source.getId() == null) {
			notCopiedProperties.addAll(copyPropertiesFrom(source,
					new String[] { "fechaEmision" }));
		}

		return notCopiedProperties;
	}

	@Override
	public Collection<String> clonePropertiesFrom(BasicNodo source) {
		final Collection<String> notClonedProperties = super.clonePropertiesFrom(source);
		// After the superclass clone, the target takes the source's RecetaDatosExtra reference
		// itself. Both recetas then share one holder, and a null holder on the source clears the
		// target's.
		if (source instanceof Receta) {
			RecetaHelper.copyDatosExtra((Receta) source, this);
		}
		return notClonedProperties;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public RecetaPrecioBase getRecetaPrecioBase() {
		return recetaPrecioBase;
	}

	public void setRecetaPrecioBase(RecetaPrecioBase recetaPrecioBase) {
		this.recetaPrecioBase = recetaPrecioBase;
	}

	public String getTipoDoc() {
		return tipoDoc;
	}

	public void setTipoDoc(String tipoDoc) {
		this.tipoDoc = tipoDoc;
	}

	public String getNroDoc() {
		return nroDoc;
	}

	public void setNroDoc(String nroDoc) {
		this.nroDoc = nroDoc;
	}

	@Override
	public boolean isReceta() {
		return true;
	}

	/**
	 * Package-private so that RecetaHelper creates the holder lazily, only when it stores a
	 * non-null part.
	 */
	RecetaDatosExtra getOrCreateDatosExtra() {
		if (datosExtra == null) {
			datosExtra = new RecetaDatosExtra();
		}
		return datosExtra;
	}

	public RecetaDatosExtra getDatosExtra() {
		return datosExtra;
	}

	/**
	 * Package-private; RecetaHelper uses it to hand the source's holder to a clone.
	 */
	void setDatosExtra(RecetaDatosExtra datosExtra) {
		this.datosExtra = datosExtra;
	}

}
