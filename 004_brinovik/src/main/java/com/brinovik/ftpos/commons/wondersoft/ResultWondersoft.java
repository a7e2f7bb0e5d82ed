/*
 * Holds a parsed reply as two nested beans, one header and one detail, and the outer class only
 * links them. Each nested bean is a plain set of string fields that a parser fills one setter at a
 * time. The getters return the very objects that were set, so a change made through one holder is
 * seen by every other holder of the same result.
 */
package com.brinovik.ftpos.commons.wondersoft;

/**
 * A Wondersoft reply split into its header and its detail. Every field is the text of one
 * position of the reply, stored as received; a reply that did not split as expected leaves the
 * detail, or both parts, null.
 */
public class ResultWondersoft {

    /**
     * Null until set. The nested types are static, so each part can be built on its own and
     * attached afterwards in any order.
     */
    private EncabezadoRtaWondersoft encabezadoRtaWondersoft;
    /**
     * Set independently of the header, so a result may carry a header with no detail.
     */
    private DetalleRtaWondersoft detalleRtaWondersoft;

    public EncabezadoRtaWondersoft getEncabezadoRtaWondersoft() {
        return encabezadoRtaWondersoft;
    }

    public void setEncabezadoRtaWondersoft(EncabezadoRtaWondersoft encabezadoRtaWondersoft) {
        this.encabezadoRtaWondersoft = encabezadoRtaWondersoft;
    }

    public DetalleRtaWondersoft getDetalleRtaWondersoft() {
        return detalleRtaWondersoft;
    }

    public void setDetalleRtaWondersoft(DetalleRtaWondersoft detalleRtaWondersoft) {
        this.detalleRtaWondersoft = detalleRtaWondersoft;
    }

    /**
     * Reply code and its description.
     */
    public static class EncabezadoRtaWondersoft {

        /**
         * Separate from the detail's codRta. Setting one does not change the other, so a reader
         * has to pick which part it takes the code from.
         */
        private String codRta;
        private String descRta;

        public String getCodRta() {
            return codRta;
        }

        /**
         * Stores the value as given, with no trimming or checks; the same holds for every setter
         * in both nested beans.
         */
        public void setCodRta(String codRta) {
            this.codRta = codRta;
        }

        public String getDescRta() {
            return descRta;
        }

        public void setDescRta(String descRta) {
            this.descRta = descRta;
        }
    }

    /**
     * The fields of the reply detail; which ones are set depends on the reply (Solic or Trans).
     */
    public static class DetalleRtaWondersoft {

        /**
         * Every detail field is a String, so number-like values such as importe, cuotas, lote or
         * nroTrace keep their leading zeros and padding exactly as received. Any conversion to a
         * number happens in code that reads them, not here.
         */
        private String anulacion;
        private String banco;
        private String codBanco;
        /**
         * Shares its name with the header's field but is stored independently; the two may hold
         * different values.
         */
        private String codRta;
        private String codTarjeta;
        private String comercio;
        /**
         * Stays text, so a value such as "03" is returned as "03" and never as 3.
         */
        private String cuotas;
        private String datosAdicionales;
        private String equipo;
        private String fechaCompra;
        private String fechaOriginal;
        private String horaCompra;
        private String idCliente;
        /**
         * No decimal point is inserted and no scaling is done here; turning this text into a
         * BigDecimal depends on the reply's own format.
         */
        private String importe;
        /**
         * Held the same way as importe, as unparsed text.
         */
        private String importeAdicional;
        private String infoAuxiliar;
        private String ingreso;
        private String lineaProducto;
        /**
         * This field and the one after it are plain text; nothing in this class reads them to cut
         * or size other fields.
         */
        private String longPackCostoFinanciero;
        private String longPackPromo;
        /**
         * Stored as text like the rest; no length is checked against it here.
         */
        private String longitudCodSeguridad;
        private String lote;
        private String moneda;
        private String nombrePlanPago;
        private String nombreTarjeta;
        private String nombreTitular;
        private String nroAutorizacion;
        private String nroCuenta;
        private String nroCupon;
        private String nroCuponOriginal;
        private String nroFactura;
        /**
         * Kept exactly as received, with no masking applied in this class, so getNroTarjeta
         * returns whatever was set.
         */
        private String nroTarjeta;
        private String nroTrace;
        private String operador;
        private String planPago;
        private String reservado;
        /**
         * This field and respuesta are separate from both codRta fields; each is filled only by
         * its own setter.
         */
        private String respValidacionDatosTit;
        private String respuesta;
        private String retrieval;
        private String terminal;
        private String tipoAutorizacion;
        private String tipoOperacion;
        /**
         * Held as plain text and exposed through a public getter like every other field.
         */
        private String token;

