/*
 * Builds the header record of the same 170-character fixed-width layout used by the footer.
 * Callers fill the fields through setters, then toString writes type 'C' followed by the client,
 * code, sequence, order state and available credit columns, and blank filler. The String getters
 * turn null into an empty string, so an unset column comes out as spaces. The order state has no
 * such default and must be set before toString is called.
 */
package com.brinovik.ftpos.sftpdds.util.pedidodistribucionrespuestafile;

import com.brinovik.ftpos.sftpdds.util.EstadoCabeceraDDSPedidoDistribucionRespuestaEnum;

public class FileDDSPedidoDistribucionRespuestaHeader {

    private static final char TIPO_REGISTRO = 'C';

    private String numeroCliente;
    private String codigoPami;
    private String numeroSecuncial;
    private EstadoCabeceraDDSPedidoDistribucionRespuestaEnum estadoPedido;
    private String creditoDisponible;

    private static final String ESPACIO_LIBRE = "";

    public String getNumeroCliente() {
        return numeroCliente != null ? numeroCliente : "";
    }

    public void setNumeroCliente(String numeroCliente) {
        this.numeroCliente = numeroCliente;
    }

    public String getCodigoPami() {
        return codigoPami != null ? codigoPami : "";
    }

    public void setCodigoPami(String codigoPami) {
        this.codigoPami = codigoPami;
    }

    public String getNumeroSecuncial() {
        return numeroSecuncial != null ? numeroSecuncial : "";
    }

    public void setNumeroSecuncial(String numeroSecuncial) {
        this.numeroSecuncial = numeroSecuncial;
    }

    public EstadoCabeceraDDSPedidoDistribucionRespuestaEnum getEstadoPedido() {
        return estadoPedido;
    }

    public void setEstadoPedido(EstadoCabeceraDDSPedidoDistribucionRespuestaEnum estadoPedido) {
        this.estadoPedido = estadoPedido;
    }

    public String getCreditoDisponible() {
        return creditoDisponible != null ? creditoDisponible : "";
    }

    public void setCreditoDisponible(String creditoDisponible) {
        this.creditoDisponible = creditoDisponible;
    }

    @Override
    public String toString() {
        String line = "";
        line += String.format("%-1s", TIPO_REGISTRO);
        line += String.format("%-10s", getNumeroCliente());
        line += String.format("%-12s", getCodigoPami());
        line += String.format("%-13s", getNumeroSecuncial());
        // The state's description fills a 2-character column; a null estadoPedido throws
        // NullPointerException here because it is dereferenced with no check.
        line += String.format("%-2s", getEstadoPedido().getDescripcion());
        line += String.format("%-14s", getCreditoDisponible());
        // The 118-space filler brings the total to 1+10+12+13+2+14+118 = 170 characters, as long
        // as no value is wider than its column.
        line += String.format("%-118s", ESPACIO_LIBRE);

        return line;
    }

}
