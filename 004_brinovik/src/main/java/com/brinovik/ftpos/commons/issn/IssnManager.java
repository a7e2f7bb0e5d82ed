/*
 * Sends ISSN prescription authorizations and reversals by exchanging files with the validating
 * entity through three directories (outgoing, response and backup), all configured on the entity
 * node found for the agreement. sendMessage resolves that node and builds the message through the
 * inherited ValidacionRecetasTySManager builders. It formats the message with
 * ISNNValidationFormatter and ISNNValidationMsg, then has the shared helper write the outgoing
 * file, numbered by the point of sale's last validation sequence. It then waits for an answer file
 * under two case variants of the sent name until the timeout or a cancel flag, and either loads,
 * post-processes and backs up the answer or deletes the sent file. Every failure path in
 * sendMessage returns Mensaje.EMPTY rather than null.
 */
package com.brinovik.ftpos.commons.issn;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ftpos.commons.adesfa.ValidacionRecetasTySManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelperIssn;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class IssnManager extends ValidacionRecetasTySManager {
	/**
	 * One helper per manager holds the directory lookup, file writing, waiting, loading and backup
	 * steps that sendMessage drives in order.
	 */
	ValidadorFileSystemHelperIssn helper = new ValidadorFileSystemHelperIssn();

	public IssnManager() {

	}

	@Override
	public boolean isISSN() {
		return true;
	}

	@Override
	public boolean isEnabled(OperacionValorAdapter ovaConvenio) {
		// Enablement is decided by the helper from the agreement, the agreement manager and the
		// ISSN format id returned by getIdTipoFormato.
		return helper.isEnabled(ovaConvenio, convenioManager, getIdTipoFormato());
	}

	@Override
	public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio) {
		return sendMessage(ovaConvenio, true);
	}

	@Override
	public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio) {
		return sendMessage(ovaConvenio, false);
	}

	public Mensaje sendMessage(OperacionValorAdapterConvenio ovaConvenio,
			boolean autorizacion) {

		Convenio convenio = ovaConvenio.getConvenioUnico();
		Long idTipoFormato = getIdTipoFormato();

		NodoPorEntidad nodoPorEntidadValidadora = ValidadorHelper
				.getNodoPorEntidadValidadora(convenio, idTipoFormato,
						convenioManager);

		// Without a validating node for the ISSN format there is no directory configuration, so
		// the call ends before any file work.
		if (nodoPorEntidadValidadora == null) {
			logger.error("ISSN no configurado");
			return Mensaje.EMPTY;
		}
		ValidadorHelper.guardarEnteValidadorEnConvenio(
				ovaConvenio.getValorUnico(),
				(EnteValidador) nodoPorEntidadValidadora.getEntidad());

		File pathIda = helper.getParamPathIda(nodoPorEntidadValidadora);
		File pathRta = helper.getParamPathRta(nodoPorEntidadValidadora);
		File pathBak = helper.getParamPathBak(nodoPorEntidadValidadora);

		// All three directories must already exist; none is created here, and a missing one ends
		// the call with an error log.
		boolean requisitosOk = pathIda.exists() && pathRta.exists() && pathBak.exists();

		if (requisitosOk) {
			Mensaje request;
			ISSNValidationOutgoing msgObj;
			if (autorizacion) {
				request = crearMensajeValidacion(ovaConvenio,
						nodoPorEntidadValidadora,
						IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
				msgObj = new ISSNValidationOutgoing(TransactionType.Consumo, request, ovaConvenio,nodoPorEntidadValidadora);
			} else {
				request = crearMensajeCancelacion(ovaConvenio,
						nodoPorEntidadValidadora);
				// The authorization message of the reverted operation is rebuilt and sent as
				// an annulment of its authorization number.
				Mensaje original = crearMensajeValidacion(ovaConvenio.getOperacionValorAdapterARevertir(),
						nodoPorEntidadValidadora,
						IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
				msgObj = new ISSNValidationOutgoing(TransactionType.Anulacion, original, ovaConvenio,nodoPorEntidadValidadora);
				// The reversal sends the reverted operation's authorization tagged Anulacion,
				// referencing the authorization number saved on the current payment; the
				// cancellation message built above is still the request handed to saveFile with
				// the formatted text.
				msgObj.setRrnAnulation(ovaConvenio.getValorUnico().getNumeroAutorizacion());
			}
			ISNNValidationFormatter formatter = new ISNNValidationFormatter(msgObj);
			formatter.prepareOutMsg();
			ISNNValidationMsg msgWriter = new ISNNValidationMsg();
			msgWriter.CreateMsg(formatter.getEverything());

			File pathBakIda = helper.getParamPathBakIda(localSession,
					nodoPorEntidadValidadora);
			// This sequence numbers the sent file, and is reused to name the answer's backup and
			// to find the sent file for deletion on timeout.
			Integer seq = puestoVentaManager.getLastValidationSequence();

			File fileIda = helper.saveFile(pathIda, pathBakIda, request,
					seq, autorizacion, msgWriter.getOutGoingMsg(),localSession);

			// ISSN escribe la respuesta en formato minusculas y en formato
			// MAYUSCULAS
			String nombreIda = fileIda.getName();

			// The answer name is the sent name minus its last two characters plus "ou". For a sent
			// file "Seq0001.IN" this gives "seq0001.ou" and "SEQ0001.ou", since only the prefix
			// changes case.
			String lcAnswerName = fileIda.getName().substring(0,
					nombreIda.length() - 2).toLowerCase()
					+ "ou";

			String ucAnswerName = fileIda.getName().substring(0,nombreIda.length() - 2).toUpperCase()
					+ "ou";

			File fileRtaLower = new File(pathRta, lcAnswerName);
			File fileRtaUpper = new File(pathRta, ucAnswerName);

			Mensaje response = null;
			if (helper.wait(fileRtaLower, fileRtaUpper, convenio.getId(),
					getParamTimeout(), cancelFlags)) {

				// When both variants exist the lowercase one is read.
				File fileRta = fileRtaLower.exists() ? fileRtaLower : fileRtaUpper;
				response = helper.loadFile(fileRta, ovaConvenio, autorizacion);
				postProcesoRespuesta(ovaConvenio, response,
						nodoPorEntidadValidadora,
						IValidacionRecetasManager.TipoMensaje.AUTORIZACION);

				File pathBakRta = helper.getParamPathBakRta(localSession,
						nodoPorEntidadValidadora);
				helper.backup(pathBakRta, fileRta,
						helper.getSendFileName(seq, null));
			} else {
				logger.warn("Expiró el tiempo de espera: " + getParamTimeout()
						+ " ms.");
				// On timeout or cancellation the sent file for this sequence is deleted and
				// response stays null, so the caller gets Mensaje.EMPTY.
				helper.deleteSentFile(pathIda, seq, null);
			}

			return response == null ? Mensaje.EMPTY : response;
		} else {
			logger.error("No existen los directorios de ISSN. Ida:" + pathIda
					+ " Rta:" + pathRta + " Bak:" + pathBak);
			return Mensaje.EMPTY;
		}
	}

	@Override
	protected EncabezadoMensaje fillEncabezadoMensajeCancelacion(
			Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
		EncabezadoMensaje mensaje = super.fillEncabezadoMensajeCancelacion(
				convenio, nodoPorEntidadValidadora);
		// Cancellation headers carry the agreement's summary number as the message id.
		mensaje.setIdMsj(convenio.getNumeroResumen());
		return mensaje;
	}

	@Override
	protected Receta fillEncabezadoRecetaAutorizacion(
			OperacionValorAdapter ovaConvenio, EnteValidador enteValidador,
			IValidacionRecetasManager.TipoMensaje tipoMensaje) {

		Receta receta = super.fillEncabezadoRecetaAutorizacion(ovaConvenio,
				enteValidador, tipoMensaje);

		Valor convenio = ovaConvenio.getValorUnico();

		String matAutorizador = convenio
				.buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_MATRICULA_AUTORIZADOR_OS);

		// The pre-authorization code is the authorizing registration number from the payment's
		// additional data, trimmed, or "0" when absent or blank; "  1234 " becomes "1234".
		receta.getPreautorizacion().setCodigo(
				StringUtils.isNotBlank(matAutorizador) ? matAutorizador.trim()
						: "0");

		return receta;
	}

	@Override
	public void cancelar(Valor valor) {
		
	}

	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.ISSN;
	}

}
