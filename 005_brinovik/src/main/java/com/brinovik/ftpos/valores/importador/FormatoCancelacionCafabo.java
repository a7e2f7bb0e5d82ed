/*
 * Turns Cafabo cancellation rows of fifteen ';'-separated columns into health-insurance
 * liquidation vouchers (ComprobanteLiqOS) in the INGRESADO state. obtenerValor parses the text,
 * the dd/MM/yyyy date and three amounts into a CancelacionCafabo. obtenerValoresModelo then builds
 * one voucher per row, with its creation node, period, observations and three column concepts, and
 * pairs it with that row's error messages. A missing date or planilla code does not drop the row;
 * it is recorded as a message instead.
 */
package com.brinovik.ftpos.valores.importador;

import com.brinovik.ftpos.contabilidad.modelo.PeriodoIva;
import com.brinovik.ftpos.operaciones.liquidaciones.modelo.ComprobanteLiqOS;
import com.brinovik.ftpos.valores.importador.impl.manager.ImportadorManager;
import com.brinovik.ftpos.valores.importador.modelo.CancelacionCafabo;
import com.brinovik.ftpos.valores.importador.modelo.ValorGenerico;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Clase que representa un FormatoCancelacionCafabo.
 * - Salida de Cafabo.
 */
public class FormatoCancelacionCafabo extends FormateadorValorGenerico {

    public FormatoCancelacionCafabo(InputStream inputStream, ImportadorManager importadorManager) {
        super(inputStream, importadorManager);
        // This is the second run of init after the base constructor; it assigns the same fifteen
        // indices again.
        init();
    }

    /**
     * Metodo utilizado para inicializar los indices de las columnas de un archivo.
    */
    @Override
    public void init() {
        this.CODIGO_EXTERNO = 0;
        this.CODIGO_PLAN = 1;
        this.ENTIDAD = 2;
        this.CODIGO_OS = 3;
        this.ENTIDAD2 = 4;
        this.PERIODO = 5;
        this.FECHA = 6;
        this.CODIGO_EXTERNO_NODO_CREACION = 7;
        this.NODO_CREACION = 8;
        this.CUIT = 9;
        this.TOTAL_FACTURADO = 10;
        this.TOTAL_A_CARGO = 11;
        this.BONIFICACION = 12;
        this.CODIGO_EXTERNO_RECIBO = 13;
        this.TIPO_MOVIMIENTO = 14;
    }

    /**
     * Metodo utilizado para crear los valores genericos.
     *
     * @param csvParser csvParser
     *
     * @return List<? extends ValorGenerico>
     */
    @Override
    public List<CancelacionCafabo> crearValoresGenericos(CSVParser csvParser) {
        List<CancelacionCafabo> valores = new ArrayList<>();
        for (CSVRecord csvRecord : csvParser) {
            valores.add(obtenerValor(csvRecord));
        }
        return valores;
    }

