package com.brinovik.ftweb.ws.exception;

/**
 * Checked error from the OLAP web service; each enum value holds a numeric code as text and a base
 * message.
 */
public class ConsultaOlapException extends Exception  {

	
	private static final long serialVersionUID = 1L;

	//Enumeracion que relaciona un codigo con una mensaje de error
	public static enum ConsultaOlapError{
		
		/**
		 * Only this value ends in ": ", so it reads well with appended detail. The others get " "
		 * plus the detail after a period-less sentence.
		 */
		SUCURSAL_NO_ENCONTRADA ("1", "No se encontró la sucursal para los datos proporcionados: "),
		ERROR_CONSULTANDO_OLAP ("2", "Ocurrió un error al consultar al WS de Olap"),
		ERROR_PARSEANDO_FECHAS ("3", "Ocurrió un error al parsear la fecha"),
		PRODUCTOS_NO_ENCONTRADOS ("4", "No se encontró ninguno de los productos proporcionados");
		
		
		String codigo;
		String descripcion;
		String mensaje;
		
		ConsultaOlapError(String cod, String descripcion){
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

	public ConsultaOlapError excepcionMessage;
	
	private String mensaje;
	
	public ConsultaOlapException() {
		super();
	}
	
	// Constructor que acepta el codigo y el mensaje de error
	public ConsultaOlapException(ConsultaOlapError enu){
		this();
		this.excepcionMessage = enu;
	}
	
	 //Constructor que acepta el codigo, el mensaje de error, y un mensaje extra que puede dar mas datos
	public ConsultaOlapException(final ConsultaOlapError enu, String msg){
		this();
		this.excepcionMessage = enu;
		String aux = new String(this.excepcionMessage.getDescripcion());
		// Stores description + " " + msg on this exception; getReasonText returns it.
		this.mensaje = aux.concat(new StringBuilder(" ").append(msg).toString());
	}

	/**
	 * Needs excepcionMessage to be set; after the no-argument constructor it is null.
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
