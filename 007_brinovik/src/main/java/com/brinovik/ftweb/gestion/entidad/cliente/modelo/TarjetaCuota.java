package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

/**
 * Entidad Tarjeta - Cuota de los Clientes.
 */
@Deprecated
public class TarjetaCuota extends EntidadCuota
{
	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 8995496806752341724L;

	/**
	 * Needs the tarjeta set afterwards. Until then, both principal and saldable entity are null.
	 */
	public TarjetaCuota()
	{
		super();
	}

	/**
	 * Tarjeta Asociada.
	 */
	private Tarjeta tarjeta;

	/**
	 * Constante del Tipo de Entidad.
	 */
	public static final Long TIPO_ENTIDAD = new Long(25);

	/**
	 * @return Su identificador de tipo de entidad.
	 */
	@Override
	public Long getIdTipoEntidad()
	{
		// The id for TarjetaCuota is 25.
		return TIPO_ENTIDAD;
	}

	/**
	 * @return Retorna tarjeta.
	 */
	public Tarjeta getTarjeta()
	{
		return tarjeta;
	}

	/**
	 * @param tarjeta Tarjeta.
	 */
	public void setTarjeta(Tarjeta tarjeta)
	{
		this.tarjeta = tarjeta;
	}

	/**
	 * Retorna la Entidad principal, es decir la tarjeta asociada.
	 * @return La tarjeta asociada.
	 */
	@Override
	public Entidad getEntidadPrincipal()
	{
		// The principal entity is the linked Tarjeta.
		return this.getTarjeta();
	}

	/**
	 * La entidad saldable es la tarjeta asociada.
	 */
	@Override
	public Entidad getEntidadSaldable()
	{
		// Balances are kept on the card, not on the installment.
		return this.getTarjeta();
	}

}
