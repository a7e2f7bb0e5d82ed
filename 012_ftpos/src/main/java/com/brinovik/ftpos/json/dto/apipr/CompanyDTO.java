package com.brinovik.ftpos.json.dto.apipr;

/**
 * Common base of the issuer ("Emisor") and client ("Cliente") blocks. No company field is read.
 */
public class CompanyDTO {
}
