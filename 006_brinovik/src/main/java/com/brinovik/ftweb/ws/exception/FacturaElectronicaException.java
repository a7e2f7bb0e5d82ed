package com.brinovik.ftweb.ws.exception;

/**
 * Checked error for electronic invoicing. getCodigo returns the enum's code as text, for example
 * "10016" or "602".
 */
public class FacturaElectronicaException extends Exception {

	
	private static final long serialVersionUID = 1L;

	//Enumeracion que relaciona un codigo con una mensaje de error
	public static enum FacturaElectonicaExceptionError{
		
		/**
		 * The description ends in ": " so the two-argument constructor can append the detail after
		 * a space.
		 */
		NUMERO_COMPROBANTE_UTILIZADO ("10016", "El número o fecha del comprobante no se corresponde con el próximo a autorizar. Consultar metodo FECompUltimoAutorizado.: "),
		NUMERO_COMPROBANTE_NO_ENCONTRADO ("602", "No existen datos en nuestros registros para los parametros ingresados.: ");
		
		
		String codigo;
		String descripcion;
		String mensaje;
		
		FacturaElectonicaExceptionError(String cod, String descripcion){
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

	public FacturaElectonicaExceptionError excepcionMessage;
	
	private String mensaje;
	
	public FacturaElectronicaException() {
		super();
	}
	
	// Constructor que acepta el codigo y el mensaje de error
	public FacturaElectronicaException(FacturaElectonicaExceptionError enu){
		this();
		this.excepcionMessage = enu;
	}
	
	 //Constructor que acepta el codigo, el mensaje de error, y un mensaje extra que puede dar mas datos
	public FacturaElectronicaException(final FacturaElectonicaExceptionError enu, String msg){
		this();
		this.excepcionMessage = enu;
		String aux = new String(this.excepcionMessage.getDescripcion());
		this.mensaje = aux.concat(new StringBuilder(" ").append(msg).toString());
	}

	/**
	 * Needs a constructor that took an enum value; the no-argument constructor leaves
	 * excepcionMessage null.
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
