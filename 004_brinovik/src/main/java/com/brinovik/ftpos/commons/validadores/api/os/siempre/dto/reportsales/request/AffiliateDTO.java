package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The customer: either the affiliate id Siempre knows, or the customer's details when there is
 * none. The unset one is left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AffiliateDTO {

    private Long affiliateId;
    private DetailsDTO details;

    public AffiliateDTO() {
    }

    public AffiliateDTO(Long affiliateId) {
        this.affiliateId = affiliateId;
    }

    public AffiliateDTO(DetailsDTO details) {
        this.details = details;
    }

    public Long getAffiliateId() {
        return affiliateId;
    }

    public DetailsDTO getDetails() {
        return details;
    }
}
