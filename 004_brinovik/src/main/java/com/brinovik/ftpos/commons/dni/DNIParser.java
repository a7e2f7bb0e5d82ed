/*
 * Turns the text scanned from a DNI barcode into an object holding its fields as strings.
 * parseLine picks the separator, splits the text, requires at least eight parts and copies each
 * part, trimmed, into a new instance through its setters. The index constants fix which position
 * feeds which field, toString prints one labelled field per line, and main parses three sample
 * lines.
 */
package com.brinovik.ftpos.commons.dni;

public class DNIParser {

	private String numeroTramite;
	private String apellido;
	private String nombres;
	private String genero;
	private String numeroDocumento;
	private String ejemplar;
	private String fechaNacimiento;
	private String fechaEmision;
	private String codigoControl;

	/**
	 * Positions in the split array; the first eight are required and index 8, the control code, is
	 * optional.
	 */
	private static final int NUMERO_TRAMITE   = 0;
	private static final int APELLIDOS        = 1;
	private static final int NOMBRES          = 2;
	private static final int GENERO           = 3;
	private static final int NUMERO_DOCUMENTO = 4;
	private static final int EJEMPLAR         = 5;
	private static final int FECHA_NACIMIENTO = 6;
	private static final int FECHA_EMISION    = 7;
	private static final int CODIGO_CONTROL   = 8;

	/**
	 * Interpreta el texto obtenido al escanear el código de barras del DNI.
	 * Los campos vienen separados por '@' (si aparece al menos 3 veces) o por
	 * comillas dobles; la secuencia "NXX" se reemplaza por 'Ñ'. El código de
	 * control es opcional.
	 * 
	 * @param enteredText
	 *            el código de barras completo del DNI.
	 * @return los datos del DNI.
	 */
	public static DNIParser parseLine(String enteredText) {
		// '@' is chosen only when it occurs at least three times, counted before the NXX
		// replacement; otherwise a double quote is used. The eight-field '@' sample has seven '@',
		// so it splits on '@'.
		String separador = contarRepeticiones(enteredText, '@') >= 3 ? "@" : "\"";
		// Every 'NXX' in the whole text becomes 'Ñ' before splitting, so the replacement reaches
		// all fields.
		enteredText = enteredText.replace("NXX", "Ñ");
		// String.split drops trailing empty strings, so a text ending in separators can fall below
		// eight parts and be rejected.
		final String[] parts = enteredText.split(separador);
		if( parts.length < 8 ) {
			throw new IllegalArgumentException("Formato incorrecto, la línea no contiene suficientes campos: " + enteredText);
		}
		final DNIParser details = new DNIParser();
		details.setNumeroTramite(parts[NUMERO_TRAMITE].trim());
		details.setApellido(parts[APELLIDOS].trim());
		details.setNombres(parts[NOMBRES].trim());
		details.setGenero(parts[GENERO].trim());
		details.setNumeroDocumento(parts[NUMERO_DOCUMENTO].trim());
		details.setEjemplar(parts[EJEMPLAR].trim());
		// Slashes in both dates become dashes, so '15/06/1985' is stored as '15-06-1985'; dates
		// stay as text.
		details.setFechaNacimiento(parts[FECHA_NACIMIENTO].trim().replace("/", "-"));
		details.setFechaEmision(parts[FECHA_EMISION].trim().replace("/", "-"));
		// The control code defaults to an empty string and is set only when a ninth part exists;
		// parts after it are ignored.
		details.setCodigoControl("");
		if (parts.length > 8) {
			details.setCodigoControl(parts[CODIGO_CONTROL].trim());
		}
		return details;
	}

	private static long contarRepeticiones(final String str, final char caracter) {
		return str.chars().filter(c -> c == caracter).count();
	}

	public String getNumeroTramite() {
		return numeroTramite;
	}

	public void setNumeroTramite(String numeroTramite) {
		this.numeroTramite = numeroTramite;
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

	public String getGenero() {
		return genero;
	}

	public void setGenero(String genero) {
		this.genero = genero;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public String getEjemplar() {
		return ejemplar;
	}

	public void setEjemplar(String ejemplar) {
		this.ejemplar = ejemplar;
	}

	public String getFechaNacimiento() {
		return fechaNacimiento;
	}

	public void setFechaNacimiento(String fechaNacimiento) {
		this.fechaNacimiento = fechaNacimiento;
	}

	public String getFechaEmision() {
		return fechaEmision;
	}

	public void setFechaEmision(String fechaEmision) {
		this.fechaEmision = fechaEmision;
	}

	public String getCodigoControl() {
		return codigoControl;
	}

	public void setCodigoControl(String codigoControl) {
		this.codigoControl = codigoControl;
	}

	@Override
	public String toString() {
		return "Número Trámite: " + getNumeroTramite() + "\n" + //
				"Apellido: " + getApellido() + "\n" + //
				"Nombres: " + getNombres() + "\n" + //
				"Género: " + getGenero() + "\n" + //
				"Número Documento: " + getNumeroDocumento() + "\n" + //
				"Código Emisión: " + getEjemplar() + "\n" + //
				"Fecha Nacimiento: " + getFechaNacimiento() + "\n" + //
				"Fecha Emisión: " + getFechaEmision() + "\n" + //
				"Código Control: " + getCodigoControl();
	}

	/**
	 * Prints three parsed samples: a quote-separated eight-field line, an '@' eight-field line
	 * with empty control code, and an '@' nine-field line whose 'NXX' becomes 'Ñ' and whose
	 * control code is '123'.
	 */
	public static void main(final String[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append("00123456789"); // Número Trámite
		sb.append('"');
		sb.append("EJEMPLO"); // Apellido
		sb.append('"');
		sb.append("JUAN CARLOS"); // Nombres
		sb.append('"');
		sb.append("M"); // Género
		sb.append('"');
		sb.append("11222333"); // Número Documento
		sb.append('"');
		sb.append("A"); // Ejemplar
		sb.append('"');
		sb.append("01-01-1970"); // Fecha Nacimiento
		sb.append('"');
		sb.append("01-01-2015"); // Fecha Emisión

		String texto = sb.toString();
		String dniScanned = texto;
		DNIParser dniDetails = DNIParser.parseLine(dniScanned);
		System.out.println(dniDetails.toString());
		System.out.println("---------");
		dniScanned = "00123456789@EJEMPLO@JUAN CARLOS@M@11222333@A@01-01-1970@01-01-2015";
		dniDetails = DNIParser.parseLine(dniScanned);
		System.out.println(dniDetails.toString());
		System.out.println("---------");
		dniScanned = "00987654321@PENXXA@MARIA LAURA@F@44555666@B@15-06-1985@10-10-2020@123";
		dniDetails = DNIParser.parseLine(dniScanned);
		System.out.println(dniDetails.toString());
		System.out.println("---------");

	}

}
