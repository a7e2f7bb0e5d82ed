/*
 * Presents an internal message as a Valor by reusing inherited fields. The sender is the creation
 * user, the recipient user is the modification user and the recipient sale point is the secondary
 * entity. The subject is the codificacion, the body is the observaciones and the send date is the
 * creation date. Setting a message property therefore overwrites that Valor field, and the
 * reverse. Equality is judged on these six properties only.
 */
package com.brinovik.ftpos.valores.mensaje.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.Calendar;

/**
 * Mensaje interno del sistema, posee remitente, destinatario (usuario o puesto
 * de venta), asunto, cuerpo y fecha de envío.
 */
public class Mensaje extends Valor {

	private static final long serialVersionUID = -1816757314590176249L;
	
	public static final Long TIPO_VALOR = (long)168;

	public SegUsuario getRemitente() {
		return this.getObjUsuarioCreacion();
	}
	
	public void setRemitente(SegUsuario remitente) {
		this.setObjUsuarioCreacion(remitente);
	}
	
	public SegUsuario getDestinatarioUsuario() {
		return this.getObjUsuarioModificacion();
	}
	
	/**
	 * The argument, though named remitente, is the recipient and is stored as the modification
	 * user.
	 */
	public void setDestinatarioUsuario(SegUsuario remitente) {
		this.setObjUsuarioModificacion(remitente);
	}
	
	public Entidad getDestinatarioPuestoVenta() {
		return this.getEntidadSecundaria();
	}
	
	/**
	 * The sale point as it was found (a PuestoVentaThin); MailManager.send puts its thin entity, the one
	 * Valor saves, before the message is saved.
	 */
	public void setDestinatarioPuestoVenta(Entidad puestoVenta) {
		this.setEntidadSecundariaHeavy(puestoVenta);
	}
	
	public String getSubject() {
		return this.getCodificacion();
	}
	
	public void setSubject(String subject) {
		this.setCodificacion(subject);
	}
	
	public String getBody() {
		return this.getObservaciones();
	}
	
	public void setBody(String body) {
		this.setObservaciones(body);
	}
	
	/**
	 * The send date and the creation date are one stored value, so setting either changes both.
	 */
	public Calendar getFechaEnvio(){
		return this.getFechaCreacion();
	}
	
	public void setFechaEnvio(Calendar fechaEnvio){
		this.setFechaCreacion(fechaEnvio);
	}
	
	/**
	 * Compara solo ciertos campos del mensaje para determinar si es un mensaje
	 * igual. Las fechas se comparan al milisegundo.
	 */
	@Override
	public boolean equals(Object obj) {
        // A subclass of Mensaje passes the instanceof check and can be equal to a plain Mensaje.
        if( obj== null) return false;
        if(!(obj instanceof Mensaje)) return false;
        Mensaje m = (Mensaje)obj;

        // Users are matched by numeric id rather than by object, so two separate SegUsuario
        // objects with id 7 count as the same sender. When only one side has a sender the messages
        // differ, and when both lack one the check passes.
        if( this.getRemitente() !=null && m.getRemitente() != null){
        	if(this.getRemitente().getId().longValue() != m.getRemitente().getId().longValue()) return false;
        }else{
        	if(this.getRemitente() != null || m.getRemitente() != null) return false;
        }
        
        if( this.getDestinatarioUsuario() !=null && m.getDestinatarioUsuario() != null){
        	if(this.getDestinatarioUsuario().getId().longValue() != m.getDestinatarioUsuario().getId().longValue()) return false;
        }else{
        	if(this.getDestinatarioUsuario() != null || m.getDestinatarioUsuario() != null) return false;
        }
        
        if( this.getDestinatarioPuestoVenta() !=null && m.getDestinatarioPuestoVenta() != null){
        	if(this.getDestinatarioPuestoVenta().getId().longValue() != m.getDestinatarioPuestoVenta().getId().longValue()) return false;
        }else{
        	if(this.getDestinatarioPuestoVenta() != null || m.getDestinatarioPuestoVenta() != null) return false;
        }
        
        if( this.getSubject() !=null && m.getSubject() != null){
        	if(!this.getSubject().equals(m.getSubject())) return false;
        }else{
        	if(this.getSubject() != null || m.getSubject() != null) return false;
        }
        
        if( this.getBody() !=null && m.getBody() != null){
        	if(!this.getBody().equals(m.getBody())) return false;
        }else{
        	if(this.getBody() != null || m.getBody() != null) return false;
        }
        
        if( this.getFechaEnvio() !=null && m.getFechaEnvio() != null){
        	// Calendar.compareTo compares the instant in milliseconds, so the same moment held in
        	// two time zones still matches.
        	if(this.getFechaEnvio().compareTo(m.getFechaEnvio()) != 0) return false;
        }else{
        	if(this.getFechaEnvio() != null || m.getFechaEnvio() != null) return false;
        }

		// Fields outside these six, such as the Valor id, are not compared, so two stored messages
		// with equal content are equal.
		return true;
    }
	
}
