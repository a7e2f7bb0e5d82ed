/*
 * Validates and reverses prescriptions with OSEP by exchanging files. sendMessage writes a request
 * file into a configured outgoing directory, waits for a reply with the same name, in lower or
 * upper case, in the response directory, then parses it and backs it up. The superclass side
 * supplies the logger, the convenio and puesto managers, the session, cancel flags, timeout and
 * message builders. The helper field does all file-system work. Node and path lookups are keyed by
 * getIdTipoFormato, so a subclass that overrides it and swaps the helper, as OsepManager2 does,
 * reuses the whole flow.
 */
package com.brinovik.ftpos.commons.osep;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ftpos.commons.adesfa.ValidacionRecetasTySManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelperOsep;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * The helper field is package-visible and not final so a subclass constructor can replace it. It
 * is initialised before any subclass constructor body runs.
 */
public class OsepManager extends ValidacionRecetasTySManager {

	// @formatter:off
	ValidadorFileSystemHelperOsep helper = new ValidadorFileSystemHelperOsep();
	// @formatter:on

    @Override
    public boolean isOsep() {
        return true;
    }

	@Override
	public boolean isEnabled(OperacionValorAdapter ovaConvenio) {
		// The helper decides enablement against the format id, so overriding getIdTipoFormato
		// changes which configuration is consulted.
		return helper.isEnabled(ovaConvenio, convenioManager, getIdTipoFormato());
	}

