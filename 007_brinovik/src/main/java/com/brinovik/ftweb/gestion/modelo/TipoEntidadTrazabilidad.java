/*
 * Entity type with its own ids 1 to 9, kept apart from TipoEntidad. The Long constructor sets only
 * the id.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class TipoEntidadTrazabilidad extends TipoBasic {
	private static final long serialVersionUID = 438592393335690122L;

	public TipoEntidadTrazabilidad() {
		super();
	}

	public TipoEntidadTrazabilidad(Long idTipoEntidad) {
		super();
		setId(idTipoEntidad);
	}
	
	/**
	 * These values overlap TipoEntidad's ids, so an id means something only together with its
	 * class. For example, 1 is ID_LABORATORIO here but ID_OBRAS_SOCIALES there.
	 */
	public static final Long ID_LABORATORIO = 1L;
	public static final Long ID_DROGUERIA = 2L;
	public static final Long ID_FARMACIA = 3L;
	public static final Long ID_ESTABLECIMIENTO_ASISTENCIAL = 4L;
	public static final Long ID_LAB_MEZCLA_INTRAVENOSA = 5L;
	public static final Long ID_DISTRIBUIDORA = 6L;
	public static final Long ID_OPERADOR_LOGISTICO = 7L;
	public static final Long ID_ESTABLECIMIENTO_ESTATAL = 8L;
	public static final Long ID_BOTIQUIN_FARMACIA = 9L;
	
}
