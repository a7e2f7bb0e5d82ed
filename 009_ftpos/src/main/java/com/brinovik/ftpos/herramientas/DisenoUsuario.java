package com.brinovik.ftpos.herramientas;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Modelo persistido (JSON) del diseño de la ventana:
 * su geometría y el layout de cada perspectiva E4
 * (árboles de {@link NodoLayout} y geometría de ventanas desacopladas).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DisenoUsuario {

    public int x;
    public int y;
    public int width;
    public int height;

    /** clave: id de la perspectiva */
    public Map<String, PerspectivaLayout> layoutsPorPerspectiva = new HashMap<>();

    /** layout de UNA perspectiva */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PerspectivaLayout {
    	/**
    	 * Initialized empty so that JSON without the field still reads as an empty list. An
    	 * explicit null in the JSON leaves null, which the helper treats as empty.
    	 */
    	public List<NodoLayout> raiz = new ArrayList<>();
    	/** ventanas desacopladas de la perspectiva */
    	public List<VentanaDesacoplada> desacopladas = new ArrayList<>();
    }

    /**
     * ventana desacoplada ({@link org.eclipse.e4.ui.model.application.ui.basic.MWindow}):
     * su geometría y su contenedor raíz
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class VentanaDesacoplada {
    	public int x;
    	public int y;
    	public int width;
    	public int height;
    	public NodoLayout contenido;
    }
    
    /** un nodo del árbol: sash, stack o vista */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class NodoLayout {
    	/**
    	 * These strings are what the JSON stores. A node whose tipo matches none of them restores
    	 * to nothing.
    	 */
    	public static final String TIPO_SASH = "sash";
        public static final String TIPO_STACK = "stack";
        public static final String TIPO_VISTA = "vista";

        public String tipo;
        /** sash: orientación horizontal (true) o vertical */
        public Boolean horizontal;
        /** containerData E4; se restaura tal cual */
        public String containerData;
        /** hijos de un sash o stack; no se usa cuando tipo = vista */
        public List<NodoLayout> hijos;
        /** stack: elementId de la solapa seleccionada */
        public String seleccionado;
        /** elementId del placeholder de la vista */
        public String id;
        /** vista: visibilidad (toBeRendered); null equivale a true */
        public Boolean abierta;
        
        /**
    	 * @return false sólo si {@code abierta} es {@code Boolean.FALSE}
    	 */
        public boolean esAbierta() {
        	// null or TRUE gives true; only FALSE gives false.
        	return !Boolean.FALSE.equals(abierta);
        }
    }
}
