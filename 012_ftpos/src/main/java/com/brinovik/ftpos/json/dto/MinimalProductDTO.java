package com.brinovik.ftpos.json.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The part of a product line that an operation totals: its subtotal.
 */
public class MinimalProductDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private BigDecimal subtotal;

	public BigDecimal getSubtotal()
	{
		return subtotal;
	}

	public void setSubtotal( BigDecimal subtotal )
	{
		this.subtotal = subtotal;
	}
}
