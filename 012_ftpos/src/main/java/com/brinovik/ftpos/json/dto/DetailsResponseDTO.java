package com.brinovik.ftpos.json.dto;

/**
 * Detail lines of an invoice response. No field of it is read.
 */
public class DetailsResponseDTO {
}
