/*
 * Builds one detail record, type 'D', of the same 170-character fixed-width layout as the header
 * and footer. Callers set the product codes, barcode, ordered and sent quantities, state, lot
 * data, prices and document number through setters, then call toString once per item. The String
 * getters turn null into an empty string and the two quantity getters turn null into 0, so an
 * unset column becomes spaces or a 0. The state is read with no such default. Each value is
 * left-aligned and space-padded but never truncated.
 */
package com.brinovik.ftpos.sftpdds.util.pedidodistribucionrespuestafile;

import com.brinovik.ftpos.sftpdds.util.EstadoDetalleDDSPedidoDistribucionRespuestaEnum;

public class FileDDSPedidoDistribucionRespuestaRow {

    private static final char TIPO_REGISTRO = 'D';

    private String numRegistro;
    private String codigoMatSAP;
    private String codigoMSP;
    private String codigoBarra;
    private String tipoCodigoBarra;
    private String drogaComercial;
    /**
     * Unlike the text fields, the quantities default to 0 in their getters when unset, so their
     * columns are never blank.
     */
    private Long cantidadPedida;
    private Long cantidadEnviada;
    private EstadoDetalleDDSPedidoDistribucionRespuestaEnum estado;
    private String numeroLote;
    private String vencimientoLote;
    private String precioSugerido;
    private String session;
    private String reparto;
    private String precioVenta;
    private String numeroDocumentoComercial;

    private static final String ESPACIO_LIBRE = "";

    public String getNumRegistro() {
        return numRegistro != null ? numRegistro : "";
    }

    public void setNumRegistro(String numRegistro) {
        this.numRegistro = numRegistro;
    }

    public String getCodigoMatSAP() {
        return codigoMatSAP != null ? codigoMatSAP : "";
    }

    public void setCodigoMatSAP(String codigoMatSAP) {
        this.codigoMatSAP = codigoMatSAP;
    }

    public String getCodigoMSP() {
        return codigoMSP != null ? codigoMSP : "";
    }

    public void setCodigoMSP(String codigoMSP) {
        this.codigoMSP = codigoMSP;
    }

    public String getCodigoBarra() {
        return codigoBarra != null ? codigoBarra : "";
    }

    public void setCodigoBarra(String codigoBarra) {
        this.codigoBarra = codigoBarra;
    }

    public String getTipoCodigoBarra() {
        return tipoCodigoBarra != null ? tipoCodigoBarra : "";
    }

    public void setTipoCodigoBarra(String tipoCodigoBarra) {
        this.tipoCodigoBarra = tipoCodigoBarra;
    }

    public String getDrogaComercial() {
        return drogaComercial != null ? drogaComercial : "";
    }

    public void setDrogaComercial(String drogaComercial) {
        this.drogaComercial = drogaComercial;
    }

    public Long getCantidadPedida() {
        // A missing quantity comes back as 0 and is written as "0" padded to 10 characters.
        return cantidadPedida != null ? cantidadPedida : 0;
    }

    public void setCantidadPedida(Long cantidadPedida) {
        this.cantidadPedida = cantidadPedida;
    }

    public Long getCantidadEnviada() {
        return cantidadEnviada != null ? cantidadEnviada : 0;
    }

    public void setCantidadEnviada(Long cantidadEnviada) {
        this.cantidadEnviada = cantidadEnviada;
    }

    public EstadoDetalleDDSPedidoDistribucionRespuestaEnum getEstado() {
        return estado;
    }

    public void setEstado(EstadoDetalleDDSPedidoDistribucionRespuestaEnum estado) {
        this.estado = estado;
    }

    public String getNumeroLote() {
        return numeroLote != null ? numeroLote : "";
    }

    public void setNumeroLote(String numeroLote) {
        this.numeroLote = numeroLote;
    }

    public String getVencimientoLote() {
        return vencimientoLote != null ? vencimientoLote : "";
    }

    public void setVencimientoLote(String vencimientoLote) {
        this.vencimientoLote = vencimientoLote;
    }

    public String getPrecioSugerido() {
        return precioSugerido != null ? precioSugerido : "";
    }

    public void setPrecioSugerido(String precioSugerido) {
        this.precioSugerido = precioSugerido;
    }

    public String getSession() {
        return session != null ? session : "";
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getReparto() {
        return reparto != null ? reparto : "";
    }

    public void setReparto(String reparto) {
        this.reparto = reparto;
    }

    public String getPrecioVenta() {
        return precioVenta != null ? precioVenta : "";
    }

    public void setPrecioVenta(String precioVenta) {
        this.precioVenta = precioVenta;
    }

    public String getNumeroDocumentoComercial() {
        return numeroDocumentoComercial != null ? numeroDocumentoComercial : "";
    }

    public void setNumeroDocumentoComercial(String numeroDocumentoComercial) {
        this.numeroDocumentoComercial = numeroDocumentoComercial;
    }

    @Override
    public String toString() {

        // Appending in exactly this order fixes each field's offset: for example, the ordered
        // quantity occupies characters 82 to 91, counting from 1. Reordering or resizing any step
        // moves every later field.
        String line = "";
        line += String.format("%-1s", TIPO_REGISTRO);
        // numRegistro is text and is written as given, so a value of 1 becomes "1" plus five
        // spaces unless the caller zero-pads it first.
        line += String.format("%-6s", getNumRegistro());
        line += String.format("%-18s", getCodigoMatSAP());
        line += String.format("%-18s", getCodigoMSP());
        line += String.format("%-18s", getCodigoBarra());
        line += String.format("%-2s", getTipoCodigoBarra());
        line += String.format("%-18s", getDrogaComercial());
        // A quantity of 25 becomes "25" followed by eight spaces, and a value longer than 10
        // digits pushes the line past 170 characters.
        line += String.format("%-10s", getCantidadPedida());
        line += String.format("%-10s", getCantidadEnviada());
        // estado has no default, so it must be set before toString or a NullPointerException is
        // thrown here.
        line += String.format("%-2s", getEstado().getDescripcion());
        line += String.format("%-10s", getNumeroLote());
        line += String.format("%-8s", getVencimientoLote());
        line += String.format("%-9s", getPrecioSugerido());
        line += String.format("%-2s", getSession());
        line += String.format("%-10s", getReparto());
        line += String.format("%-9s", getPrecioVenta());
        line += String.format("%-10s", getNumeroDocumentoComercial());
        // The 9-space filler closes the sum of widths 1+6+18+18+18+2+18+10+10+2+10+8+9+2+10+9+10+9
        // at 170 characters, the same length as the header and footer lines.
        line += String.format("%-9s", ESPACIO_LIBRE);
        return line;
    }

}
