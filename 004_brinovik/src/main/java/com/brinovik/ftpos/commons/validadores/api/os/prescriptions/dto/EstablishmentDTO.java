/*
 * Maps an ADESFA institution into a DTO of four identifiers: ADESFA code, CUIT, store and code.
 * The mapping constructor copies the values as received, and the protected setters trim them.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.Institucion;

import org.apache.commons.lang.StringUtils;

public class EstablishmentDTO {

    private String adesfaCode;

    private String cuit;

    private String store;

    private String code;

    protected EstablishmentDTO() {
    }

    /**
     * ADESFA models data mapping builder
     * @param institucion
     */
    public EstablishmentDTO(Institucion institucion){
        // The fields are assigned directly, so any surrounding spaces from the source are kept,
        // unlike values passed through the setters. Null stays null.
        this.adesfaCode = institucion.getCodigoADESFA();
        this.cuit = institucion.getCuit();
        this.store = institucion.getSucursal();
        this.code = institucion.getCodigo();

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
