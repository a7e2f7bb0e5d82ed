/*
 * Builds the FormateadorValorGenerico subtype that matches a format id, from an InputStream and an
 * ImportadorManager. The id-to-constructor registry is filled once in a static initializer when
 * the class loads, and it is only read after that.
 */
package com.brinovik.ftpos.valores.importador;

import com.brinovik.ftpos.valores.importador.impl.manager.ImportadorManager;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class FormateadorFactory {

    /**
     * Keyed by TipoFormato ids. The wildcard bound lets each lambda return its own subtype. A
     * second put with the same key would silently replace the earlier constructor.
     */
    private static final Map<Long, BiFunction<InputStream, ImportadorManager, ? extends FormateadorValorGenerico>> formateadores = new HashMap<>();

    static {
        formateadores.put(TipoFormato.FACTURA_VENTA_CAFABO, 				(inputStream, importadorManager) -> new FormatoFacturaVentaCafabo(inputStream, importadorManager));
        formateadores.put(TipoFormato.COBROS_CAFABO,        				(inputStream, importadorManager) -> new FormatoCobroCafabo(               inputStream, importadorManager));
        formateadores.put(TipoFormato.PRESENTACIONES_CAFABO,				(inputStream, importadorManager) -> new FormatoPresentacionCafabo(        inputStream, importadorManager));
        formateadores.put(TipoFormato.AJUSTES_CAFABO,       				(inputStream, importadorManager) -> new FormatoAjusteCafabo(              inputStream, importadorManager));
        formateadores.put(TipoFormato.FARMALINK_ADESFA_20,  				(inputStream, importadorManager) -> new FormatoNotaDeRecuperoFarmalink(   inputStream, importadorManager));
        formateadores.put(TipoFormato.FACDIG_DELSUD,       			 		(inputStream, importadorManager) -> new FormatoFacturaVentaFarmar(        inputStream, importadorManager));   
        formateadores.put(TipoFormato.CANCELACIONES_CAFABO,       			(inputStream, importadorManager) -> new FormatoCancelacionCafabo(         inputStream, importadorManager));   
        // FACDIG_DELSUD and FACDIG_SPEEDMED both map to FormatoFacturaVentaFarmar, so several ids
        // can share one formatter class.
        formateadores.put(TipoFormato.FACDIG_SPEEDMED,                      (inputStream, importadorManager) -> new FormatoFacturaVentaFarmar(        inputStream, importadorManager));
       
    }

    /**
     * Each call builds a new formatter, and the factory does not read the stream itself. An
     * unregistered id, including null (HashMap allows null keys but none is stored), returns null,
     * so callers must check the result.
     */
    public static FormateadorValorGenerico getFormateador(Long id, InputStream inputStream, ImportadorManager im) {
        BiFunction<InputStream, ImportadorManager, ? extends FormateadorValorGenerico> constructor = formateadores.get(id);
        if (constructor != null) {
            return constructor.apply(inputStream, im);
        }
        return null;
    }
}
