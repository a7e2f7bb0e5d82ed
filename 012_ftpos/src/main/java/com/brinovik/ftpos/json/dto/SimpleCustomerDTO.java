/*
 * Builds a customer summary on top of the commercial entity fields, adding surname, document type
 * and number, VAT situation and a grouping entity. A Cliente source fills all of these, while an
 * EntidadComercial source fills only the VAT situation and leaves the rest null. Nested models are
 * wrapped in their own DTOs only when present, so a missing VAT situation or grouping entity gives
 * a null field instead of an exception.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.valores.modelo.SituacionIVA;

public class SimpleCustomerDTO extends SimpleCommercialEntityDTO {

  String lastName;
  String documentType;
  String documentNumber;
  VATSituationDTO vatSituation;
  SimpleGroupingEntityDTO groupingEntity;

  /**
   * @return the lastName
   */
  public String getLastName() {
    return lastName;
  }

  /**
   * @param lastName the lastName to set
   */
  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  protected SimpleCustomerDTO() {
    super();
  }

  /**
   * The parent constructor runs first and sets the shared entity fields from the client before the
   * customer-specific fields are copied.
   */
  public SimpleCustomerDTO(Cliente client) {
    super(client);
    this.lastName = client.getApellido();
    this.documentType = client.getTipoDocumento();
    this.documentNumber = client.getDocumento();
    SituacionIVA vatSituationModel = client.getObjSituacionIVA();
    // Without a VAT situation, vatSituation stays null rather than holding an empty DTO.
    if (vatSituationModel != null) {
      this.vatSituation = new VATSituationDTO(vatSituationModel);
    }
    // The grouping entity is copied field by field, because SimpleGroupingEntityDTO takes raw
    // values rather than the model.
    Entidad groupingEntityModel = client.getEntidadAgrupadora();
    this.groupingEntity =
        groupingEntityModel != null
            ? new SimpleGroupingEntityDTO(
                groupingEntityModel.getId(),
                groupingEntityModel.getCodigo(),
                groupingEntityModel.getNombre(),
                groupingEntityModel.getNombreCorto(),
                groupingEntityModel.getTipoEntidad())
            : null;
  }
  
  /**
   * Used when an invoice has no client. lastName, documentType, documentNumber and groupingEntity
   * stay null on this path.
   */
  public SimpleCustomerDTO(EntidadComercial entity) {
	    super(entity);
	    SituacionIVA vatSituationModel = entity.getObjSituacionIVA();
	    if (vatSituationModel != null) {
	      this.vatSituation = new VATSituationDTO(vatSituationModel);
	    }
  }

  /**
   * @return the documentType
   */
  public String getDocumentType() {
    return documentType;
  }

  /**
   * @param documentType the documentType to set
   */
  protected void setDocumentType(String documentType) {
    this.documentType = documentType;
  }

  /**
   * @return the documentNumber
   */
  public String getDocumentNumber() {
    return documentNumber;
  }

  /**
   * @param documentNumber the documentNumber to set
   */
  protected void setDocumentNumber(String documentNumber) {
    this.documentNumber = documentNumber;
  }

  /**
   * @return the cuit
   */
  @Override
  public String getCuit() {
    return cuit;
  }

  /**
   * @param cuit the cuit to set
   */
  @Override
  protected void setCuit(String cuit) {
    this.cuit = cuit;
  }

  /**
   * @return the companyName
   */
  @Override
  public String getCompanyName() {
    return companyName;
  }

  /**
   * @param companyName the companyName to set
   */
  @Override
  protected void setCompanyName(String companyName) {
    this.companyName = companyName;
  }

  /**
   * @return the vatSituation
   */
  public VATSituationDTO getVatSituation() {
    return vatSituation;
  }

  /**
   * @param vatSituation the vatSituation to set
   */
  protected void setVatSituation(VATSituationDTO vatSituation) {
    this.vatSituation = vatSituation;
  }

  /**
   * @return the groupingEntity
   */
  public SimpleGroupingEntityDTO getGroupingEntity() {
    return groupingEntity;
  }

  /**
   * @param groupingEntity the groupingEntity to set
   */
  protected void setGroupingEntity(SimpleGroupingEntityDTO groupingEntity) {
    this.groupingEntity = groupingEntity;
  }
}
