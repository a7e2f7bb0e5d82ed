/*
 * Reads Cafabo adjustment rows of six columns, separated by ';' or ',', into AjusteCafabo objects,
 * then into Valor objects. The base procesarArchivo parses the stream and calls
 * crearValoresGenericos, which calls obtenerValor once per record. obtenerValoresModelo is the
 * later step that builds the model values. Column positions come from init and are the same for
 * every row.
 */
package com.brinovik.ftpos.valores.importador;

import com.brinovik.ftpos.valores.importador.impl.manager.ImportadorManager;
import com.brinovik.ftpos.valores.importador.modelo.AjusteCafabo;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import com.brinovik.ftpos.valores.modelo.Valor;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Clase que representa un FormatoAjusteCafabo.
 * - Salida de Cafabo.
 */
public class FormatoAjusteCafabo extends FormateadorValorGenerico {

    public FormatoAjusteCafabo(InputStream inputStream, ImportadorManager importadorManager) {
        super(inputStream, importadorManager);
        // The base constructor has already run this override once, so this second call assigns the
        // same six indices again.
        init();
    }

    /**
     * Metodo utilizado para inicializar los indices de las columnas de un archivo.
    */
    @Override
    public void init() {
        this.CODIGO_EXTERNO_RECIBO = 0;
        this.CODIFICACION_RECIBO = 1;
        this.NOMBRE_GASTO = 2;
        this.DESCRIPCION_GASTO = 3;
        this.IMPORTE_GASTO = 4;
        this.TIPO_MOVIMIENTO = 5;
    }

    /**
     * Metodo utilizado para crear los valores genericos.
     *
     * @param csvParser csvParser
     *
     * @return List<? extends ValorGenerico>
     */
    @Override
    public List<AjusteCafabo> crearValoresGenericos(CSVParser csvParser) {
        List<AjusteCafabo> valores = new ArrayList<>();
        // As in the base method, every record becomes a value, including the first line. A header
        // row would make convertirAnumero throw on its column 4 text.
        for (CSVRecord csvRecord : csvParser) {
            valores.add(obtenerValor(csvRecord));
        }
        return valores;
    }

    @Override
    protected AjusteCafabo obtenerValor(CSVRecord record) {
        // Each record needs at least six fields, indices 0 to 5, or record.get fails. Commas are
        // also rewritten to ';' before parsing, so a comma inside a description splits that field
        // and shifts the later columns.
        String codigoExternoRecibo = record.get(this.CODIGO_EXTERNO_RECIBO);
        String codificacionRecibo = record.get(this.CODIFICACION_RECIBO);
        String nombreGasto = record.get(this.NOMBRE_GASTO);
        String descripcionGasto = record.get(this.DESCRIPCION_GASTO);
        // A blank amount becomes zero. Any other text that is not a plain decimal number throws
        // NumberFormatException, which propagates out of procesarArchivo because that method only
        // catches IOException.
        BigDecimal importaGasto = convertirAnumero(record.get(this.IMPORTE_GASTO));
        String tipoMovimiento = record.get(this.TIPO_MOVIMIENTO);
        AjusteCafabo valorCafabo = new AjusteCafabo(codigoExternoRecibo, codificacionRecibo, nombreGasto, descripcionGasto,importaGasto, tipoMovimiento);

        return valorCafabo;
    }

    @Override
    public Map<Valor, List<String>> obtenerValoresModelo(List<? extends ValorGenerico> valoresFormateados) {
        Map<Valor, List<String>> valores  = new HashMap<>();
        // Ids are 0, 1, 2 in list order, so they are only positions. Every error list stays empty
        // because this format makes no checks here.
        Long contador = Long.valueOf(0);
        for (ValorGenerico valorGenerico : valoresFormateados) {
            Valor ajuste = new Valor();
            AjusteCafabo ajusteCafabo = (AjusteCafabo) valorGenerico;
            ajuste.setId(contador);
            ajuste.setCodigoExterno(ajusteCafabo.getCodigoExternoRecibo());
            ajuste.setCodificacion(ajusteCafabo.getCodificacionRecibo());
            // For receipt code "123" and description "Flete", the observation reads "123-Flete".
            ajuste.setObservaciones(new StringBuilder(String.valueOf(ajusteCafabo.getCodigoExternoRecibo())).append("-").append(ajusteCafabo.getDescripcionGasto()).toString());
            ajuste.setMontoPrincipal(((AjusteCafabo) valorGenerico).getImporteGasto());
            valores.put(ajuste, new ArrayList<>());
            contador++;
        }
        return valores;
    }

    @Override
    public char getDelimitador() {
        return  ';';
    }
}
