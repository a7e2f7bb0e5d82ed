/*
 * Holds a dispensed unit's serial number and the patient's identity and address data as plain
 * getter and setter pairs, with no checks or conversions, so any value, empty or null, is kept as
 * given. toString prints event and product fields, most of them inherited from
 * AbstractMedicamento, and leaves out every patient field declared here.
 */
package com.brinovik.ftpos.commons.trazabilidad.model;

/**
 * One traceable unit, identified by its serial number, with the data of the patient it was
 * dispensed to. Like its parent, every value is an unparsed String.
 */
public class Medicamento extends AbstractMedicamento {
	/**
	 * numeroSerial is the only field declared in this class that toString prints, placed between
	 * gtin and lote.
	 */
	private String numeroSerial;
	private String apellido;
	private String nombres;
	private String sexo;
	/**
	 * direccion is stored apart from calle, numero, piso and dpto, and nothing here keeps the two
	 * forms consistent, so either or both may be set.
	 */
	private String direccion;
	private String calle;
	private String numero;
	private String piso;
	private String dpto;
	private String localidad;
	private String provincia;
	private String nPostal;
	private String fechaNacimiento;
	private String telefono;

	public String getNumeroSerial() {
		return numeroSerial;
	}

	public void setNumeroSerial(String numeroSerial) {
		this.numeroSerial = numeroSerial;
	}

	public String getApellido() {
		return apellido;
	}

	public void setApellido(String apellido) {
		this.apellido = apellido;
	}

	public String getNombres() {
		return nombres;
	}

	public void setNombres(String nombres) {
		this.nombres = nombres;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getCalle() {
		return calle;
	}

	public void setCalle(String calle) {
		this.calle = calle;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getPiso() {
		return piso;
	}

	public void setPiso(String piso) {
		this.piso = piso;
	}

	public String getDpto() {
		return dpto;
	}

	public void setDpto(String dpto) {
		this.dpto = dpto;
	}

	public String getLocalidad() {
		return localidad;
	}

	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}

	public String getProvincia() {
		return provincia;
	}

	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}

	/**
	 * Under JavaBeans naming the property of getNPostal and setNPostal is NPostal, not nPostal.
	 * This matters to anything that binds by property name.
	 */
	public String getNPostal() {
		return nPostal;
	}

	public void setNPostal(String nPostal) {
		this.nPostal = nPostal;
	}

	/**
	 * The birth date is plain text, and no format is enforced here.
	 */
	public String getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	@Override
	public String toString() {
		// fEvento, hEvento, nFactura, gtin, lote, vencimiento and idEvento come from the parent,
		// so they must stay visible to this subclass. A null field prints as "null" through
		// StringBuilder.append.
		StringBuilder builder = new StringBuilder();
		builder.append("Medicamento [evento=");
		builder.append(fEvento);
		// The event's two parts, fEvento and hEvento, are printed as one evento value separated by
		// a single space.
		builder.append(" ");
		builder.append(hEvento);
		builder.append(", nFactura=");
		builder.append(nFactura);
		builder.append(", gtin=");
		builder.append(gtin);
		builder.append(", numeroSerial=");
		builder.append(numeroSerial);
		builder.append(", lote=");
		builder.append(lote);
		builder.append(", vencimiento=");
		builder.append(vencimiento);
		builder.append(", idEvento=");
		builder.append(idEvento);
		builder.append("]");
		return builder.toString();
	}
}
