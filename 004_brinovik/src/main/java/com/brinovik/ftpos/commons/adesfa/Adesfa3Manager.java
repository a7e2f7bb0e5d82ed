package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups every receta of an operation that shares one validator into a single message. The first
 * coverage goes in the header and the others go in coberturas adicionales.
 */
public abstract class Adesfa3Manager extends ValidacionRecetasTySManager {

	/** Version del mensaje */
	protected abstract String getVersion();

	/**
	 * Carga un elemento de tipo Receta(s) en el mensaje, que después se va a enviar. Esto es para el flujo base, cuando
	 * hay que enviar información con mensajes de autorización tipo 1
	 */
	@Override
	protected Mensaje crearMensajeValidacion(OperacionValorAdapterConvenio ovaConvenio,
			NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
		Mensaje mensaje = new Mensaje();
		mensaje.setVersion(getVersion());
		Convenio convenio = ovaConvenio.getConvenioUnico();
		mensaje.setEncabezadoMensaje(fillEncabezadoMensajeValidacion(convenio, nodoPorEntidadValidadora, tipoMensaje));
		analizarCoberturas(ovaConvenio, mensaje, nodoPorEntidadValidadora, tipoMensaje, false);
		fillDesdeDatosCodificados(ovaConvenio, mensaje);
		return mensaje;
	}

	/**
	 * Arma el mensaje de cancelación, con el encabezado de la operación a revertir y las recetas a cancelar.
	 */
	@Override
	protected Mensaje crearMensajeCancelacion(OperacionValorAdapterConvenio ovaConvenioR,
			NodoPorEntidad nodoPorEntidadValidadora) {
		Mensaje mensaje = new Mensaje();
		mensaje.setVersion(getVersion());
		OperacionValorAdapterConvenio ovaConvenio = ovaConvenioR.getOperacionValorAdapterARevertir();
		Convenio convenio = ovaConvenio.getConvenioUnico();
		mensaje.setEncabezadoMensaje(fillEncabezadoMensajeCancelacion(convenio, nodoPorEntidadValidadora));
		// The header comes from the operation being reverted. The coverages are built from the
		// reversal adapter, whose convenios analizarCoberturas maps back through
		// getOperacionValorAdapterARevertir.
		analizarCoberturas(ovaConvenioR, mensaje, nodoPorEntidadValidadora,
				IValidacionRecetasManager.TipoMensaje.AUTORIZACION, true);
		return mensaje;
	}

