package com.brinovik.ftpos.json.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter criteria for listing sales invoices.
 */
public class SalesInvoiceRequestDTO {

	/**
	 * Expects milliseconds and an ISO offset, such as "Z" or "+03", on both range ends. Other
	 * layouts fail to parse.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSX")
	private Calendar emissionDateFrom;
	@JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSX")
	private Calendar emissionDateTo;
	private String codification;
	private Long idEntity;
	private String letter;
	private Long idValueType;
	private List<Calendar> emissionDates;
	private Long idNode;
	/**
	 * Sets drop repeated codifications and entity ids, while the lists below keep order and
	 * duplicates.
	 */
	private Set<String> codifications;
	private List<Long> idsNodes;
	private Set<Long> idsEntities;
	
	/**
	 * Leaves every field null, including the collections.
	 */
	public SalesInvoiceRequestDTO() {
		super();		
	}
	/**
	 * The node list is kept as given, not copied. The other collections start empty so callers can
	 * add to them directly.
	 */
	public SalesInvoiceRequestDTO(List<Long> idsNodes) {
		this.idsNodes = idsNodes;
		this.codifications = new HashSet<>();
		this.idsEntities = new HashSet<>();
		this.emissionDates = new ArrayList<>();
	}
	/**
	 * @return the emissionDateFrom
	 */
	public Calendar getEmissionDateFrom() {
		return emissionDateFrom;
	}
	/**
	 * @param emissionDateFrom the emissionDateFrom to set
	 */
	public void setEmissionDateFrom(Calendar emissionDateFrom) {
		this.emissionDateFrom = emissionDateFrom;
	}
	/**
	 * @return the emissionDateTo
	 */
	public Calendar getEmissionDateTo() {
		return emissionDateTo;
	}
	/**
	 * @param emissionDateTo the emissionDateTo to set
	 */
	public void setEmissionDateTo(Calendar emissionDateTo) {
		this.emissionDateTo = emissionDateTo;
	}
	/**
	 * @return the idsNodes
	 */
	public List<Long> getIdsNodes() {
		return idsNodes;
	}
	/**
	 * @param idsNodes the idsNodes to set
	 */
	public void setIdsNodes(List<Long> idsNodes) {
		this.idsNodes = idsNodes;
	}
	/**
	 * @return the codifications
	 */
	public Set<String> getCodifications() {
		return codifications;
	}
	/**
	 * @param codifications the codifications to set
	 */
	public void setCodifications(Set<String> codifications) {
		this.codifications = codifications;
	}
	/**
	 * @return the idsEntities
	 */
	public Set<Long> getIdsEntities() {
		return idsEntities;
	}
	/**
	 * @param idsEntities the idsEntities to set
	 */
	public void setIdsEntities(Set<Long> idsEntities) {
		this.idsEntities = idsEntities;
	}
	/**
	 * @return the emissionDates
	 */
	public List<Calendar> getEmissionDates() {
		return emissionDates;
	}
	/**
	 * @param emissionDates the emissionDates to set
	 */
	public void setEmissionDates(List<Calendar> emissionDates) {
		this.emissionDates = emissionDates;
	}
	/**
	 * @return the idNode
	 */
	public Long getIdNode() {
		return idNode;
	}
	/**
	 * @param idNode the idNode to set
	 */
	public void setIdNode(Long idNode) {
		this.idNode = idNode;
	}
	/**
	 * @return the codification
	 */
	public String getCodification() {
		return codification;
	}
	/**
	 * @param codification the codification to set
	 */
	public void setCodification(String codification) {
		this.codification = codification;
	}
	/**
	 * @return the idEntity
	 */
	public Long getIdEntity() {
		return idEntity;
	}
	/**
	 * @param idEntity the idEntity to set
	 */
	public void setIdEntity(Long idEntity) {
		this.idEntity = idEntity;
	}
	/**
	 * @return the letter
	 */
	public String getLetter() {
		return letter;
	}
	/**
	 * @param letter the letter to set
	 */
	public void setLetter(String letter) {
		this.letter = letter;
	}
	/**
	 * @return the idValueType
	 */
	public Long getIdValueType() {
		return idValueType;
	}
	/**
	 * @param idValueType the idValueType to set
	 */
	public void setIdValueType(Long idValueType) {
		this.idValueType = idValueType;
	}
	
	
}
