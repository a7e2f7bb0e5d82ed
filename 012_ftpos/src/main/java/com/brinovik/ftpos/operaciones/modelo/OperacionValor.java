/*
 * Links one Operacion to one Valor and derives display text and amounts from that pair. Setting
 * the operation, the value or the comprobante flag each reruns one private check. So the order of
 * the three calls does not matter: its effects fire on whichever call completes the set with the
 * flag true. Amounts are read straight from the Valor. Balance work is handed to a Visitor via
 * montoSaldable.
 */
package com.brinovik.ftpos.operaciones.modelo;

import com.brinovik.ftpos.valores.comprobante.modelo.Anulador;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftpos.valores.formaPago.modelo.CuentaCorriente;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.PlanObraSocial;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.operaciones.saldos.IValorContainer;
import com.brinovik.ftweb.operaciones.saldos.Visitor;

import java.math.BigDecimal;

public class OperacionValor extends OperacionValorBase implements IValorContainer {

	private static final long serialVersionUID = -2827235689560923078L;
		
	protected OperacionValor(){
		super();
	}
	
	/**
	 * Only the operation is set here, so the private check cannot act until a Valor is set later.
	 */
	OperacionValor(Operacion operacion){
		super();
		setOperacion(operacion);
	}
	
	public OperacionValor(Operacion operacion, Valor valor) {
		super();
		// The operation goes in before the value, so it is setValor's run of the check that can
		// see both.
		setOperacion(operacion);
		setValor(valor);
	}
		
	@Override
	public Operacion getOperacion() {
		return (Operacion)super.getOperacion();
	}
	
	public void setOperacion(Operacion operacion) {
		super.setOperacion(operacion);
		setComprobante();
	}

	public void setValor(Valor valor) {
		super.setValor(valor);
		setComprobante();
	}
	
	@Override
	public void setComprobante(Boolean comprobante) {
		super.setComprobante(comprobante);
		setComprobante();
	}
		
	/**
	 * A null flag counts as false. For an Anulador that carries a comprobante, the owning
	 * operation is marked as an anulación.
	 */
	private void setComprobante() {
		if(getComprobante()!=null && getComprobante() && getValor()!=null && getOperacion()!=null) {
			if(getValor() instanceof Anulador && getValor().getComprobante()!=null){
				getOperacion().setAnulacion(true);
			}
			// This runs after the Anulador test, so an Anulador that is its own comprobante still
			// marks the operation before its self-reference is cleared. Once cleared, later runs
			// of the check skip this step.
			if(getValor()==getValor().getComprobante()) {
				getValor().setComprobante(null);
			}
		}
	}
	

	@Override
	public Valor getValor() {
		return (Valor)super.getValor();
	}
	
	public String getDescripcion(){
		StringBuilder descripcion = new StringBuilder();
		// Links flagged as comprobante get no description and return an empty string.
		if(getComprobante()==null || !getComprobante() ){//no es comprobante.
			Valor valor = getValor();
			String anulacion = valor != null ? valor.getAnulacion() : null;
			// A non-empty anulación text becomes a prefix, e.g. "X" gives "(X) ".
			if(anulacion != null  && !anulacion.isEmpty()){
				descripcion.append("(").append(anulacion).append(") ");
			}
			if(valor == null){
				descripcion.append("");
			}else if(valor.getEntidadHeavy()==null){
				descripcion.append(valor.getTipoValor().getDescripcion());
			}else {
				if(valor instanceof Billete){
					descripcion.append(valor.getEntidad().getNombre());
				}else if(valor instanceof CuotaTarjeta){
					CuotaTarjeta ct=(CuotaTarjeta)valor;
					String tarjeta = ct.getEntidadSaldable().getNombre();
					descripcion.append(tarjeta);
					// Without a plan the card name stands alone; with one, e.g. "Visa" and "3
					// cuotas", it gives "Visa (3 cuotas)".
					if(ct.getCuotaPlanPago() != null){
						String planPagos = ct.getCuotaPlanPago().getNombre();
						descripcion.append(" (").append(planPagos).append(")");
					}
				}else if(valor instanceof Receta){
					Receta rc=(Receta)valor;
					PlanObraSocial planOS = rc.getPlanOS();
					// Empty defaults keep the parentheses. A Receta with no plan yields " ()"
					// followed by its codification if it has one.
					String obraSocial = "";
					String plan = "";
					if(planOS!=null && planOS.getObraSocial()!=null && planOS.getObraSocial().getNombre()!=null){
						obraSocial=planOS.getObraSocial().getNombre(); 
					}
					if(planOS!=null && planOS.getNombre()!=null){
						plan=planOS.getNombre(); 
					}
					descripcion.append(obraSocial).append(" (").append(plan).append(")");
					if(valor.hasCodificacion()){
						descripcion.append(" ").append(valor.getCodificacion());
					}
				} else if (valor instanceof CuentaCorriente) {
					CuentaCorriente cc=(CuentaCorriente)valor;
					// Format is "CC " then the optional secondary entity name and a space, then
					// the main entity name, e.g. "CC Sucursal Cliente".
					descripcion.append("CC ");
					if(cc.getEntidadSecundaria() != null){
						descripcion.append(cc.getEntidadSecundaria().getNombre()).append(" ");
					}
					descripcion.append(cc.getEntidad().getNombre());
				}else if(valor instanceof Bono || valor instanceof Convenio){
					descripcion.append(valor.getTipoValor().getDescripcion()).append(" - ").append(valor.getEntidad().getNombre());
					if(valor.hasCodificacion()){
						descripcion.append(" ").append(valor.getCodificacion());
					}
				}else if (valor instanceof Factura) {
					//factura normal
					String tipoValor = valor.getTipoValor().getDescripcion();
					descripcion.append(tipoValor).append(" ").append(valor.getCodificacion());
				}else {
					descripcion.append(valor.getTipoValor().getDescripcion());
				}
			}

		}

		return descripcion.toString();
	}
	
	public BigDecimal montoSaldable(Visitor v, BigDecimal signo) {
		// Double dispatch: the Visitor decides the amount for this link and the sign passed in.
		return v.montoSaldable(this, signo);
	}

	/**
	 * Both amount getters require a Valor to be set and return the same montoASaldar.
	 */
	public BigDecimal getMonto() {
		return getValor().getMontoASaldar();
	}
	public BigDecimal getMontoASaldar() {
		return getValor().getMontoASaldar();
	}
	
}
