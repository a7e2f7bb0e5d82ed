/*
 * Holds a user's biometric samples as a serializable bean that extends Basic. The user is kept
 * both as a Long id and as a SegUsuario object, which the setters assign independently, and two
 * byte arrays hold the samples.
 */
package com.brinovik.ftpos.seguridad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.io.Serializable;

/**
 * Tabla para guardar los sample Biometricos del usuario.
 * 
 */
public class SegUsuarioBiometric extends Basic implements Serializable {

	private static final long serialVersionUID = 2733202292897012454L;

	private Long usuario;
	private SegUsuario objUsuario;
	/**
	 * The getters and setters store and return these array references directly, so changes made
	 * through a returned array show up in this object.
	 */
	private byte[] sample1;
	private byte[] sample2;

	public Long getUsuario() {
		return usuario;
	}

	public void setUsuario(Long usuario) {
		this.usuario = usuario;
	}

	public SegUsuario getObjUsuario() {
		return objUsuario;
	}

	public void setObjUsuario(SegUsuario objUsuario) {
		this.objUsuario = objUsuario;
	}

	public byte[] getSample1() {
		return sample1;
	}

	public void setSample1(byte[] sample1) {
		this.sample1 = sample1;
	}

	public byte[] getSample2() {
		return sample2;
	}

	public void setSample2(byte[] sample2) {
		this.sample2 = sample2;
	}

}