	protected void analizarCoberturas(OperacionValorAdapterConvenio ovaConvenioR, Mensaje mensaje,
			NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje,
			boolean cancelacion) {
		EnteValidador evRecetas = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
		List<OperacionValorAdapterConvenio> recetasAValidarJuntas = findConveniosAValidar(
				ovaConvenioR.getOperacionAdapter(), evRecetas);
		boolean esLa1ra;
		int nroCobertura;
		OperacionValorAdapterConvenio ultimaRecetaAValidar = getUltima(recetasAValidarJuntas);
		OperacionValorAdapterConvenio ovaConvenio = ovaConvenioR.getOperacionValorAdapterARevertir();
		for (OperacionValorAdapterConvenio ovacR : ovaConvenioR.getOperacionAdapter().getConvenios()) {
			OperacionValorAdapterConvenio ovac = ovacR.getOperacionValorAdapterARevertir();
			Convenio convenio = ovac.getConvenioUnico();
			if (!generaRecetaAdesfa(ovac, ovaConvenioR)) {
				continue;
			}

			EnteValidador evReceta = obtenerEnteValidador(convenio);
			// A convenio with no entity, or one that is not a node entity, is sent as an
			// additional coverage.
			boolean debeEnviarseComoCoberturaAdicional = convenio.getEntidad() == null
					|| !convenio.getEntidad().isTipoEntidadNodo();
			TipoFormato tipoFormato = null;
			esLa1ra = ovaConvenio == ovac;
			// evReceta always ends up as the node's validator, replacing the value from
			// obtenerEnteValidador. A missing validator only throws once a convenio passes
			// generaRecetaAdesfa.
			if (evRecetas == null) {
				throw new RuntimeException("Ente validador no configurado");
			} else {
				evReceta = evRecetas;
			}
			if (evReceta.getNodoPorEntidad() != null) {
				tipoFormato = evReceta.getNodoPorEntidad().getTipoFormato();
			}
			// Nexus/Fidelynet format sends one shared header, so every later coverage has to
			// travel as an additional coverage whatever the entity type.
			if (tipoFormato != null && tipoFormato.getId().equals(TipoFormato.ADESFA_NEXUS_FIDELYNET)) {
				debeEnviarseComoCoberturaAdicional = true;
			}

			final Receta encReceta = cancelacion ? fillEncabezadoRecetaCancelacion(ovac, evReceta)
					: fillEncabezadoRecetaAutorizacion(ovac, evReceta, tipoMensaje);
			// Only the adapter this message is built for goes out as not yet validated. Every
			// other receta in the same message is flagged as validated.
			encReceta.setValidada(!esLa1ra);
			final ArrayList<ItemReceta> detReceta = cancelacion ? crearDetalleRecetaCancelacion(ovac, evReceta,
					encReceta) : crearDetalleRecetaValidacion(ovac, evReceta, encReceta, tipoMensaje);
			nroCobertura = obtenerNumeroCobertura(ovac);
			// Coverage 1 fills the message header and replaces any detail already set. Later
			// coverages go to the additional list, which is created even if nothing is added to
			// it.
			if (nroCobertura == 1) {
				mensaje.setEncabezadoReceta(encReceta);
				DetalleReceta detalleReceta = new DetalleReceta();
				mensaje.setDetalleReceta(detalleReceta);
				mensaje.getDetalleReceta().setItems(detReceta);
			} else {
				List<CoberturaAdicional> coberturasAdicionales = mensaje.getCoberturasAdicionales();
				if (coberturasAdicionales == null) {
					coberturasAdicionales = new ArrayList<CoberturaAdicional>();
					mensaje.setCoberturasAdicionales(coberturasAdicionales);
				}
				if (debeEnviarseComoCoberturaAdicional) {
					final CoberturaAdicional coberturaAdicional = cancelacion ? crearCoberturaAdicionalCancelacion(
							nroCobertura, ovac, encReceta, detReceta) : crearCoberturaAdicionalAutorizacion(
							nroCobertura, encReceta, detReceta);
					coberturasAdicionales.add(coberturaAdicional);
				}
			}
			// The loop stops after the last receta sharing the validator. When getUltima returned
			// null, it never breaks and walks every convenio.
			if (esUltimaRecetaAValidar(ultimaRecetaAValidar, ovacR, ovac)) {
				break; // Esta es la última que debe cargarse.
			}

		}

	}

	protected boolean esUltimaRecetaAValidar(OperacionValorAdapterConvenio ultima,
			OperacionValorAdapterConvenio ovacR, OperacionValorAdapterConvenio ovac) {
		// When the two adapters differ, compare against ovacR. findConveniosAValidar lists the
		// operation's own adapters, so in a reversal the list holds ovacR rather than the adapter
		// being reverted.
		if (ultima == (ovac != ovacR ? ovacR : ovac)) {
			return true;
		}
		return false;
	}

	/**
	 * @return el EnteValidador donde se va a validar la receta
	 */
	protected EnteValidador obtenerEnteValidador(Convenio convenio) {
		// Non-receta convenios have no validator and return null.
		if (!(convenio instanceof com.brinovik.ftpos.valores.receta.modelo.Receta)) {
			return null;
		}
		com.brinovik.ftpos.valores.receta.modelo.Receta receta = (com.brinovik.ftpos.valores.receta.modelo.Receta) convenio;
		return receta.getEnteValidadorHeavy();
	}

