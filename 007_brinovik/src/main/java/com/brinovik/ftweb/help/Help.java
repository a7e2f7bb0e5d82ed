/*
 * Carries the attributes of one entry (icon, key, description, alt text, perspective, button text,
 * listener, visibility flag, group, command id, plugin and order) through plain getters and
 * setters, on top of the inherited Basic state. The toString text is also the source of the audit
 * value: valorParaAuditar takes what toString prints and keeps only the part between the brackets.
 */
package com.brinovik.ftweb.help;

import com.brinovik.ftweb.app.manager.Basic;

public class Help extends Basic {

	private static final long serialVersionUID = 3355314209773801962L;

	private Long id;
	private String icono;
	private String tecla;
	private String descripcion;
	private String alt;
	private String perspectiva;
	private String textButton;
	private String listener;
	/**
	 * Starts false, so an entry is not marked as vista until setVista(true) is called.
	 */
	private boolean vista = false;
	private String grupo;
	private String commandId;
	private String plugin;
	private Integer orden;

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public String getIcono() {
		return icono;
	}

	public void setIcono(String icono) {
		this.icono = icono;
	}

	public String getTecla() {
		return tecla;
	}

	public void setTecla(String tecla) {
		this.tecla = tecla;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getPerspectiva() {
		return perspectiva;
	}

	public void setPerspectiva(String perspectiva) {
		this.perspectiva = perspectiva;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public String getCommandId() {
		return commandId;
	}

	public void setCommandId(String commandId) {
		this.commandId = commandId;
	}

	public String getPlugin() {
		return plugin;
	}

	public void setPlugin(String plugin) {
		this.plugin = plugin;
	}

	public Integer getOrden() {
		return orden;
	}

	public void setOrden(Integer orden) {
		this.orden = orden;
	}

	public boolean isVista() {
		return vista;
	}

	public void setVista(boolean vista) {
		this.vista = vista;
	}

	@Override
	public String toString() {
		// Only nine fields are listed; id, textButton, listener and vista never appear here, so
		// they never reach the audit value either.
		return "Help [commandId=" + commandId + ", icono=" + icono + ", tecla=" + tecla + ", descripcion="
				+ descripcion + ", alt=" + alt + ", perspectiva=" + perspectiva + ", grupo=" + grupo + ", plugin="
				+ plugin + ", orden=" + orden + "]";
	}

	public void setTextButton(String textButton) {
		this.textButton = textButton;
	}

	public String getTextButton() {
		return textButton;
	}

	/**
	 * The listener field is exposed through the ListenerButton accessor names, not through
	 * getListener or setListener.
	 */
	public void setListenerButton(String listener) {
		this.listener = listener;

	}
	public String getListenerButton() {
		return listener;
	}

	@Override
	public String valorParaAuditar() {
		String toString = toString();
		return formatearValorParaAuditar(toString.substring((toString.indexOf("[") + 1), toString.lastIndexOf("]")));
	}
}