    @Override
    protected CancelacionCafabo obtenerValor(CSVRecord record) {
        // Every record needs at least fifteen fields, indices 0 to 14, or record.get fails. Commas
        // count as separators too, because the base class rewrites them to ';' before parsing.
        String idPlanilla = record.get(this.CODIGO_EXTERNO);
        String codigoPlan = record.get(this.CODIGO_PLAN);
        String nombrePlan = record.get(this.ENTIDAD);
        String codigoObraSocial = record.get(this.CODIGO_OS);
        String nombreObraSocial = record.get(this.ENTIDAD2);
        String periodo = record.get(this.PERIODO);
        String codigoExternoNodo = record.get(this.CODIGO_EXTERNO_NODO_CREACION);
        String nombreNodo = record.get(this.NODO_CREACION);
        String cuit = record.get(this.CUIT);
        Calendar fecha = null;
        try {
            // The date is expected as dd/MM/yyyy. A parse failure is printed, and the record
            // keeps a null date, which is later reported as an error for the row.
            fecha = getFecha(record.get(this.FECHA), FORMATO_FECHA_SLASH);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        // Blank amounts become zero. A malformed amount throws NumberFormatException out of
        // procesarArchivo, so no list is returned for the file, not just this row.
        BigDecimal totalFacturado = convertirAnumero(record.get(this.TOTAL_FACTURADO));
        BigDecimal totalACargo = convertirAnumero(record.get(this.TOTAL_A_CARGO));
        BigDecimal bonificacion = convertirAnumero(record.get(this.BONIFICACION));
        String codigoExternoPlanilla = record.get(this.CODIGO_EXTERNO_RECIBO);
        String tipoMovimiento = record.get(this.TIPO_MOVIMIENTO);

        CancelacionCafabo valorCafabo = new CancelacionCafabo(idPlanilla, codigoPlan, nombrePlan, codigoObraSocial, nombreObraSocial,
        periodo, fecha, codigoExternoNodo, nombreNodo, cuit,
        totalFacturado, totalACargo, bonificacion, codigoExternoPlanilla, tipoMovimiento);

        return valorCafabo;
    }

    @Override
    public Map<Valor, List<String>> obtenerValoresModelo(List<? extends ValorGenerico> valoresFormateados) {
        Map<Valor, List<String>> valores  = new HashMap<>();
        // Each value maps to its own errores list, holding only the messages for its row.
        Long contador = Long.valueOf(0);
        // The unchecked cast assumes every element is a CancelacionCafabo; any other element type
        // fails with ClassCastException during the loop.
        for (CancelacionCafabo cancelacionCafabo : (List<CancelacionCafabo>) valoresFormateados) {
            List<String> errores = new ArrayList<>();
            // The manager builds the value from the liquidation voucher type id, and the cast
            // relies on it returning a ComprobanteLiqOS.
            ComprobanteLiqOS cancelacion = (ComprobanteLiqOS) importadorManager.getValorManager().crearValor(TipoValor.ID_COMPROBANTE_LIQUIDACION_OBRA_SOCIAL);
            // The id is the row position starting at 0, while messages report contador + 1, so the
            // third record gets id 2 and is called "fila 3".
            cancelacion.setId(contador);
            Nodo nodo = crearNodo(cancelacionCafabo);
            cancelacion.setNodoCreacion(nodo);
            cancelacion.setFechaEmision(cancelacionCafabo.getFecha());
            if (cancelacionCafabo.getFecha() == null) {
                errores.add(new StringBuilder("No se ha podido obtener la fecha para la fila ").append((contador + 1)).append(" del archivo.").toString());
            }
            cancelacion.setEstado(new EstadoValor(EstadoValor.INGRESADO));
            cancelacion.setCodigoExterno(cancelacionCafabo.getIdPlanilla());
            // Column 13 becomes the codificacion. When that column is empty, no codificacion is
            // set here and the row gets an error message.
            if (cancelacionCafabo.getCodigoExternoPlanilla() != null &&  !cancelacionCafabo.getCodigoExternoPlanilla().isEmpty()) {
                cancelacion.setCodificacion(cancelacionCafabo.getCodigoExternoPlanilla());
            }
            else {
                String mensajeError = new StringBuilder("No se ha encontrando codigo externo de planilla para la fila ").append((contador + 1)).append(" del archivo.").toString();
                errores.add(mensajeError);
            }
            cancelacion.setPeriodoIva(obtenerPeriodoIva(cancelacionCafabo));
            // For obra social "10"/"OSX" and plan "P1"/"Plan Uno", the text is "Codigo Obra
            // Social: 10 - Obra Social: OSX Codigo Plan: P1 - Plan: Plan Uno".
            cancelacion.setObservaciones(new StringBuilder("Codigo Obra Social: ").append(cancelacionCafabo.getCodigoObraSocial()).append(" - Obra Social: ").append(cancelacionCafabo.getNombreObraSocial()).append(" Codigo Plan: ").append(cancelacionCafabo.getCodigoPlan()).append(" - Plan: ").append(cancelacionCafabo.getNombrePlan()).toString());
            // The principal amount is TOTAL A CARGO from column 11, while TOTAL FACTURADO and
            // BONIFICACION appear only as concepts.
            cancelacion.setMontoPrincipal(cancelacionCafabo.getTotalACargo());
            agregarConceptos(cancelacion, cancelacionCafabo);
            valores.put(cancelacion, errores);
            contador++;
        }
        return valores;
    }


    /**
     * Metodo utilizado para obtener un PeriodoIva a partir de la cancelacion de Cafabo.
     *
     * @param cancelacionCafabo cancelacionCafabo
     *
     * @return periodoIVA
     */
    private PeriodoIva obtenerPeriodoIva(CancelacionCafabo cancelacionCafabo) {
        // This is not a lookup: it makes a new PeriodoIva whose only field set is the description,
        // taken as the raw periodo text from column 5.
        PeriodoIva periodoIva = new PeriodoIva();
        periodoIva.setDescripcion(cancelacionCafabo.getPeriodo());
        return periodoIva;
    }

    /**
     * Metodo utilizado para agregar los conceptos de una cancelacion cafabo a un valor.
     *
     * @param valor valor
     * @param cancelacionCafabo cancelacionCafabo
     */
    private void agregarConceptos(Valor valor, CancelacionCafabo cancelacionCafabo) {
        Set<ValorConcepto> valoresConceptos = new HashSet<>();
        // Each concept uses its column index as both id and order, so the three get ids 10, 11 and
        // 12, each under concept id 999 described "COLUMNA 10", "COLUMNA 11" or "COLUMNA 12".
        valoresConceptos.add(crearValorConceptoDummy(valor, cancelacionCafabo.getTotalFacturado(), "TOTAL FACTURADO", this.TOTAL_FACTURADO));
        valoresConceptos.add(crearValorConceptoDummy(valor, cancelacionCafabo.getTotalACargo(), "TOTAL A CARGO", this.TOTAL_A_CARGO));
        valoresConceptos.add(crearValorConceptoDummy(valor, cancelacionCafabo.getBonificacion(), "BONIFICACION", this.BONIFICACION));
        valor.setValoresConcepto(valoresConceptos);

    }

    @Override
    public char getDelimitador() {
        // With the inherited separator ",", both ',' and ';' end up splitting fields.
        return  ';';
    }
}