	/**
	 * Dada una lista de recetas para validar juntas, devuelve la última, o null si no hay ninguna.
	 */
	protected OperacionValorAdapterConvenio getUltima(List<OperacionValorAdapterConvenio> recetas) {
		if (recetas == null || recetas.isEmpty()) {
			return null;
		}
		return recetas.get(recetas.size() - 1);
	}

	/**
	 * @return una List con todas las recetas que se deben validar juntas. En otras palabras, las que tienen el
	 *         enteValidador COMO ENCABEZADO. Esto, se debe a que en Nexus hay un solo EncabezadoReceta para todas las
	 *         recetas juntas, lo mismo en Fidelynet. Por lo tanto, se agarran todas las recetas de una OperacionAdapter
	 *         que tienen el mismo EnteValidador y se deben enviar juntas, siendo la primera la que va en
	 *         .getEncabezadoReceta() y las subsiguientes todas van en .getCoberturasAdicionales(), ya que todas
	 *         comparten la misma entidad validadora.
	 */
	protected List<OperacionValorAdapterConvenio> findConveniosAValidar(OperacionAdapter operacionAdapter,
			EnteValidador enteValidador) {
		List<OperacionValorAdapterConvenio> list = new ArrayList<OperacionValorAdapterConvenio>(1);
		for (OperacionValorAdapterConvenio ovac : operacionAdapter.getConvenios()) {
			Convenio convenio = ovac.getConvenioUnico();
			if (generaRecetaAdesfa(ovac) && seValidaCon(convenio, enteValidador)) {
				list.add(ovac);
			}
		}
		return list;
	}	

	protected boolean seValidaCon(Valor convenio, EnteValidador enteValidador) {
		boolean seValidaConEsteEV = false;
		NodoPorEntidad nodoPorEVReceta = super
				.getNodoPorEntidadAdesfa(convenio);
		if (nodoPorEVReceta != null) {
			Long idEV = nodoPorEVReceta.getIdEntidad();
			seValidaConEsteEV = idEV.equals(enteValidador.getId());
		}
		return seValidaConEsteEV;
	}

	protected CoberturaAdicional crearCoberturaAdicional(int nroCobertura, Receta encReceta,
			ArrayList<ItemReceta> detReceta) {
		CoberturaAdicional coberturaAdicional = new CoberturaAdicional();
		// Orden is zero-based for additional coverages. For example, nroCobertura 2 is sent as
		// "1".
		coberturaAdicional.setOrden(Integer.toString(nroCobertura - 1));
		coberturaAdicional.setEncabezadoReceta(encReceta);
		coberturaAdicional.setDetalleReceta(detReceta);
		return coberturaAdicional;
	}

	/**
	 * Arma una Cobertura adicional para un mensaje de autorización.
	 * 
	 * @param nroCobertura
	 *            el número de la Cobertura; el orden de la Cobertura adicional es uno menos
	 * @return la Cobertura adicional creada
	 */
	protected CoberturaAdicional crearCoberturaAdicionalAutorizacion(int nroCobertura, Receta encReceta,
			ArrayList<ItemReceta> detReceta) {
		return crearCoberturaAdicional(nroCobertura, encReceta, detReceta);
	}

	/**
	 * Arma una Cobertura adicional para un mensaje de cancelación, con el número de autorización del convenio como
	 * nroReferencia.
	 * 
	 * @param nroCobertura
	 *            el número de la Cobertura; el orden de la Cobertura adicional es uno menos
	 * @return la Cobertura adicional creada
	 */
	protected CoberturaAdicional crearCoberturaAdicionalCancelacion(int nroCobertura,
			OperacionValorAdapterConvenio ovaConvenio, Receta encReceta, ArrayList<ItemReceta> detReceta) {
		final CoberturaAdicional coberturaAdicional = crearCoberturaAdicional(nroCobertura, encReceta, detReceta);
		coberturaAdicional.setNroReferencia(ovaConvenio.getConvenioUnico().getNumeroAutorizacion());
		return coberturaAdicional;
	}

