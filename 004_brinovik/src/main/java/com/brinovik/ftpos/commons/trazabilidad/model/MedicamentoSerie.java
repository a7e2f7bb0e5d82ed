/*
 * Extends the traceability event with a serial-number range, given by its first and last serial,
 * and renders a one-line summary of selected fields.
 */
package com.brinovik.ftpos.commons.trazabilidad.model;

public class MedicamentoSerie extends AbstractMedicamento {
	/**
	 * Both range bounds are strings, so nothing checks their order or compares them as numbers.
	 */
	private String desde_numero_serial;
	private String hasta_numero_serial;

	/**
	 * @return the desde_numero_serial
	 */
	public String getDesde_numero_serial() {
		return desde_numero_serial;
	}

	/**
	 * @param desde_numero_serial the desde_numero_serial to set
	 */
	public void setDesde_numero_serial(String desde_numero_serial) {
		this.desde_numero_serial = desde_numero_serial;
	}

	/**
	 * @return the hasta_numero_serial
	 */
	public String getHasta_numero_serial() {
		return hasta_numero_serial;
	}

	/**
	 * @param hasta_numero_serial the hasta_numero_serial to set
	 */
	public void setHasta_numero_serial(String hasta_numero_serial) {
		this.hasta_numero_serial = hasta_numero_serial;
	}

	/**
	 * Prints only some inherited fields, with date and time joined by a space and null fields
	 * shown as null; for example, fEvento A and hEvento B give evento=A B. CUITs, GLNs, remito and
	 * the patient fields are left out.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MedicamentoSerie [evento=");
		builder.append(fEvento);
		builder.append(" ");
		builder.append(hEvento);
		builder.append(", nFactura=");
		builder.append(nFactura);
		builder.append(", gtin=");
		builder.append(gtin);
		builder.append(", desde_numero_serial=");
		builder.append(desde_numero_serial);
		builder.append(", hasta_numero_serial=");
		builder.append(hasta_numero_serial);
		builder.append(" lote=");
		builder.append(lote);
		builder.append(", vencimiento=");
		builder.append(vencimiento);
		builder.append(", idEvento=");
		builder.append(idEvento);
		builder.append("]");
		return builder.toString();
	}

	
}
