/*
 * Connects audit events from the Publisher to the audit manager. After init, data events are
 * recorded with the current session's node and user, save events pass an Operacion to the manager,
 * and reset events clear the manager. Recording and saving happen only while the TyS audit
 * parameter is active. Otherwise those events call reset instead. Both setters must run before
 * events arrive, because the handlers read these fields when they run.
 */
package com.brinovik.ftpos.commons.auditoria;

import com.brinovik.auditoria.IAuditoriaManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.parametro.Parametro;

import org.apache.log4j.Logger;

/**
 * Controlador para la auditoria.
 * 
 */
public class AuditoriaController {

	/** Logger. */
	protected final Logger logger = Logger.getLogger(getClass());

	/** Sesion local. */
	private ILocalSession localSession;
	/** Manejador de auditoria. */
	private IAuditoriaManager auditoriaManager;

	/** Parametro activarAuditoriaTYS. */
	private Boolean isParameterEnabledActivarAuditoriaTyS;


	/**
	 * @param localSession
	 *            the localSession to set
	 */
	public void setLocalSession(final ILocalSession localSession) {
		this.localSession = localSession;
	}

	/**
	 * @param auditoriaManager
	 *            the auditoriaManager to set
	 */
	public void setAuditoriaManager(final IAuditoriaManager auditoriaManager) {
		this.auditoriaManager = auditoriaManager;
	}


	/**
	 * Init.
	 */
	public void init() {

		// Auditoria.
		Publisher.addHandler(new EventHandler<AuditoriaEvent>(AuditoriaEvent.class) {
			@Override
			public void runEvent(final AuditoriaEvent e) {
				// When auditing is off, a data event is not recorded and the manager is reset
				// instead.
				if (!isParameterEnabledActivarAuditoriaTyS()) {
					auditoriaManager.reset();
				} else {
					auditar(e);
				}
			}
		});

		// Guardado.
		Publisher.addHandler(new EventHandler<AuditoriaSaveEvent>(AuditoriaSaveEvent.class) {
			@Override
			public void runEvent(final AuditoriaSaveEvent e) {
				// Same gate as data events: with the parameter off, a save request resets the
				// manager rather than saving the operation.
				if (!isParameterEnabledActivarAuditoriaTyS()) {
					auditoriaManager.reset();
				} else {
					save(e);
				}
			}
		});
		// Reset.
		Publisher.addHandler(new EventHandler<AuditoriaResetEvent>(AuditoriaResetEvent.class) {
			@Override
			public void runEvent(final AuditoriaResetEvent e) {
				// Reset is not gated by the parameter, so it always reaches the manager.
				auditoriaManager.reset();
			}
		});
	}

	/**
	 * Indica si el parametro activarAuditoriaTYS esta activo.
	 * 
	 * @return true, si esta activo
	 */
	private boolean isParameterEnabledActivarAuditoriaTyS() {
		// The parameter is read once and cached, so this controller does not see later changes to
		// it.
		if (isParameterEnabledActivarAuditoriaTyS == null) {
			isParameterEnabledActivarAuditoriaTyS = Parametro.getManagerInstance().getActivarAuditoriaTyS();
		}
		return isParameterEnabledActivarAuditoriaTyS;
	}

	/**
	 * Aplica la auditoria.
	 * 
	 * @param e
	 *            el evento
	 */
	private void auditar(final AuditoriaEvent e) {
		final AuditoriaDatos datos = e.getSource();
		// Node and user are taken from the local session when the event is handled. Atributo and
		// both values are null for data built with the four-argument constructor.
		auditoriaManager.auditar(datos.getClave(), datos.getAccion(), localSession.getNodoSesion(),
				localSession.getUsuarioSesion(), datos.getUsuarioAutorizante(), datos.getBasic(), datos.getAtributo(),
				datos.getValorAnterior(), datos.getValorNuevo());
	}

	/**
	 * Guarda la auditoria.
	 * 
	 * @param e
	 *            el evento
	 */
	private void save(final AuditoriaSaveEvent e) {
		final Operacion operacion = e.getSource();
		auditoriaManager.save(operacion);
	}
}
