/*
 * Icon and tooltip pairs for prototype validation in a grid. getStatusAnulacion gives the status a
 * button switches to when it is undone.
 */
package com.brinovik.ftpos.commons.views;

import com.brinovik.ftpos.commons.GUIHelper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public enum ValidacionPrototipoType {
	/**
	 * Has no image or tooltip, so callers must allow null.
	 */
	NULL(null, null),
	EXECUTE(GUIHelper.getImage("/icons/grilla_validar.png"), "F10 - Ejecutar transacción"),
	ERROR(GUIHelper.getImage("/icons/grilla_error.png"), "Error"),	
	PROTOTIPO(GUIHelper.getImage("/icons/grilla_prototipos.png"), "Ejecutar los prototipos de la línea"),	
	OK(GUIHelper.getImage("/icons/grilla_validado.png"), "Transacción ejecutada OK");	
	
	 ValidacionPrototipoType(Image image, String toolTipText) {
		this.image = image;
		this.toolTipText = toolTipText;
	}
	
	private Image image;
	private String toolTipText;
	
	
	public Image getImage() {
		return image;
	}
	public String getToolTipText() {
		return toolTipText;
	}	
	
	/**
	 * Builds the map lazily on the first call. It then returns the mapped status or the constant
	 * itself: EXECUTE gives OK, OK gives EXECUTE, and NULL, ERROR and PROTOTIPO give themselves.
	 */
	public ValidacionPrototipoType getStatusAnulacion(){
		if (mapAnulacion==null)
			initMapAnulacion();
		ValidacionPrototipoType buttonAnul = mapAnulacion.get(this);
		return buttonAnul!=null ? buttonAnul : this;
	}
	
	/**
	 * Each constant holds its own map, filled the first time that constant is asked.
	 */
	private Map<ValidacionPrototipoType,ValidacionPrototipoType> mapAnulacion;
	private void initMapAnulacion() {
		mapAnulacion = new HashMap<ValidacionPrototipoType,ValidacionPrototipoType> ();
		
		//inicializar mapeos aca...
		map(EXECUTE, OK);
		map(OK, EXECUTE);
		
	}
	
	private void map(ValidacionPrototipoType status, ValidacionPrototipoType statusAnulacion) {
		mapAnulacion.put(status, statusAnulacion);
	}	
	
}