	@Override
	protected Mensaje postProcesoRespuesta(OperacionValorAdapterConvenio ovaConvenio, Mensaje response,
			NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
		super.postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, tipoMensaje);
		// super.postProcesoRespuesta runs before this null check, so it also receives a null
		// response.
		if (response == null) {
			return response;
		}
		// Items and validated recetas are only matched when the general response code is approved.
		// Rejected responses are returned as they are.
		if (!AdesfaHelper.isAprobada(response.getEncabezadoMensaje().getRta().getCodRtaGeneral())) {
			return response;
		}
		if (response.getCoberturasAdicionales() != null) {
			for (CoberturaAdicional coberturaAdicional : response.getCoberturasAdicionales()) {
				matchItems(ovaConvenio, coberturaAdicional.getDetalleReceta());
			}
		}
		return asociarRecetasTySconRecetasAdesfa(ovaConvenio, response, nodoPorEntidadValidadora);
	}

	protected Mensaje asociarRecetasTySconRecetasAdesfa(OperacionValorAdapterConvenio ovaConvenio, Mensaje response,
			NodoPorEntidad nodoPorEntidadValidadora) {
		if (response.getRecetasValidadas() != null) {
			// Rebuilds the validated recetas from scratch. Anything already in the list is dropped
			// before each receta is mapped to its coverage.
			response.getRecetasValidadas().clear();
		}
		EnteValidador evRecetas = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
		List<OperacionValorAdapterConvenio> recetas = findConveniosAValidar(ovaConvenio.getOperacion(),
				evRecetas);
		for (OperacionValorAdapterConvenio ovac : recetas) {
			if (generaRecetaAdesfa(ovac)) {
				int nroCobertura = obtenerNumeroCobertura(ovac);
				String nroReferencia;
				String nroReferenciaCancel;
				Receta encRecetaValidada;
				List<ItemReceta> detalleReceta;
				if (nroCobertura == 1) {
					nroReferencia = response.getEncabezadoMensaje().getNroReferencia();
					nroReferenciaCancel = response.getEncabezadoMensaje().getNroReferenciaCancel();
					encRecetaValidada = response.getEncabezadoReceta();
					detalleReceta = response.obtenerItemsReceta();
				} else {
					// Coverage n goes to orden n-1 and then list index n-2. For example,
					// nroCobertura 3 gives orden 2, which reads index 1 of the response's
					// additional coverages.
					int ordenCobertura = nroCobertura - 1;
					// A size below the expected orden means the response left that coverage out.
					// When respuestaIncluyeCoberturasAdicionales() is false, the receta is skipped
					// silently.
					if (response.getCoberturasAdicionales() == null
							|| response.getCoberturasAdicionales().size() < ordenCobertura) {
						if (!respuestaIncluyeCoberturasAdicionales()) {
							continue;
						}
						throw new IllegalArgumentException("Se esperaba una Cobertura con orden " + ordenCobertura);
					}
					CoberturaAdicional coberturaValidada = response.getCoberturasAdicionales().get(
							ordenCobertura - 1);
					nroReferencia = coberturaValidada.getNroReferencia();
					nroReferenciaCancel = coberturaValidada.getNroReferenciaCancel();
					encRecetaValidada = coberturaValidada.getEncabezadoReceta();
					detalleReceta = coberturaValidada.getDetalleReceta();

				}
				if (encRecetaValidada != null) {
					encRecetaValidada.setValidada(true);
				}
				addRecetaValidada(response, nroReferencia, nroReferenciaCancel, encRecetaValidada, detalleReceta, null,
						ovac);
			}
		}
		return response;
	}

	/**
	 * @return si la respuesta debe traer las Coberturas adicionales enviadas; si no las trae, se lanza una excepción
	 */
	protected boolean respuestaIncluyeCoberturasAdicionales() {
		// Returns true by default, so a missing coverage throws. Override to false to skip it
		// instead.
		return true;
	}

}
