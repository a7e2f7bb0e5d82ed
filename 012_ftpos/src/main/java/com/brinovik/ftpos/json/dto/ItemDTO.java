/*
 * Base item carrying an id, number, quantity, observation and item number, which priced item types
 * extend. The id and number are written as JSON strings.
 */
package com.brinovik.ftpos.json.dto;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;

public class ItemDTO {

	/**
	 * Shape STRING writes a Long such as 42 as the string "42" instead of a bare number; the same
	 * applies to number below.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING)
	Long id;
	@JsonFormat(shape = JsonFormat.Shape.STRING)
	Long number;
	Short itemNumber;
	BigDecimal quantity;
	String observation;

	protected ItemDTO() {
		super();
	}

	public ItemDTO(Long id, BigDecimal quantity, String observation, Short itemNumber) {
		super();
		this.id = id;
		// number starts equal to id, and only the protected setter can later make the two differ.
		this.number = id;
		this.itemNumber = itemNumber;
		this.quantity = quantity;
		this.observation = observation;
	}

	public Long getNumber() {
		return number;
	}

	protected void setNumber(Long number) {
		this.number = number;
	}


	public BigDecimal getQuantity() {
		return quantity;
	}

	protected void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public String getObservation() {
		return observation;
	}

	protected void setObservation(String observation) {
		this.observation = observation;
	}

	public Long getId() {
		return id;
	}

	protected void setId(Long id) {
		this.id = id;
	}

	public Short getItemNumber() {
		return itemNumber;
	}

	protected void setItemNumber(Short itemNumber) {
		this.itemNumber = itemNumber;
	}

}
