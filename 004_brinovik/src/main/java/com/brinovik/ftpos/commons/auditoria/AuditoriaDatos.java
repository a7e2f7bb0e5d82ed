package com.brinovik.ftpos.commons.auditoria;

import com.brinovik.app.manager.Basic;
import com.brinovik.seguridadHiber.model.SegUsuario;

/**
 * Datos de la auditoria a ser enviados al controller.
 * 
 */
public class AuditoriaDatos {

	/** Clave. */
	private final String clave;
	/** Accion. */
	private final String accion;
	/** Usuario Autorizante. */
	private final SegUsuario usuarioAutorizante;
	/** Atributo. */
	private final String atributo;
	/** Valor anterior. */
	private final String valorAnterior;
	/** Valor nuevo. */
	private final String valorNuevo;
	/** Objeto particular. */
	private final Basic basic;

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
	public AuditoriaDatos(final String clave, final String accion, final Basic basic,
			final SegUsuario usuarioAutorizante, final String atributo, final String valorAnterior,
			final String valorNuevo) {

		// Fields are stored as given, with no null checks; atributo and the two values may be
		// null.
		this.clave = clave;
		this.accion = accion;
		this.basic = basic;
		this.usuarioAutorizante = usuarioAutorizante;
		this.atributo = atributo;
		this.valorAnterior = valorAnterior;
		this.valorNuevo = valorNuevo;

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
	public AuditoriaDatos(final String clave, final String accion, final Basic basic,
			final SegUsuario usuarioAutorizante) {
		// For actions with no attribute change: atributo, valorAnterior and valorNuevo are all
		// left null.
		this(clave, accion, basic, usuarioAutorizante, null, null, null);
	}

	/**
	 * @return the clave
	 */
	public String getClave() {
		return clave;
	}

	/**
	 * @return the accion
	 */
	public String getAccion() {
		return accion;
	}

	/**
	 * @return the basic
	 */
	public Basic getBasic() {
		return basic;
	}

	/**
	 * @return the usuarioAutorizante
	 */
	public SegUsuario getUsuarioAutorizante() {
		return usuarioAutorizante;
	}

	/**
	 * @return the atributo
	 */
	public String getAtributo() {
		return atributo;
	}

	/**
	 * @return the valorAnterior
	 */
	public String getValorAnterior() {
		return valorAnterior;
	}

	/**
	 * @return the valorNuevo
	 */
	public String getValorNuevo() {
		return valorNuevo;
	}
}
