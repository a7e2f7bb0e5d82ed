package com.brinovik.ftpos.json.dto;

import com.brinovik.ftweb.contabilidad.modelo.MovimientoBase;

import java.math.BigDecimal;

/**
 * One accounting movement: its account, amount and side.
 */
public class SimpleJournalEntryDTO extends IdDTO {
	SimpleAccountDTO account;
	BigDecimal amount;
	/**
	 * Boxed, so it is null when the no-argument constructor is used.
	 */
	Boolean isDebit;
	
	protected SimpleJournalEntryDTO() {
		super();
	}
	
	/**
	 * The entry's account must be non-null because SimpleAccountDTO reads from it right away.
	 */
	public SimpleJournalEntryDTO(MovimientoBase entry) {
		super(entry.getId());
		this.account = new SimpleAccountDTO(entry.getCuenta());
		this.amount = entry.getMonto();
		this.isDebit = entry.getDebita();
	}
	
	/**
	 * @return the account
	 */
	public SimpleAccountDTO getAccount() {
		return account;
	}
	/**
	 * @param account the account to set
	 */
	protected void setAccount(SimpleAccountDTO account) {
		this.account = account;
	}
	
	/**
	 * @return the amount
	 */
	public BigDecimal getAmount() {
		return amount;
	}
	
	/**
	 * @param amount the amount to set
	 */
	protected void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	
	/**
	 * @return the isDebit
	 */
	public Boolean getIsDebit() {
		return isDebit;
	}
	
	/**
	 * @param isDebit the isDebit to set
	 */
	protected void setIsDebit(Boolean isDebit) {
		this.isDebit = isDebit;
	}
}
