/*
 * Works out which security actions, each with its conditions, apply when an operation is closed.
 * It first derives the closure types from the operation and the closure form. It then loads the
 * session node's active closure rules for those types, ordered by orden. Of these it keeps only
 * the rules whose condition matches the operation and whose contract, if any, approves one of its
 * products or product groups. The surviving rules are folded into an action-to-conditions map in
 * rule order, and the injected rule, core and contract managers must be set before any call.
 */
package com.brinovik.ftpos.impl.gestion.manager;

import com.brinovik.ftpos.contrato.manager.IContratoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.manager.ICondicionCierreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftweb.condicion.CondicionHelper;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.contrato.modelo.Contrato;
import com.brinovik.ftweb.contrato.modelo.ContratoGrupo;
import com.brinovik.ftweb.contrato.modelo.ContratoProducto;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.modelo.ReglaCierre;
import com.brinovik.seguridadHiber.model.SegAccion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Manager que filtra las reglas condicion que aplican a una operacion.
 */
public class CondicionCierreManager
    implements ICondicionCierreManager
{
    /**
     * Logger
     */
    protected final Logger logger = Logger.getLogger(getClass());

    /*
     * DEPENDENCIAS
     */
    @Autowired
    protected IBasicReadOnlyManager<ReglaCierre> reglaCierreManager;
    @Autowired
    protected ICoreManager coreManager;
    @Autowired
    private IContratoManager contratoManager;


    // IMPLEMENTACION DE LA INTERFAZ

    public Map<SegAccion, List<Condicion>> obtenerAccionCondicion(Operacion operacion,
        TipoOperacion.FormaCierre formaCierre)
    {
        // The closure types feed the rule query, so rules for every type that applies to this
        // operation are fetched in one call.
        List<ReglaCierre> reglas = buscarReglas(obtenerTipoCierre(operacion, formaCierre));

        if (reglas != null && !reglas.isEmpty())
        {
            // LinkedHashMap keeps the actions in the order of their first rule, which follows the
            // orden sort of the query.
            Map<SegAccion, List<Condicion>> mapAccionCondiciones = new LinkedHashMap<SegAccion, List<Condicion>>();

            // Condition filtering runs first, so the contract check only sees rules that already
            // matched. Both steps keep the rules' order.
            reglas = obtenerReglasAplicaCondicion(reglas, operacion);  // Aplica la condicion
            reglas = obtenerReglasAplicaContrato(reglas, operacion);  // Aplica el Contrato

            // Accion-Condicion.
            for (ReglaCierre regla : reglas)
            {
                // Accion
                if (regla.getSegAccion() != null)
                {
                    // Rules without an action are skipped. Conditions are collected per action,
                    // and an action whose rules carry no condition still gets an entry with an
                    // empty list.
                    List<Condicion> listCondicion = mapAccionCondiciones
                            .get(regla.getSegAccion());
                    if (listCondicion == null)
                    {
                        // Nuevo item.
                        listCondicion = new ArrayList<Condicion>();
                        if (regla.getCondicion() != null)
                        {
                            listCondicion.add(regla.getCondicion());
                        }
                        mapAccionCondiciones.put(regla.getSegAccion(), listCondicion);
                    }
                    else
                    {
                        // Ya existe una condicion para la accion (No necesito crear un nuevo item).
                        if (regla.getCondicion() != null)
                        {
                            // Repeated conditions for the same action are dropped by equals, so
                            // two rules with the same action and condition add it once.
                            if (!listCondicion.contains(regla.getCondicion()))
                            {
                                listCondicion.add(regla.getCondicion());
                            }
                        }
                    }
                }
            }
            // Returns an empty map when rules were found but none passed the filters. This differs
            // from the null returned when the query found no rules.
            return mapAccionCondiciones;
        }

        logger.debug("No se encontraron reglas de condicion de cierre");

        // A null result means no active rule exists for these closure types in the session node.
        return null;
    }

    /**
     * Obtiene las reglas de condiciones para los tipos de cierre
     * 
     * @param list
     * @return List<ReglaCierre>
     * 
     */
    public List<ReglaCierre> buscarReglas(List<Short> list)
    {
        // Matches rules created in the session node whose cierre is in the given list of types and
        // whose state is active, sorted by orden.
        List<ReglaCierre> reglas = this.reglaCierreManager
                .find(this.reglaCierreManager.map("nodoCreacion", this.coreManager
                        .getNodoManager().getNodoSesion(), "cierre", list, "estado.id",
                        Estado.ACTIVO), "orden");
        return reglas;
    }

    /**
     * Obtiene los tipos de cierre para la operacion con la forma de cierre
     * 
     * @param operacion
     * @param formaCierre
     * @return List<Short>
     * 
     */
    public List<Short> obtenerTipoCierre(Operacion operacion, TipoOperacion.FormaCierre formaCierre)
    {

        List<Short> cierre = new ArrayList<Short>();
        // The operation counts as a sale for the point-of-sale ticket, point-of-sale invoice and
        // MiPyme invoice operation types.
        boolean isVenta = TipoOperacion.ID_VENTA_CON_TICKET_POS
                .equals(operacion.getTipoOperacion().getId())
                || TipoOperacion.ID_VENTA_CON_FACTURA_POS.equals(operacion.getTipoOperacion()
                        .getId())
                || TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME.equals(operacion.getTipoOperacion()
                        .getId());

        // Exactly one of TIPO_CIERRE_DEFINITIVO and TIPO_CIERRE_TEMPORAL is added, and a null form
        // counts as not temporal. For example, a temporal close of a sale that is not a temporary
        // rescue gives [TEMPORAL, PRIMERA_EMISION, VENTA]. A definitive close of a temporary
        // rescue that is not a sale gives [DEFINITIVO].
        if(!TipoOperacion.FormaCierre.TEMPORAL.equals(formaCierre) ) {			
        	cierre.add(ReglaCierre.TIPO_CIERRE_DEFINITIVO);
        }
        if(TipoOperacion.FormaCierre.TEMPORAL.equals(formaCierre) ) {			
			cierre.add(ReglaCierre.TIPO_CIERRE_TEMPORAL);
		}
        if(!operacion.isRescateTemporal()) {
			cierre.add(ReglaCierre.TIPO_CIERRE_PRIMERA_EMISION);
		}
        if(isVenta) {
        	cierre.add(ReglaCierre.TIPO_CIERRE_VENTA);
        }

        return cierre;

    }

    /**
     * Retorna un listado con las reglas cuyas condiciones coincidan con la operacion.
     * 
     * @param reglas
     *            (Listado de reglas a aplicar sobre la operacion)
     * @param operacion
     * @return Listado de ReglaCierre.
     */
    public List<ReglaCierre> obtenerReglasAplicaCondicion(List<ReglaCierre> reglas,
            Operacion operacion)
    {
        // The operation's entities are computed once and reused for every rule's condition check.
        List<Entidad> entidadesOperacion = CondicionHelper.getEntidadesOperacion(operacion);
        // Filtro si cada una de las condiciones aplica la operacion (Ver en el CondicionHelper).
        List<ReglaCierre> reglasAplicaCondicion = new ArrayList<ReglaCierre>();
        for (ReglaCierre regla : reglas)
        {
            // A rule is kept when validaCondicion accepts its condition for this operation and its
            // entities. The result keeps the input order.
            boolean valido = CondicionHelper.validaCondicion(regla.getCondicion(), Parametro
                    .getManagerInstance(), entidadesOperacion, operacion, null,
                    (IBasicReadOnlyManager) coreManager.getNodoManager());
            if (valido)
            {
                reglasAplicaCondicion.add(regla);
            }
        }
        return reglasAplicaCondicion;
    }

    public List<ReglaCierre> obtenerReglasAplicaContrato(List<ReglaCierre> reglas,
            Operacion operacion)
    {
        List<ReglaCierre> reglasAplicaContrato = new ArrayList<ReglaCierre>();
        // Receipt-entry operations get no rules at all, so obtenerAccionCondicion then returns an
        // empty map for them.
        if (operacion.getTipoOperacion().isTipoOperacionIngresarRecibo())
        {
            return reglasAplicaContrato;
        }
        for (ReglaCierre regla : reglas)
        {
            // A rule without a contract is not restricted by products and passes straight through.
            if (regla.getContrato() == null)
            {
                reglasAplicaContrato.add(regla);
                continue;
            }
            // Products come from the voucher's value items. With no voucher or no items the list
            // is empty, the product loop does not run and the rule is dropped.
            List<ItemValor> ivList = new ArrayList<ItemValor>();
            if (operacion.getComprobante() != null 
                && operacion.getComprobante().getItemsValor() != null
                    )
            {
                ivList.addAll(operacion.getComprobante().getItemsValor());
            }
            List<Producto> productos = obtenerProductos(ivList);

            // Looks up the contract's product entries for just these products, keyed by contract
            // id.
            Map<Long, List<ContratoProducto>> mapCP = contratoManager.getMapContratoProducto(Arrays
                    .asList(regla.getContrato()), productos);
            boolean aplica = false;
            // The rule applies as soon as one product is approved. For each product the
            // product-level entry decides first: APRUEBA accepts the rule and RECHAZA moves to the
            // next product. Any other result falls through to the group-level check on the
            // product's groups in the session node.
            for (Producto producto : productos)
            {
                List<ContratoProducto> listCP = mapCP.get(regla.getContrato().getId());
                IContratoManager.AplicacionContrato resCP = contratoManager
                        .aplicaContratoProducto(producto, listCP);

                if (IContratoManager.AplicacionContrato.APRUEBA.equals(resCP))
                {
                    aplica = true;
                    break;
                }
                else if (IContratoManager.AplicacionContrato.RECHAZA.equals(resCP))
                {
                    continue; // Se valida el siguiente producto.
                }
                Set<Grupo> grupos = coreManager.getItemValorManager().getProductoManager()
                        .getGrupos(producto, coreManager.getNodoManager().getNodoSesion());
                Map<Long, List<ContratoGrupo>> mapCG = contratoManager.getMapContratoGrupo(Arrays
                        .asList(regla.getContrato()), grupos);
                List<ContratoGrupo> listCG = mapCG.get(regla.getContrato().getId());
                IContratoManager.AplicacionContrato resCG = contratoManager
                        .aplicaContratoGrupo(producto, listCG);
                // At group level APRUEBA accepts the rule. Any other result leaves aplica false,
                // and the loop tries the next product.
                if (IContratoManager.AplicacionContrato.APRUEBA.equals(resCG))
                {
                    aplica = true;
                    break;
                }
                else if (IContratoManager.AplicacionContrato.RECHAZA.equals(resCG))
                {
                    // Valido el siguiente producto.
                }
            }
            // If no product was approved by either check, the rule is left out.
            if (aplica)
            {
                reglasAplicaContrato.add(regla);
            }
        }
        return reglasAplicaContrato;
    }

    /**
     * Obtiene los contratoGrupos correspondientes a los grupos del producto.
     * 
     * @param contratos
     * @param grupos
     * @return Map<Long, List<ContratoGrupo>>
     */
    protected Map<Long, List<ContratoGrupo>> obtenerContratoGrupoMap(List<Contrato> contratos,
    		List<Grupo> grupos)
    {
        // Delegates to the contract manager, which returns contract-group entries keyed by
        // contract id.
        return contratoManager.getMapContratoGrupo(contratos, grupos);
    }

    /**
     * Obtiene los ContratoProducto dados los productos.
     * 
     * @param contratos
     * @param productos
     * @return Map<Long, List<ContratoProducto>>
     */
    protected Map<Long, List<ContratoProducto>> obtenerContratosMap(List<Contrato> contratos,
    		List<Producto> productos)
    {
        // Same delegation for contract-product entries, keyed by contract id.
        return contratoManager.getMapContratoProducto(contratos, productos);
    }

    /**
     * Obtiene los productos de los item valor.
     * 
     * @param ivList
     *            (Lista de ItemValor)
     * @return Lista de Producto.
     */
    private List<Producto> obtenerProductos(List<ItemValor> ivList)
    {
        List<Producto> productos = new ArrayList<Producto>();
        for (ItemValor iv : ivList)
        {
            // Null products are skipped and duplicates are removed by equals, keeping first-seen
            // order. For example, items with products A, B, A and null give [A, B].
            if (iv.getProducto() != null && !productos.contains(iv.getProducto()))
            {
                productos.add(iv.getProducto());
            }
        }
        return productos;
    }


    /*
     * SETTERS PARA LA CONFIGURACION E INYECCION DE DEPENDENCIAS
     */

    public void setCoreManager(ICoreManager coreManager)
    {
        this.coreManager = coreManager;
    }

	public IContratoManager getContratoManager() {
		return contratoManager;
	}

	public void setContratoManager(IContratoManager contratoManager) {
		this.contratoManager = contratoManager;
	}	
}
