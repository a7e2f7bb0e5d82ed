/*
 * Builds a flat view of an Asiento journal record: name, date, number, a reference to its model,
 * the record it reverts and, on request, its entries. Audit and node data come from the
 * AuditedWithNodesDTO parent through super(entry). A nested link is wrapped in a small DTO only
 * when the source value is non-null, so an absent link stays null and never becomes an empty
 * object.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.contabilidad.modelo.Asiento;
import com.brinovik.ftweb.contabilidad.modelo.AsientoModeloBase;
import com.brinovik.ftweb.contabilidad.modelo.MovimientoBase;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AccountingJournalRecordDTO
    extends AuditedWithNodesDTO
{

    String name;

    Calendar date;

    Long number;

    SimpleDTO journalRecord;
    
    SimpleAccountingJournalRecordDTO revertedJournalRecord;

    List<SimpleJournalEntryDTO> entries;

    protected AccountingJournalRecordDTO()
    {

    }

    public AccountingJournalRecordDTO( Asiento entry, boolean includeEntries )
    {
        super( entry );
    	this.name = entry.getNombre();
		this.date = entry.getFecha();
		this.number = entry.getNumero();
		AsientoModeloBase journalRecordModel = entry.getAsientoModelo();
		// Only the model's id and description are copied into the SimpleDTO; a null model leaves
		// the field null.
		this.journalRecord = journalRecordModel != null ? new SimpleDTO( journalRecordModel.getId(), journalRecordModel.getDescription() ) : null;
		// The cast throws ClassCastException if getAsientoRevertido returns an object that is not
		// an Asiento.
		Asiento revertedJournalRecordModel = (Asiento) entry.getAsientoRevertido();
		this.revertedJournalRecord = revertedJournalRecordModel != null ? new SimpleAccountingJournalRecordDTO( revertedJournalRecordModel ) : null;

		Set<? extends MovimientoBase> entriesModel = entry.getMovimientosBase();
        // entries stays null, not an empty list, when includeEntries is false or the source set is
        // null or empty. Example: includeEntries true with an empty set still makes getEntries()
        // return null, so callers must check for null.
        if ( includeEntries && ( entriesModel != null ) && ! entriesModel.isEmpty() )
        {
        	// Each MovimientoBase becomes one SimpleJournalEntryDTO; the list follows the
        	// iteration order of the returned Set, which depends on that Set's implementation.
        	this.entries = entriesModel
        			.stream()
        			.map( base -> new SimpleJournalEntryDTO( base ) )
        			.collect( Collectors.toList() );
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Calendar getDate()
    {
        return date;
    }

    public void setDate(Calendar date)
    {
        this.date = date;
    }

    public Long getNumber()
    {
        return number;
    }

    public void setNumber(Long number)
    {
        this.number = number;
    }

    public SimpleDTO getJournalRecord()
    {
        return journalRecord;
    }

    public void setJournalRecord(SimpleDTO journalRecord)
    {
        this.journalRecord = journalRecord;
    }

    public List<SimpleJournalEntryDTO> getEntries()
    {
        return entries;
    }

    public void setEntries(List<SimpleJournalEntryDTO> entries)
    {
        this.entries = entries;
    }

    public SimpleAccountingJournalRecordDTO getRevertedJournalRecord()
    {
        return revertedJournalRecord;
    }

    public void setRevertedJournalRecord(SimpleAccountingJournalRecordDTO revertedJournalRecord)
    {
        this.revertedJournalRecord = revertedJournalRecord;
    }

}
