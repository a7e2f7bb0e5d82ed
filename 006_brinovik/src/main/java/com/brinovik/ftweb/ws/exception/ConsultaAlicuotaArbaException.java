package com.brinovik.ftweb.ws.exception;

/**
 * Checked error from the ARBA rate lookup; the enum holds the code and the base text.
 */
public class ConsultaAlicuotaArbaException extends Exception {

	
	private static final long serialVersionUID = 1L;

	//Enumeracion que relaciona un codigo con una mensaje de error
	public static enum CAlicuotaArbaError{
		
		/**
		 * The trailing ": " lets the two-argument constructor append the data that was searched.
		 */
		ALICUOTA_NO_ENCONTRADA ("1", "No se encontró la alícuota para los datos proporcionados: "),
		ERROR_BUSCANDO_ALICUOTA ("2", "Ocurrió un error al buscar la Alícuota");
		
		String codigo;
		String descripcion;
		String mensaje;
		
		CAlicuotaArbaError(String cod, String descripcion){
			this.codigo = cod;
			this.descripcion = descripcion;
		}
		
		public String getCodigo(){
			return this.codigo;
		}
		
		public String getDescripcion(){
			return this.descripcion;
		}
		
		public String getReasonText(){
			return this.mensaje;
		}
		
		public void setMensaje(String mensaje){
			this.mensaje = mensaje;
		}
	}

	public CAlicuotaArbaError excepcionMessage;
	
	private String mensaje;
	
	public ConsultaAlicuotaArbaException() {
		super();
	}
	
	// Constructor que acepta el codigo y el mensaje de error
	public ConsultaAlicuotaArbaException(CAlicuotaArbaError enu){
		this();
		this.excepcionMessage = enu;
	}
	
	 //Constructor que acepta el codigo, el mensaje de error, y un mensaje extra que puede dar mas datos
	public ConsultaAlicuotaArbaException(final CAlicuotaArbaError enu, String msg){
		this();
		this.excepcionMessage = enu;
		// The result is description + " " + msg. For example, with msg "X" the text ends in
		// "proporcionados:  X", with two spaces.
		String aux = new String(this.excepcionMessage.getDescripcion());
		this.mensaje = aux.concat(new StringBuilder(" ").append(msg).toString());
	}

	/**
	 * Dereferences excepcionMessage, so it needs one of the constructors that take an enum value.
	 */
	public String getCodigo(){
		return this.excepcionMessage.codigo;
	}
	
	/**
	 * mensaje is only set by the two-argument constructor.
	 */
	public String getReasonText(){
		return this.mensaje;
	}
}