        /**
         * Each accessor pair below reads or writes its field directly. A null argument clears the
         * field, and nothing keeps fields consistent with one another.
         */
        public String getAnulacion() {
            return anulacion;
        }

        public void setAnulacion(String anulacion) {
            this.anulacion = anulacion;
        }

        public String getBanco() {
            return banco;
        }

        public void setBanco(String banco) {
            this.banco = banco;
        }

        public String getCodBanco() {
            return codBanco;
        }

        public void setCodBanco(String codBanco) {
            this.codBanco = codBanco;
        }

        public String getCodRta() {
            return codRta;
        }

        public void setCodRta(String codRta) {
            this.codRta = codRta;
        }

        public String getCodTarjeta() {
            return codTarjeta;
        }

        public void setCodTarjeta(String codTarjeta) {
            this.codTarjeta = codTarjeta;
        }

        public String getComercio() {
            return comercio;
        }

        public void setComercio(String comercio) {
            this.comercio = comercio;
        }

        public String getCuotas() {
            return cuotas;
        }

        public void setCuotas(String cuotas) {
            this.cuotas = cuotas;
        }

        public String getDatosAdicionales() {
            return datosAdicionales;
        }

        public void setDatosAdicionales(String datosAdicionales) {
            this.datosAdicionales = datosAdicionales;
        }

        public String getEquipo() {
            return equipo;
        }

        public void setEquipo(String equipo) {
            this.equipo = equipo;
        }

        public String getFechaCompra() {
            return fechaCompra;
        }

        public void setFechaCompra(String fechaCompra) {
            this.fechaCompra = fechaCompra;
        }

        public String getFechaOriginal() {
            return fechaOriginal;
        }

        public void setFechaOriginal(String fechaOriginal) {
            this.fechaOriginal = fechaOriginal;
        }

        public String getHoraCompra() {
            return horaCompra;
        }

        public void setHoraCompra(String horaCompra) {
            this.horaCompra = horaCompra;
        }

        public String getIdCliente() {
            return idCliente;
        }

        public void setIdCliente(String idCliente) {
            this.idCliente = idCliente;
        }

        public String getImporte() {
            return importe;
        }

        public void setImporte(String importe) {
            this.importe = importe;
        }

        public String getImporteAdicional() {
            return importeAdicional;
        }

        public void setImporteAdicional(String importeAdicional) {
            this.importeAdicional = importeAdicional;
        }

        public String getInfoAuxiliar() {
            return infoAuxiliar;
        }

        public void setInfoAuxiliar(String infoAuxiliar) {
            this.infoAuxiliar = infoAuxiliar;
        }

        public String getIngreso() {
            return ingreso;
        }

        public void setIngreso(String ingreso) {
            this.ingreso = ingreso;
        }

        public String getLineaProducto() {
            return lineaProducto;
        }

        public void setLineaProducto(String lineaProducto) {
            this.lineaProducto = lineaProducto;
        }

        public String getLongPackCostoFinanciero() {
            return longPackCostoFinanciero;
        }

        public void setLongPackCostoFinanciero(String longPackCostoFinanciero) {
            this.longPackCostoFinanciero = longPackCostoFinanciero;
        }

        public String getLongPackPromo() {
            return longPackPromo;
        }

        public void setLongPackPromo(String longPackPromo) {
            this.longPackPromo = longPackPromo;
        }