    @Override
    public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio) {
        // Authorization and reversal share sendMessage. The flag chooses which request is built
        // and is also passed to saveFile and loadFile.
        return sendMessage(ovaConvenio, true);
    }

    @Override
    public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio) {
        return sendMessage(ovaConvenio, false);
    }

    /**
     * Returns Mensaje.EMPTY, never null, when no validating node is configured, a directory is
     * missing, a product lacks its Alfabeta code, or no reply arrives in time. Otherwise it
     * returns the loaded reply.
     */
    public Mensaje sendMessage(OperacionValorAdapterConvenio ovaConvenio, boolean autorizacion) {
        // Escribir archivo.
        Convenio convenio = ovaConvenio.getConvenioUnico();
        NodoPorEntidad nodoPorEntidadValidadora = ValidadorHelper.getNodoPorEntidadValidadora(convenio, getIdTipoFormato(),
                convenioManager);
        if (nodoPorEntidadValidadora == null) {
            logger.error("OSEP no configurado");
            return Mensaje.EMPTY;
        }

        // Guardar en la receta el ente validador.
        ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), (EnteValidador) nodoPorEntidadValidadora.getEntidad());

        // The ente validador has already been stored on the valor at this point, so it stays
        // recorded even when a later check returns EMPTY.
        File pathIda = helper.getParamPathIda(nodoPorEntidadValidadora);
        File pathRta = helper.getParamPathRta(nodoPorEntidadValidadora);
        File pathBak = helper.getParamPathBak(nodoPorEntidadValidadora);

        // All three directories must exist before any file is written. When one is missing,
        // nothing is sent.
        if (!pathIda.exists() || !pathRta.exists() || !pathBak.exists()) {
            logger.error("No existen los directorios de OSEP. Ida:" + pathIda + " Rta:" + pathRta + " Bak:" + pathBak);
            return Mensaje.EMPTY;
        }

        // Validamos que se completen todos los codigo alfabeta.
        if (!validarCodigoAlfaBeta(ovaConvenio)) {
            logger.error("Existen Productos sin codigo Alfabeta");
            return Mensaje.EMPTY;
        }

        Mensaje request;
        // true builds an AUTORIZACION validation request, and false builds a cancellation from the
        // same convenio.
        if (autorizacion) {
            request = crearMensajeValidacion(ovaConvenio, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
        } else {
            request = crearMensajeCancelacion(ovaConvenio, nodoPorEntidadValidadora);
        }

        File pathBakIda = helper.getParamPathBakIda(localSession, nodoPorEntidadValidadora);
        // The same sequence number names the sent file, the backed-up reply and the file deleted
        // on timeout, which ties the three together.
        Integer seq = puestoVentaManager.getLastValidationSequence();

        File fileIda = helper.saveFile(pathIda, pathBakIda, request, seq, autorizacion);
        // The reply may carry the request's name in either case, so both spellings in the response
        // directory are watched.
        File fileRtaLower = new File(pathRta, fileIda.getName().toLowerCase());
        File fileRtaUpper = new File(pathRta, fileIda.getName().toUpperCase());

        // Esperamos la respuesta.
        // true - if a response was received false - if timed out or aborted
        Mensaje response = null;
        if (helper.wait(fileRtaLower, fileRtaUpper, convenio.getId(), getParamTimeout(), cancelFlags)) {
            // If both spellings exist, the lowercase one is read.
            File fileRta = fileRtaLower.exists() ? fileRtaLower : fileRtaUpper;

            response = helper.loadFile(fileRta, ovaConvenio, autorizacion);

			// Vemos que resultado obtuvimos y que flags activar.
			postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);

			// Only a received reply is backed up, under the name derived from seq.
			File pathBakRta = helper.getParamPathBakRta(localSession, nodoPorEntidadValidadora);
            String outName = helper.getSendFileName(seq, null);
            helper.backup(pathBakRta, fileRta, outName);
        } else {
            logger.warn("Expiró el tiempo de espera: " + getParamTimeout() + " ms.");

            // On timeout or abort nothing is loaded, and the helper is asked to remove the sent
            // request for this seq from the outgoing directory.
            helper.deleteSentFile(pathIda, seq, null);
        }

        return (response == null) ? Mensaje.EMPTY : response;
    }

    @Override
    protected EncabezadoMensaje fillEncabezadoMensajeCancelacion(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
        // Cancellation headers also carry the convenio's numero resumen as the message id, on top
        // of what the superclass fills.
        EncabezadoMensaje mensaje = super.fillEncabezadoMensajeCancelacion(convenio, nodoPorEntidadValidadora);
        mensaje.setIdMsj(convenio.getNumeroResumen());
        return mensaje;
    }

    @Override
    protected Receta fillEncabezadoRecetaAutorizacion(OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        // The plan code is set only when the valor is a receta model: trimmed, or 0 when blank, so
        // " 12 " becomes 12 and null becomes 0. The authorizing registration number is read from
        // the additional data of any valor in the same way.
        Receta receta = super.fillEncabezadoRecetaAutorizacion(ovaConvenio, enteValidador, tipoMensaje);

        Valor convenio = ovaConvenio.getValorUnico();
        if (convenio instanceof com.brinovik.ftpos.valores.receta.modelo.Receta) {
            com.brinovik.ftpos.valores.receta.modelo.Receta rec = (com.brinovik.ftpos.valores.receta.modelo.Receta) convenio;

            // Cargo el codigo de plan.
            String codPlan = rec.getCodigoPlan();
            receta.getCredencial().setPlan(StringUtils.isNotBlank(codPlan) ? codPlan.trim() : "0");
        }

        // Datos Adicionales.
        String matAutorizador = convenio.buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_MATRICULA_AUTORIZADOR_OS);
        receta.getPreautorizacion().setCodigo(StringUtils.isNotBlank(matAutorizador) ? matAutorizador.trim() : "0");

        return receta;
    }

    /*
     * Verifica que todos los productos del convenio tengan el codigo Alfabeta.
     */
    private boolean validarCodigoAlfaBeta(OperacionValorAdapterConvenio ovaConvenio) {
        // Only the first convenio's items are checked. Items without a producto and the fee item, which
        // are never sent, are skipped, and a single empty Alfabeta code fails the whole check.
        for (ItemConvenio ic : ovaConvenio.getPrimerConvenio().getItemsConvenio()) {
            Producto producto = ic.getProducto();
            if (producto != null && !Producto.ID_PROD_HONORARIO_OFIC_FCIA.equals(producto.getId())) {
                if (getCodAlfabeta(producto).isEmpty()) {
                    return false;
                }
            }
        }
        // An empty item list passes the check.
        return true;
    }

    @Override
    public Long getIdTipoFormato() {
        // The OSEP format id, used by isEnabled and sendMessage to find the validating node and
        // its paths.
        return TipoFormato.OSEP;
    }

    /**
     * Nothing is done here. A cancellation request is only produced through reverso.
     */
    @Override
    public void cancelar(Valor valor) {
    }

}
