/*
 * Holds provider identification copied from a `Prestador`: the code fields, `cuit`, store, company
 * name and seller. The copying constructor stores each value unchanged, while the protected
 * setters trim theirs, with null staying null.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.Prestador;

import org.apache.commons.lang.StringUtils;

public class ProviderDTO {
    private String adesfaCode;

    private String cuit;

    private String store;

    private String companyName;

    private String code;

    private String seller;

    /**
     * Protected, so outside the package only subclasses can create an empty instance.
     */
    protected ProviderDTO() {

    }

    /**
     * Values are copied without trimming; the source must be non-null.
     */
    public ProviderDTO(Prestador provider) {

        adesfaCode = provider.getCodigoADESFA();

        cuit = provider.getCuit();

        store = provider.getSucursal();

        companyName = provider.getRazonSocial();

        code = provider.getCodigo();

        seller = provider.getVendedor();

    }

    /**
     * Test constructor; every field stays null.
     */
    public ProviderDTO(boolean test) {

    }

    public String getAdesfaCode() {
        return adesfaCode;
    }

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

    public String getCompanyName() {
        return companyName;
    }

    protected void setCompanyName(String companyName) {
        this.companyName = StringUtils.trim(companyName);
    }

    public String getCode() {
        return code;
    }

    protected void setCode(String code) {
        this.code = StringUtils.trim(code);
    }

    public String getSeller() {
        return seller;
    }

    protected void setSeller(String seller) {
        this.seller = StringUtils.trim(seller);
    }

}
