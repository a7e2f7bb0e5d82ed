/*
 * Handles internal messages as value records moved by operations: it creates new messages, counts
 * and lists received and sent ones, and sends, replies to, takes or discards them. Every
 * collaborator except the DAO is reached through the core manager, which must be set before any of
 * those methods run. Each action looks up an operation type by id, obtains an operation for the
 * message, may recalculate concept values, and ends in guardar, which saves and flushes. The
 * message value type and subtype are cached on the instance after first use and shared by all
 * later calls.
 */
package com.brinovik.ftpos.impl.mail.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.conceptos.manager.IConceptoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.mail.dao.IMailDAO;
import com.brinovik.ftpos.mail.manager.IMailManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.mensaje.modelo.Mensaje;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MailManager extends SimpleManager<Mensaje> implements IMailManager {

	/**
	 * Filled on first use by getTipoValorMensaje and kept for the life of the instance.
	 */
	private TipoValor tipoValor;
	/**
	 * Taken from the first message getNewMail creates and reused for every later one.
	 */
	private SubTipoValor subtipoValor;

	private ICoreManager coreManager;
	
	public MailManager() {
		super(Mensaje.class);
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}
	
	private IOperacionManager getOperacionManager() {
		return coreManager.getOperacionManager();
	}

	private IValorManager getValorManager() {
		return coreManager.getValorManager();
	}

	private IConceptoManager getConceptoManager() {
		return coreManager.getConceptoManager();
	}
	
	private ITipoOperacionManager getTipoOperacionManager() {
		return getOperacionManager().getTipoOperacionManager();
	}

	@Override
	public int countNuevosRecibidos(SegUsuario usuario) {
		return getMailDAO().countNuevosRecibidos(usuario);
	}
	@Override
	public int countNuevosRecibidos(SegUsuario usuario,
			PuestoVentaThin puestoVenta) {
		return getMailDAO().countNuevosRecibidos(usuario, puestoVenta);
	}

	/**
	 * Holds the user of the latest getRecibidos or getEnviados call, shared by all callers of this
	 * instance.
	 */
	private SegUsuario recentUser = null;
	
	@Override
	public List<Mensaje> getRecibidos(SegUsuario usuario,
			PuestoVentaThin puestoVenta) {
		List<Mensaje> retval = getMailDAO().getRecibidos(usuario, puestoVenta, null);
		recentUser = usuario;
		Calendar ahora = Calendar.getInstance();
		return retval;
	}

	@Override
	public List<Mensaje> getEnviados(SegUsuario usuario) {
		List<Mensaje> retval = getMailDAO().getEnviados(usuario, null);
		recentUser = usuario;
		Calendar ahora = Calendar.getInstance();
		return retval;
	}

	@Override
	public Mensaje getNewMail(Nodo entidad) {
		Mensaje mensaje = null;
		// The first call creates the message from the looked-up type and caches the subtype it
		// received; later calls create straight from that subtype.
		if (subtipoValor == null) {
			mensaje = (Mensaje) getValorManager()
					.crearValor(getTipoValorMensaje());
			subtipoValor = mensaje.getSubTipoValor();
			
		}else {
			mensaje = (Mensaje) getValorManager()
					.crearValor(subtipoValor);

		}
		coreManager.getGenericEntidadManager()
		.setEntidadValor(mensaje, entidad);
		// A new message starts with its principal amount at zero.
		mensaje.setMontoPrincipal(BigDecimal.ZERO);
		return mensaje;
	}

	private TipoValor getTipoValorMensaje() {
		if (tipoValor == null)
			tipoValor = getValorManager().getTipoValorManager()
					.findById(Mensaje.TIPO_VALOR);
		return tipoValor;
	}

	
	@Override
	public void send(List<Mensaje> mensajes) throws ValidationException {
		// Send, reply, receive and delete each use their own operation type id.
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(TipoOperacionBase.ID_ENVIAR);
		Operacion operacion = null;
		Mensaje comprobante = null;;
		for (Mensaje m : mensajes) {
			// Each message's secondary entity is set from its heavy form before the message joins
			// the operation.
			coreManager.getGenericEntidadManager().setEntidadSecundariaValor(m, m.getEntidadSecundariaHeavy());
			// The first message becomes the voucher the operation is obtained for, and each later
			// one is added to that same operation, so a list of three yields one operation holding
			// three messages.
			if (comprobante == null) {
				comprobante = m;
				try {
					operacion = getOperacionManager().obtenerOperacion(tipoOperacion, comprobante);
				} catch (Exception e) {
					// Any failure while obtaining the operation is rethrown as a
					// ValidationException.
					throw new ValidationException("Imposible obtener operacion", e);
				}
			}else {
				getOperacionManager().addOperacionValor(operacion, m);
			}
		}
		// Concepts are recalculated from the first message only; with an empty list, comprobante
		// and operacion are still null here.
		getConceptoManager().recalcularValoresConcepto(comprobante);
		guardar(operacion, mensajes);
	}

	/**
	 * Saves the operation and flushes it. A message keeps its addressee as its modifying user, which the save stamps
	 * with the session's user: each addressee is put back before the flush.
	 */
	private void guardar(Operacion operacion, List<Mensaje> mensajes) throws ValidationException {
		SegUsuario[] destinatarios = mensajes.stream().map(Mensaje::getDestinatarioUsuario).toArray(SegUsuario[]::new);
		getOperacionManager().save(operacion);
		for (int i = 0; i < destinatarios.length; i++) {
			if (destinatarios[i] != null) mensajes.get(i).setDestinatarioUsuario(destinatarios[i]);
		}
		getOperacionManager().flush();
	}

	@Override
	public void reply(Mensaje nuevo, Mensaje reference) throws ValidationException {
		// The referenced message is reloaded by id, so the stored record, not the caller's copy,
		// is attached to the reply operation.
		reference = findById(reference.getId());
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(TipoOperacionBase.ID_RESPONDER);
		Operacion operacion = null;
		try {
			operacion = getOperacionManager().obtenerOperacion(tipoOperacion, nuevo);
		} catch (Exception e) {
			throw new ValidationException("Imposible obtener operacion", e);
		}
		// The reply operation carries both the new message and the one it answers.
		operacion.addOperacionValor(reference);
		getConceptoManager().recalcularValoresConcepto(nuevo);
		// the replied-to message, saved with the reply, stays its addressee's too
		guardar(operacion, Arrays.asList(nuevo, reference));
	}
	@Override
	public void take(Mensaje mensaje) throws ValidationException {
		mensaje = findById(mensaje.getId());
		// Unlike ignore, taking a message records the receive operation without recalculating
		// concepts.
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(TipoOperacionBase.ID_RECIBIR);
		Operacion operacion = null;
		try {
			operacion = getOperacionManager().obtenerOperacion(tipoOperacion, mensaje);
		} catch (Exception e) {
			throw new ValidationException("Imposible obtener operacion", e);
		}
		guardar(operacion, Arrays.asList(mensaje));
	}
	@Override
	public void ignore(Mensaje mensaje) throws ValidationException {
		mensaje = findById(mensaje.getId());
		TipoOperacion tipoOperacion = getTipoOperacionManager().findById(TipoOperacionBase.ID_BORRAR);
		Operacion operacion = null;
		try {
			operacion = getOperacionManager().obtenerOperacion(tipoOperacion, mensaje);
		} catch (Exception e) {
			throw new ValidationException("Imposible obtener operacion", e);
		}
		// Subtype and concept values are initialized first so the recalculation has them loaded.
		getConceptoManager().initialize(mensaje, mensaje.getSubTipoValor());
		getConceptoManager().initialize(mensaje, mensaje.getValoresConcepto());
		getConceptoManager().recalcularValoresConcepto(mensaje);
		guardar(operacion, Arrays.asList(mensaje));
	}

	private IMailDAO getMailDAO() {
		// The cast requires the DAO set up for Mensaje to implement IMailDAO.
		return (IMailDAO)super.getDao();
	}
	
}