        public String getLongitudCodSeguridad() {
            return longitudCodSeguridad;
        }

        public void setLongitudCodSeguridad(String longitudCodSeguridad) {
            this.longitudCodSeguridad = longitudCodSeguridad;
        }

        /**
         * Text as received; a batch number here is not matched against any other field.
         */
        public String getLote() {
            return lote;
        }

        public void setLote(String lote) {
            this.lote = lote;
        }

        public String getMoneda() {
            return moneda;
        }

        public void setMoneda(String moneda) {
            this.moneda = moneda;
        }

        public String getNombrePlanPago() {
            return nombrePlanPago;
        }

        public void setNombrePlanPago(String nombrePlanPago) {
            this.nombrePlanPago = nombrePlanPago;
        }

        public String getNombreTarjeta() {
            return nombreTarjeta;
        }

        public void setNombreTarjeta(String nombreTarjeta) {
            this.nombreTarjeta = nombreTarjeta;
        }

        public String getNombreTitular() {
            return nombreTitular;
        }

        public void setNombreTitular(String nombreTitular) {
            this.nombreTitular = nombreTitular;
        }

        public String getNroAutorizacion() {
            return nroAutorizacion;
        }

        public void setNroAutorizacion(String nroAutorizacion) {
            this.nroAutorizacion = nroAutorizacion;
        }

        public String getNroCuenta() {
            return nroCuenta;
        }

        public void setNroCuenta(String nroCuenta) {
            this.nroCuenta = nroCuenta;
        }

        public String getNroCupon() {
            return nroCupon;
        }

        public void setNroCupon(String nroCupon) {
            this.nroCupon = nroCupon;
        }

        /**
         * Separate from nroCupon; setting one leaves the other as it was.
         */
        public String getNroCuponOriginal() {
            return nroCuponOriginal;
        }

        public void setNroCuponOriginal(String nroCuponOriginal) {
            this.nroCuponOriginal = nroCuponOriginal;
        }

        public String getNroFactura() {
            return nroFactura;
        }

        public void setNroFactura(String nroFactura) {
            this.nroFactura = nroFactura;
        }

        public String getNroTarjeta() {
            return nroTarjeta;
        }

        public void setNroTarjeta(String nroTarjeta) {
            this.nroTarjeta = nroTarjeta;
        }

        public String getNroTrace() {
            return nroTrace;
        }

        public void setNroTrace(String nroTrace) {
            this.nroTrace = nroTrace;
        }

        public String getOperador() {
            return operador;
        }

        public void setOperador(String operador) {
            this.operador = operador;
        }

        public String getPlanPago() {
            return planPago;
        }

        public void setPlanPago(String planPago) {
            this.planPago = planPago;
        }

        public String getReservado() {
            return reservado;
        }

        public void setReservado(String reservado) {
            this.reservado = reservado;
        }

        public String getRespValidacionDatosTit() {
            return respValidacionDatosTit;
        }

        public void setRespValidacionDatosTit(String respValidacionDatosTit) {
            this.respValidacionDatosTit = respValidacionDatosTit;
        }

        public String getRespuesta() {
            return respuesta;
        }

        public void setRespuesta(String respuesta) {
            this.respuesta = respuesta;
        }

        public String getRetrieval() {
            return retrieval;
        }

        public void setRetrieval(String retrieval) {
            this.retrieval = retrieval;
        }

        public String getTerminal() {
            return terminal;
        }

        public void setTerminal(String terminal) {
            this.terminal = terminal;
        }

        public String getTipoAutorizacion() {
            return tipoAutorizacion;
        }

        public void setTipoAutorizacion(String tipoAutorizacion) {
            this.tipoAutorizacion = tipoAutorizacion;
        }

        public String getTipoOperacion() {
            return tipoOperacion;
        }

        public void setTipoOperacion(String tipoOperacion) {
            this.tipoOperacion = tipoOperacion;
        }

        public String getToken() {
            return token;
        }

        /**
         * Like every setter above it, this accepts any string, including null or empty, without
         * checks.
         */
        public void setToken(String token) {
            this.token = token;
        }
    }
}
