package com.ia.wf.services;

public interface IIdentifiable {

	public Long getId();

	public String getClassName();
    /**
     * Describe al objeto que se va mostrar usualmente es la descripcion pero puede cambiar
     */
	public String getDescription();
	/**
	 * Every event button is shown unless an implementation overrides this.
	 */
	default boolean showEventButton(String eventName){return true;}
}
