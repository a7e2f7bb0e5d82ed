package com.brinovik.ftpos.commons.auditoria;

import com.brinovik.app.manager.Basic;
import com.brinovik.seguridadHiber.model.SegUsuario;

/**
 * Evento con los datos de la auditoria.
 * 
 */
public class AuditoriaEvent extends AbstractAuditoriaEvent<AuditoriaDatos> {

	/**
	 * Constructor.
	 * 
	 * @param datos
	 *            datos de la auditoria
	 */
	private AuditoriaEvent(final AuditoriaDatos datos) {
		// Private so that callers always go through the public constructors, which build the
		// payload.
		super(datos);
	}

	/**
	 * Constructor.
	 * 
	 * @param clave
	 *            clave
	 * @param accion
	 *            accion
	 * @param basic
	 *            basic
	 * @param usuarioAutorizante
	 *            usuario autorizante
	 * @param atributo
	 *            atributo
	 * @param valorAnterior
	 *            valor anterior
	 * @param valorNuevo
	 *            valor nuevo
	 */
	public AuditoriaEvent(final String clave, final String accion, final Basic basic,
			final SegUsuario usuarioAutorizante, final String atributo, final String valorAnterior,
			final String valorNuevo) {
		// Each event gets its own AuditoriaDatos built from the given values.
		this(new AuditoriaDatos(clave, accion, basic, usuarioAutorizante, atributo, valorAnterior, valorNuevo));
	}

	/**
	 * Constructor.
	 * 
	 * @param clave
	 *            clave
	 * @param accion
	 *            accion
	 * @param basic
	 *            basic
	 * @param usuarioAutorizante
	 *            usuario autorizante
	 */
	public AuditoriaEvent(final String clave, final String accion, final Basic basic,
			final SegUsuario usuarioAutorizante) {
		// Same as above without atributo or values; those stay null in the payload.
		this(new AuditoriaDatos(clave, accion, basic, usuarioAutorizante));
	}

}
