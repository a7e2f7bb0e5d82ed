package com.brinovik.zweb.services.helpers;

import com.brinovik.ftweb.app.manager.Parametro;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoBase;
import com.brinovik.parametro.manager.IParametroProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Esta clase provee informaci?n asociada a las claves de Puestos de Venta.
 */
public class TareasPuestoVentaHelper {

    /**
     * clavesMap: el Key de este Map hace referencia a un tipo de Rol de puesto de venta.
     * Values: Nombre de cada una de las TAREAS de Puesto de Venta.
     */
    private static final Map<String, String> clavesMap;

    static {
        // Keys are role codes, values are parameter clave names used by getParams; values must
        // stay distinct or the same parameter is fetched twice.
        Map<String, String> tmpMap = new HashMap<String, String>();
        //PUESTOS DE VENTA MOTOR DE OPERACIONES
        tmpMap.put("TC", "PUESTO_MOTOR_OPERACIONES_INTERSUCURSAL");
        // ROBOT Puestos de salida

        tmpMap.put("RO", "ROBOT_PUESTO_INTERFACE");
        tmpMap.put("RO1", "ROBOT_PUESTOS_SALIDA_1");
        tmpMap.put("RO2", "ROBOT_PUESTOS_SALIDA_2");
        tmpMap.put("RO3", "ROBOT_PUESTOS_SALIDA_3");
        tmpMap.put("RO4", "ROBOT_PUESTOS_SALIDA_4");
        tmpMap.put("RO5", "ROBOT_PUESTOS_SALIDA_5");
        tmpMap.put("RO6", "ROBOT_PUESTOS_SALIDA_6");
        tmpMap.put("RO7", "ROBOT_PUESTOS_SALIDA_7");
        tmpMap.put("RO8", "ROBOT_PUESTOS_SALIDA_8");
        tmpMap.put("RO9", "ROBOT_PUESTOS_SALIDA_9");
        
        // NEOLUTION Puestos de salida

        tmpMap.put("NL1", "NEOLUTION_PUESTOS_SALIDA_01");
        tmpMap.put("NL2", "NEOLUTION_PUESTOS_SALIDA_02");

        //Salida de envios a domicilio
        tmpMap.put("ROED", "ROBOT_SALIDA_DE_ENVIOS_A_DOMICILIO");

        clavesMap = tmpMap;
    }

    /**
     * Returns the shared map itself, not a copy; a caller's changes alter what every later
     * getParams call looks up.
     */
    public static Map<String, String> getMapTareasPuestoVenta() {
        return clavesMap;
    }

    /**
     * One lookup per task under the node's hierarchical code; tasks with no parameter are left
     * out. Order follows HashMap iteration, and nodoCreacion must be non-null.
     */
    public static List<Parametro> getParams(IParametroProvider parametroProvider, NodoBase nodoCreacion) {
        List<Parametro> aux = new ArrayList<Parametro>();
        for (String valor : clavesMap.values()) {
            addIfNotNull(aux, parametroProvider.findByClaveAndNodoCodJer(valor, nodoCreacion.getCodigoJerarquico()));
        }
        return aux;
    }

    private static void addIfNotNull(List<Parametro> list, Parametro parametro) {
        if (parametro != null)
            list.add(parametro);
    }

}
