/*
 * Holds one prescription reference line, built from a ReferenciaRx: line number, generic
 * presentation, prescribed quantity and drug, together with the response items tied to that line.
 * Each nested ItemReceta goes through ResponsePrescriptionItemDTO, so amount parsing and trimming
 * follow that class's rules.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto;

import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.ReferenciaRx;

import java.util.ArrayList;
import java.util.List;

public class RxReferenceDTO {

	private String lineNumber;
	private String genericPresentation;
	private String prescribedQuantity;
	private DrugDTO drug;
	/**
	 * The ReferenciaRx constructor fills this in source order; the no-argument constructor leaves
	 * it null until setItems is called.
	 */
	private List<ResponsePrescriptionItemDTO> items;
	
	public RxReferenceDTO() {
		
	}
	
	public RxReferenceDTO(ReferenciaRx rxReference) {
		this.lineNumber = rxReference.getNroLinea();
		this.genericPresentation = rxReference.getGenericoPresentacion();
		this.prescribedQuantity = rxReference.getCantidadPrescripta();
		this.drug = new DrugDTO(rxReference.getDroga());
		// A fresh list is created before the loop, so an empty source yields an empty list rather
		// than null.
		this.items = new ArrayList<>();
		for (ItemReceta item : rxReference.getItems()) {
			ResponsePrescriptionItemDTO itemDTO = new ResponsePrescriptionItemDTO(item);
			items.add(itemDTO);
		}
	}
	
	
	
	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getGenericPresentation() {
		return genericPresentation;
	}

	public void setGenericPresentation(String genericPresentation) {
		this.genericPresentation = genericPresentation;
	}

	public String getPrescribedQuantity() {
		return prescribedQuantity;
	}

	public void setPrescribedQuantity(String prescribedQuantity) {
		this.prescribedQuantity = prescribedQuantity;
	}

	public DrugDTO getDrug() {
		return drug;
	}

	public void setDrug(DrugDTO drug) {
		this.drug = drug;
	}

	
	
	public List<ResponsePrescriptionItemDTO> getItems() {
		return items;
	}

	public void setItems(List<ResponsePrescriptionItemDTO> items) {
		this.items = items;
	}
	
	
	
}
