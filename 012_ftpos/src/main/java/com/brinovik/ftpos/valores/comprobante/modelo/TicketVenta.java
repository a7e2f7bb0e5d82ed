/*
 * Sales ticket as an auditable Factura subtype. It stores the customer as the inherited entity and
 * exposes the inherited item set as ItemTicketVenta elements. For auditing, it takes the node id
 * from the creation node and the user name from the creation user. It also holds numeric id
 * constants for discounts, surcharges, VAT and totals.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.zweb.model.auditory.Auditable;

import java.util.Set;

import org.hibernate.HibernateException;

/**
 * Modela un Ticket a un cliente, puede ser anónima.
 * @see Nodo
 * @see Valor
 * @see ItemTicket
 * 
 *
 */
public class TicketVenta  extends Factura implements Auditable<Long>{
	

	private static final long serialVersionUID = -500913089207028851L;

	
	/******************************************************************************************** 
	 **********VARIABLES SPRING**********/
	public static final Long DESC_PDA=new Long(137); //DESCuento PDA
	/**
	 * Each constant is built with new Long, so each is a distinct object; compare them with
	 * equals, because == against another Long of equal value is false.
	 */
	public static final Long DESC_PDA_ITEM=new Long(130);
	public static final Long DESC_PDA_ITEM_ADIC_AFI=new Long(135);
	public static final Long DESC_PDA_ITEM_ENT_AGRUP=new Long(134);
	public static final Long DESC_PDA_ITEM_GRAL=new Long(133);
	public static final Long DESC_PDA_ITEMS_COS1=new Long(132);
	public static final Long DESC_PDA_ITEMS_COS2=new Long(131);
	public static final Long DESC_PDA_FP_EFE=new Long(136);
	public static final Long DESC_PDA_FP_CHE=new Long(513);
	public static final Long DESC_PDA_FP_TAR=new Long(511);
	public static final Long DESC_PDA_FP_CTE=new Long(512);
	public static final Long DESC_PDA_FP_OTR=new Long(514);
	
	public static final Long RECARGO_FP_EFE=new Long(150);
	public static final Long RECARGO_FP_CHE=new Long(639);
	public static final Long RECARGO_FP_TAR=new Long(637);
	public static final Long RECARGO_FP_CTE=new Long(638);
	public static final Long RECARGO_FP_OTR=new Long(640);
	
	public static final Long IVA_21=new Long(139);
	public static final Long IVA_10_5=new Long(138);
	
	public static final Long TOTAL_BRUTO_GRAV_IVA_21=new Long(140);
	public static final Long TOTAL_BRUTO_GRAV_IVA_10_5=new Long(153);
	public static final Long TOTAL_BRUTO_NO_GRAV=new Long(152);
	
	public static final Long TOTAL_TICKET=new Long(54);
	
	//solo para reportes
	public static final Long IMPORTE_GRAVADO=new Long(365);
	public static final Long IMPORTE_EXENTO=new Long(366);
	
	public static final Long TIPO_VALOR = new Long(196);

	
	
	public void setCliente(Cliente _cliente){
		setEntidad(_cliente);
	}
	
    @Override
    public TipoValor getTipoValor() {
    	return super.getTipoValor();
    }	
	

	@Override
	public void initialize() throws HibernateException {
		super.initialize();

		// Runs after the parent's initialize; a null TipoValor throws NullPointerException.
		super.getTipoValor().initialize();
		return;
	}

	
	@Override
	public String toString() { 
		
		// With codificacion null the ticket prints as Tk; otherwise only the codificacion string
		// is returned.
		String toString = "Tk";
		
		if (getCodificacion() != null)
			toString = getCodificacion();
		
		return toString;
		
	}

	/**
	 * A missing creation node throws NullPointerException.
	 */
	public Long getNodeId() {
		return super.getNodoCreacion().getId();
	}


	/**
	 * A missing creation user throws NullPointerException.
	 */
	public String getUsername() {
		return super.getObjUsuarioCreacion().getAlias();
	}

		/**
		 * Obtiene el apellido y nombre del cliente si esta marcado.
		 */
		
		@Deprecated
		private String getApellidoYNombreCliente(){
			String apellidoYNombreCliente = "";
			
			if(getEntidadHeavy()!=null && getEntidadHeavy().isTipoEntidadCliente()){
				Cliente cliente = (Cliente) getEntidadHeavy();
				if(cliente.getApellido()!=null)apellidoYNombreCliente = cliente.getApellido();
				// The name is appended only when it differs from the surname ignoring case, with a
				// space only after a non-empty surname. Surname A and name B give "A B"; surname A
				// and name a give "A".
				if(cliente.getNombre()!=null && apellidoYNombreCliente.compareToIgnoreCase(cliente.getNombre().toString())!=0){
					if (!apellidoYNombreCliente.isEmpty()) apellidoYNombreCliente += " "; 
					apellidoYNombreCliente += cliente.getNombre();
				}
			}
			return apellidoYNombreCliente;
		}
	
	
	/**
	 * The cast is unchecked, so a wrong element type fails only when an element is read as
	 * ItemTicketVenta.
	 */
	@SuppressWarnings("unchecked")
	public Set<ItemTicketVenta> getItemsTicket(){
		
		return (Set<ItemTicketVenta>) getItemsValor();
		
	}
	@SuppressWarnings("unchecked")
	public void setItemsTicket(Set<ItemTicketVenta> itemsTicket){
		 setItemsValor(itemsTicket);
	}	
	

	
}
