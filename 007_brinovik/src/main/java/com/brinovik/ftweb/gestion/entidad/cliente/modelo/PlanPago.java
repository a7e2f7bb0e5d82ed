package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

/**
 * Planes de Pagos
 */
public class PlanPago extends TipoBasic
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 6300932777251335981L;

	/** Cantidad de cuotas. */
	private Long cuotas;

	/** Cantidad de cuotas a validar. */
	private Long cuotasValidar;

	/**
	 * Null until set. No relation to cuotasValidar is enforced here.
	 */
	public Long getCuotas()
	{

		return cuotas;
	}

	/**
	 * Set independently of cuotas. Nothing checks that it stays within cuotas.
	 */
	public Long getCuotasValidar()
	{
		return cuotasValidar;
	}

	/**
	 * @param cuotas .
	 */
	public void setCuotas(Long cuotas)
	{
		this.cuotas = cuotas;
	}

	/**
	 * @param cuotasValidar .
	 */
	public void setCuotasValidar(Long cuotasValidar)
	{

		this.cuotasValidar = cuotasValidar;
	}

}
