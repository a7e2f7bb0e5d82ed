/*
 * Maps an ADESFA funder into a DTO of four identifiers: ADESFA code, CUIT, store and code. The
 * mapping constructor copies the values as received, and the protected setters trim them.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.Financiador;

import org.apache.commons.lang.StringUtils;

public class FunderDTO {

    private String adesfaCode;

    private String cuit;

    private String store;

    private String code;

    protected FunderDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param financiador
     */
    public FunderDTO(Financiador financiador){
        // The fields are assigned directly, so any surrounding spaces from the source are kept,
        // unlike values passed through the setters. Null stays null.
        this.adesfaCode = financiador.getCodigoADESFA();
        this.cuit = financiador.getCuit();
        this.store = financiador.getSucursal();
        this.code = financiador.getCodigo();

    }

    public String getAdesfaCode() {
        return adesfaCode;
    }

    /**
     * Trims surrounding spaces and leaves null as null.
     */
    protected void setAdesfaCode(String adesfaCode) {
        this.adesfaCode = StringUtils.trim(adesfaCode);
    }

    public String getCuit() {
        return cuit;
    }

    protected void setCuit(String cuit) {
        this.cuit = StringUtils.trim(cuit);
    }

    public String getStore() {
        return store;
    }

    protected void setStore(String store) {
        this.store = StringUtils.trim(store);
    }

    public String getCode() {
        return code;
    }

    protected void setCode(String code) {
        this.code = StringUtils.trim(code);
    }

}
