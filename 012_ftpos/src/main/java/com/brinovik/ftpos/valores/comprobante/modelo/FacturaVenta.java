/*
 * Sales invoice that stores the client as the inherited entity and publishes a set of fixed Long
 * identifiers. Like getNombreCliente, its customer data accessors let prototype datos adicionales
 * override or suppress entity data. It also views the items as ItemFacturaVenta to total their
 * discounts.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

import java.math.BigDecimal;
import java.util.Set;

import javax.persistence.Transient;

import org.hibernate.HibernateException;

public class FacturaVenta extends Factura {

	private static final long serialVersionUID = -3322954134514435220L;

	/**
	 * Each constant is a separate Long built with new Long, so compare these constants with
	 * equals, not ==.
	 */
	public static final Long DESC_PDA = new Long(128);
	public static final Long DESC_PDA_ITEM = new Long(127);
	public static final Long DESC_PDA_ITEM_ADIC_AFI = new Long(123);
	public static final Long DESC_PDA_ITEM_ENT_AGRUP = new Long(120);
	public static final Long DESC_PDA_ITEM_GRAL = new Long(124);
	public static final Long DESC_PDA_FP_EFE = new Long(126);
	public static final Long DESC_PDA_FP_CHE = new Long(516);
	public static final Long DESC_PDA_FP_CTE = new Long(518);
	public static final Long DESC_PDA_FP_TAR = new Long(517);
	public static final Long DESC_PDA_FP_OTR = new Long(515);
	public static final Long DESC_PDA_ITEMS_COS1 = new Long(119);
	public static final Long DESC_PDA_ITEMS_COS2 = new Long(121);
	public static final Long RECARGO_FP_EFE = new Long(149);
	public static final Long RECARGO_FP_CHE = new Long(647);
	public static final Long RECARGO_FP_CTE = new Long(646);
	public static final Long RECARGO_FP_TAR = new Long(645);
	public static final Long RECARGO_FP_OTR = new Long(648);
	public static final Long IVA_10_5 = new Long(141);
	public static final Long TOTAL_BRUTO_GRAV_IVA_21 = new Long(122);
	public static final Long TOTAL_BRUTO_GRAV_IVA_10_5 = new Long(154);
	public static final Long TOTAL_BRUTO_NO_GRAV = new Long(155);
	public static final Long IVA_21 = new Long(125);
	public static final Long TOTAL_FACTURA_VENTA = new Long(88);
	public static final Long IMPORTE_GRAVADO = new Long(367);
	public static final Long IMPORTE_EXENTO = new Long(368);
	
	
	public void setCliente(Cliente _cliente) {
		super.setEntidad(_cliente);
	}
	
	@Override
	public void initialize() throws HibernateException {
		// The tipo valor is initialized after the superclass and must already be set.
		super.initialize();
		super.getTipoValor().initialize();
	}
	
	/**
	 * Obtiene el apellido y el nombre del cliente.
	 * @deprecated
	 */
	@Deprecated
	@SuppressWarnings("unused")
	private String getApellidoYNombreCliente() {
		// Builds "apellido nombre". The nombre is left out when it equals the apellido ignoring
		// case, so "Perez"/"Juan" gives "Perez Juan" and "ACME"/"acme" gives "ACME". The result is
		// empty for a non-client entity.
		String nombre = "";
		if ((getEntidadHeavy() != null) && (getEntidadHeavy().isTipoEntidadCliente())) {
			Cliente cliente = ((Cliente) (getEntidadHeavy()));
			if (cliente.getApellido() != null) {
				nombre = cliente.getApellido();
			}
			if (cliente.getNombre() != null) {
				if (nombre.compareToIgnoreCase(cliente.getNombre().toString()) != 0) {
					if (!nombre.isEmpty()) {
						nombre += " ";
					}
					nombre += cliente.getNombre();
				}
			}
		}
		
		return nombre;
	}

	/**
	 * Obtiene la razón social del cliente para el comprobante. Si hay nombre de cliente
	 * por prototipo devuelve null, si no la razón social de la entidad comercial.
	 */
	public String getRazonSocialCliente() {
		String customName = buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_CLIENTE);
		// A prototype name suppresses the razón social entirely, so callers get that name only
		// through getNombreCliente.
		if (customName != null) {
			return null;
		}
		return getRazonSocialEntidadComercial();
	}

	/**
	 * Obtiene el domicilio del cliente desde el dato adicional del prototipo, o null si no lo hay.
	 */
	public String getDomicilioCliente() {
		final String customDom = buscarDatoAdicional(PrototipoDatoCodificado.DOMICILIO_CLIENTE);
		if (customDom != null) {
			return customDom;
		}

		// The entity's own addresses are never consulted here, so without a prototype domicilio
		// the result is null.
		return null;
	}
	
	/**
	 * The same inherited set that getItemsFactura returns, viewed with ItemFacturaVenta elements
	 * through an unchecked cast.
	 */
	@Transient
	public Set<ItemFacturaVenta> getItemsFacturaVenta() {
		return ((Set<ItemFacturaVenta>) getItemsValor());
	}
	
	public void setItemsFacturaVenta(Set<ItemFacturaVenta> itemsFactura) {
		setItemsValor(itemsFactura);
	}
	
	/**
	 * Sums each item's getDescuentoTotalSinIva and skips nulls; an empty set gives ZERO. This
	 * differs from the inherited getDescuentoSinIva, which sums getDescuentoSinIva.
	 */
	public BigDecimal getDescuentoTotalSinIVA(){
		BigDecimal suma = BigDecimal.ZERO;
    	for (ItemFacturaVenta ivf: this.getItemsFacturaVenta()) {
    		if(ivf.getDescuentoTotalSinIva() != null) {
    			suma = suma.add(ivf.getDescuentoTotalSinIva());
    		}
    	}
		return suma;
	}
}
