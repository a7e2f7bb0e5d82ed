/*
 * Builds the JSON form of a sales point (PuestoVenta). The base EntidadJS data comes from super,
 * then the main deposit and emission centre are wrapped as simple objects. Both constructors cast
 * the PuestoVenta to PuestoVentaThin to reach the emission centre.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;

public class PuestoVentaJS extends EntidadJS
{
	private SimpleDepositoJS depositoPrincipal;
	private SimpleCentroEmisionJS centroEmision;
	
	protected PuestoVentaJS()
	{ 		
		super();
	}
	
	public PuestoVentaJS( PuestoVenta puestoVenta )
	{
		super( puestoVenta) ;
		Deposito deposito = puestoVenta.getDeposito();
		// A missing deposit leaves depositoPrincipal null in this constructor.
		this.depositoPrincipal = deposito!=null?new SimpleDepositoJS(deposito): null;
		// The argument must also be a PuestoVentaThin, or this cast throws ClassCastException.
		EntidadThin centroemision = ((PuestoVentaThin)puestoVenta).getCentroEmisionThin();
		this.centroEmision = centroemision!=null?new SimpleCentroEmisionJS(centroemision): null;
	}
        
        public PuestoVentaJS( PuestoVenta puestoVenta, Deposito deposito )
	{
		super( puestoVenta) ;
		Deposito depositoX = puestoVenta.getDeposito();
		// The given deposit is used only when the sales point has none of its own; for example, an
		// own deposit of id 5 wins over a passed id of 9.
		this.depositoPrincipal = depositoX!=null?new SimpleDepositoJS(depositoX): new SimpleDepositoJS(deposito);
		EntidadThin centroemision = ((PuestoVentaThin)puestoVenta).getCentroEmisionThin();
		this.centroEmision = centroemision!=null?new SimpleCentroEmisionJS(centroemision): null;
	}

	public SimpleDepositoJS getDepositoPrincipal() {
		return depositoPrincipal;
	}

	public void setDepositoPrincipal(SimpleDepositoJS simpleDepositoJS) {
		this.depositoPrincipal = simpleDepositoJS;
	}
	

	public SimpleCentroEmisionJS getCentroEmision() {
		return centroEmision;
	}

	public void setCentroEmision(SimpleCentroEmisionJS simpleCentroEmisionJS) {
		this.centroEmision = simpleCentroEmisionJS;
	}
}
