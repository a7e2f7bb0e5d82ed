package com.brinovik.ftweb.gestion.entidad.cliente.modelo;

/**
 * Version liviana de la EntidadAgrupadora.
 */
public class EntidadAgrupadoraThin extends EntidadAgrupadora
{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 4257370438085310135L;

	/**
	 * Constante del Tipo de Entidad.
	 */
	public static final Long TIPO_ENTIDAD = new Long(22L);

	/**
	 * Identificador de tipo de entidad.
	 * @return Su identificador de tipo de entidad.
	 */
	@Override
	public Long getIdTipoEntidad()
	{
		// Reports the same type id, 22, as the full EntidadAgrupadora.
		return TIPO_ENTIDAD;
	}

	/**
	 * Indica que es la version liviana.
	 */
	@Override
	public boolean isThinVersion()
	{
		// Only this override marks the lighter variant, so code can tell the two apart.
		return true;
	}

}
