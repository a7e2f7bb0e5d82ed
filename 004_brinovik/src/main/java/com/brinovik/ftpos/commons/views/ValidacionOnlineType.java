/*
 * Links each online validation state to the icon and tooltip shown for it in a grid. Images are
 * fetched once, when the enum is initialised. fromEstado maps a state back to its constant.
 */
package com.brinovik.ftpos.commons.views;

import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;

import org.eclipse.swt.graphics.Image;

/**
 * Enum para mapear los distintos tipos de validacion online, cada uno asociado
 * a un {@link EstadoValidacionOnline}, con su imagen y su tooltip.
 */
public enum ValidacionOnlineType {

	/**
	 * Has no image or tooltip, and it is also the fallback of fromEstado, so callers must allow
	 * null from both getters.
	 */
	UNDEFINED(EstadoValidacionOnline.INDEFINIDO, null, null),
	
	EXECUTE(EstadoValidacionOnline.AUTORIZAR, GUIHelper.getImage("/icons/grilla_validar.png"), "F10 - Ejecutar transacción"),
	
	DECLARE(EstadoValidacionOnline.DECLARAR, GUIHelper.getImage("/icons/grilla_declarar.png"), "Ejecutar declaración de dispensa"),
	
	QUERY(EstadoValidacionOnline.CONSULTAR, GUIHelper.getImage("/icons/grilla_consultar.png"), "Ejecutar consulta de cobertura"),
	
	REVERT(EstadoValidacionOnline.REVERTIR, GUIHelper.getImage("/icons/grilla_revertir.png"), "Revertir transacción"),
	
	SKIP(EstadoValidacionOnline.NO_VALIDAR, GUIHelper.getImage("/icons/grilla_no_validar.png"), "CTRL+R - No ejecutar transacción (valida sólo local)"),
	
	WAITING(EstadoValidacionOnline.AUTORIZANDO, GUIHelper.getImage("/icons/grilla_validando.png"), "Procesando, espere..."),
	
	DECLARING(EstadoValidacionOnline.DECLARANDO, GUIHelper.getImage("/icons/grilla_declarando.png"), "Declarando, espere..."),

	QUERYING(EstadoValidacionOnline.CONSULTANDO, GUIHelper.getImage("/icons/grilla_consultando.png"), "Consultando, espere..."),

	AUTHORIZED(EstadoValidacionOnline.AUTORIZADO, GUIHelper.getImage("/icons/grilla_validado.png"), "Transacción ejecutada OK"),
	
	IGNORED(EstadoValidacionOnline.IGNORADO, GUIHelper.getImage("/icons/grilla_local.png"), "Transacción ignorada"),
	
	FORCED(EstadoValidacionOnline.FORZADO, GUIHelper.getImage("/icons/grilla_forzado.png"), "Coberturas/descuentos forzados"),
	
	ERROR(EstadoValidacionOnline.ERROR, GUIHelper.getImage("/icons/grilla_error.png"), "Error");
	
	/**
	 * Assigned only by the constructor; each constant carries a fixed state, image and tooltip.
	 */
	private EstadoValidacionOnline estado;
	private Image image;
	private String toolTipText;
	
	private ValidacionOnlineType(EstadoValidacionOnline estado, Image image, String toolTipText) {
		this.estado = estado;
		this.image = image;
		this.toolTipText = toolTipText;
	}

	public EstadoValidacionOnline getEstado() {
		return estado;
	}

	public Image getImage() {
		return image;
	}

	public String getToolTipText() {
		return toolTipText;
	}

	/**
	 * Scans values() in declaration order and returns the first constant whose state equals the
	 * argument; for example, AUTORIZANDO gives WAITING. A null or unlisted state matches nothing
	 * and yields UNDEFINED.
	 */
	public static ValidacionOnlineType fromEstado(EstadoValidacionOnline estado) {
		for (ValidacionOnlineType type : ValidacionOnlineType.values()) {
			if (type.getEstado().equals(estado)) {
				return type;
			}
		}
		return UNDEFINED;
	}
}
