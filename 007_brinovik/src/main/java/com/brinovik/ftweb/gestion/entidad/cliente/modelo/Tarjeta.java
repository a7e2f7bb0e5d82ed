package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;

/**
 * Entidad Tarjeta.
 */
public class Tarjeta extends EntidadComercial
{

	/**
	 * serialVersionUID .
	 */
	private static final long serialVersionUID = -8232815698034867424L;

	/**
	 * Bonificaciones.
	 */
	private BigDecimal bonificaciones;

	/**
	 * Gastos administrativos.
	 */
	private BigDecimal gastosAdmin;

	/**
	 * Fecha de cierre.
	 */
	private Calendar fechaCierre;
	
	/**
	 * Indica el Tipo de Tarjeta (CREDITO, DEBITO, QR, FARMACIA).
	 */
	private String tipoTarjeta;

	/**
	 * Tipo de tarjeta disponible.
	 *
	 */
	public enum TipoTarjeta {
		CREDITO,
		DEBITO,
		QR,
		FARMACIA;

		/**
		 * Convierte un string al enum correspondiente.
		 * @param value el string a convertir
		 * @return el enum correspondiente
		 */
		public static TipoTarjeta fromString(String value) {
			// A null input maps to null rather than throwing.
			if (value == null) {
				return null;
			}
			// Case-insensitive, so "credito" gives CREDITO.
			try {
				return TipoTarjeta.valueOf(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				// Unknown text throws an unchecked RuntimeException. A stored value outside the
				// enum therefore makes getTipoTarjetaEnum throw.
				throw new RuntimeException("Valor inválido para TipoTarjeta: " + value);
			}
		}
	}

	/**
	 * Tarjetas Cuotas.
	 */
	private Set<TarjetaCuota> tarjetasCuota = new HashSet<TarjetaCuota>();

	/**
	 * Identificador transitorio, no persistido.
	 */
	private transient int cardId;


	/**
	 * Constante del Tipo de Entidad.
	 */
	public static final Long TIPO_ENTIDAD = new Long(8);

	/**
	 * @return Su identificador de tipo de entidad.
	 */
	@Override
	public Long getIdTipoEntidad()
	{
		// The id for Tarjeta is 8.
		return TIPO_ENTIDAD;
	}


	/**
	 * Get bonificaciones.
	 * @return the bonificaciones
	 */
	public BigDecimal getBonificaciones()
	{
		return bonificaciones;
	}

	/**
	 * Set bonificaciones.
	 * @param bonificaciones the bonificaciones to set
	 */
	public void setBonificaciones(BigDecimal bonificaciones)
	{
		this.bonificaciones = bonificaciones;
	}

	/**
	 * Get gastosAdmin.
	 * @return the gastosAdmin
	 */
	public BigDecimal getGastosAdmin()
	{
		return gastosAdmin;
	}

	/**
	 * Set gastosAdmin.
	 * @param gastosAdmin the gastosAdmin to set
	 */
	public void setGastosAdmin(BigDecimal gastosAdmin)
	{
		this.gastosAdmin = gastosAdmin;
	}

	/**
	 * Get fechaCierre.
	 * @return Retorna fechaCierre.
	 */
	public Calendar getFechaCierre()
	{
		return fechaCierre;
	}

	/**
	 * Set fechaCierre.
	 * @param fechaCierre fechaCierre .
	 */
	public void setFechaCierre(Calendar fechaCierre)
	{
		this.fechaCierre = fechaCierre;
	}


	/**
	 * Get tarjetaCuotas.
	 * @return .
	 */
	public Set<TarjetaCuota> getTarjetasCuota() {
		return tarjetasCuota;
	}


	/**
	 * Set tarjetaCuotas.
	 * @param tarjetasCuota .
	 */
	public void setTarjetasCuota(Set<TarjetaCuota> tarjetasCuota) {
		this.tarjetasCuota = tarjetasCuota;
	}

	/**
	 * Inicializa tambien las tarjetas cuota.
	 */
	@Override
	public void initialize() throws HibernateException
	{
		// The parent is initialized first, then the lazy installment set is loaded. This lets
		// tarjetasCuota be read once the session is gone.
		super.initialize();
		if (!Hibernate.isInitialized(getTarjetasCuota())) Hibernate.initialize(getTarjetasCuota());
	}

	/**
	 * @param cardId the cardId to set
	 */
	public void setCardId(int cardId) {
		// cardId is transient, so it is not serialized and reads 0 after deserialization.
		this.cardId = cardId;
	}

	/**
	 * @return the cardId
	 */
	public int getCardId() {
		return cardId;
	}


	/**
	 * Holds the enum name exactly as stored. Public callers go through getTipoTarjetaEnum and
	 * setTipoTarjetaEnum.
	 */
	protected String getTipoTarjeta() {
		return tipoTarjeta;
	}

	protected void setTipoTarjeta(String tipoTarjeta) {
		this.tipoTarjeta = tipoTarjeta;
	}
	
	/**
	 * Obtiene el tipo de tarjeta como enum.
	 * @return el tipo de tarjeta
	 */
	public TipoTarjeta getTipoTarjetaEnum() {
		// Throws when the stored string is not one of the four names.
		return TipoTarjeta.fromString(tipoTarjeta);
	}
	
	/**
	 * Setea el tipo de tarjeta desde un enum.
	 * @param tipo el tipo de tarjeta
	 */
	public void setTipoTarjetaEnum(TipoTarjeta tipo) {
		// Stores name() so that fromString reads it back unchanged. Null clears the type.
		this.tipoTarjeta = (tipo != null) ? tipo.name() : null;
	}

}
