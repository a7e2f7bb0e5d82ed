package com.brinovik.ftpos.plugin.spool.listener;

/**
 * Callbacks for the installation view's actions; they take no arguments, so implementations read
 * the current selection themselves.
 */
public interface InstalacionActionListener {

    /**
     * Guarda la lista de tareas a instalar
     */
    void save();

    /**
     * Instala los servicios que se encuentren seleccionados
     */
    void install();

    /**
     * Desinstala los servicios que se encuentren seleccionados
     */
    void uninstall();

    /**
     * Inicia todos los servicios que se encuentren seleccionados
     */
    void start();

    /**
     * Detiene todos los servicios que se encuentren seleccionados
     */
    void stop();

    /**
     * Desinstala y elimina los servicios que se encuentren seleccionados
     */
    void delete();

    /**
     * Actualiza el estado de los servicios contenidos en la tabla
     */
    void refresh();
}
