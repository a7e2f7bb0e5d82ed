package com.brinovik.ftpos.valores.receta.modelo;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftweb.app.manager.BasicNodo;

import java.math.BigDecimal;

public class ItemReceta extends ItemConvenio {

	private static final long serialVersionUID = -7566716789916099638L;

	/**
	 * El producto prescrito.
	 */
	private transient Producto productoPrescrito;
	
	/**
	 * El numero de linea de la consulta cuya informacion
	 * de prescripcion fue vinculada a este ítem.
	 */
	private transient String nroLineaConsulta;
	

	/**
	 * Obtiene la receta.
	 * @return
	 * 		la receta
	 */
	public Receta getReceta() {
		// The receta is kept in the inherited valor. The cast throws ClassCastException if valor
		// holds another type.
		return (Receta) this.getValor();
	}

	/**
	 * Establece la referencia a receta.
	 * @param receta
	 * 		la receta
	 */
	public void setReceta(Receta receta) {
		this.setValor(receta);
	}

	/**
	 * Obtiene el bruto (cantidad x precio unitario base)
	 * @return
	 * 		el bruto.
	 */
	public BigDecimal getBruto() {
    	// Not guarded against null values. For example, cantidad 2 and precio unitario base 150.00
    	// give 300.00.
    	return this.getCantidad().multiply(this.getPrecioUnitarioBase());
    }
	
    @Override
    protected ItemReceta clonar() {
    	// Copies prices, discounts and bonuses, but not nroLineaConsulta, the prescription text,
    	// the prescribed quantity or productoPrescrito. clonePropertiesFrom copies the first three
    	// of these.
    	ItemReceta ir = new ItemReceta();
        ir.setCantidad(this.getCantidad());
        ir.setCodigoExterno(this.getCodigoExterno());
        ir.setPorcentajeCobertura(this.getPorcentajeCobertura());
        ir.setObservacion(this.getObservacion());
        ir.setPrecioCosto(this.getPrecioCosto());
        ir.setMontoTotalCubierto(this.getMontoTotalCubierto());
        ir.setPrecioUnitarioBase(this.getPrecioUnitarioBase());
        ir.setPrescriptoPorGenerico(this.getPrescriptoPorGenerico());
        ir.setProducto(this.getProducto());
        ir.setUnidad(this.getUnidad());
        ir.setDescuentoGeneral(this.getDescuentoGeneral());
        ir.setDescuentoAfiliado(this.getDescuentoAfiliado());
        ir.setDescCoseg1(this.getDescCoseg1());
        ir.setDescCoseg2(this.getDescCoseg2());
        ir.setMontoBonificacion(this.getMontoBonificacion());
        ir.setPorcentajeBonificacion(this.getPorcentajeBonificacion());
        return ir;
    }

	@Override
	public void clonePropertiesFrom(final BasicNodo source) {
		// The base properties are copied first, then the prescription fields from the source
		// overwrite them. A source that is not an ItemReceta brings only the base properties.
		super.clonePropertiesFrom(source);
		if (!(source instanceof ItemReceta)){
			return;
		}
		final ItemReceta irOrig = (ItemReceta) source;

		// Informacion de la prescripcion
		this.setCantidadPrescripta(irOrig.getCantidadPrescripta());
		this.setPrescripcionMedica(irOrig.getPrescripcionMedica());
		// Tambien el vinculo con la linea de la ultima consulta.
		this.setNroLineaConsulta(irOrig.getNroLineaConsulta());
	}

	/**
	 * Monto de bonificacion del item.
	 * Usamos la cantidad 1 para guardar dicho valor.
	 * @param montoBonificacion
	 */
	public void setMontoBonificacion(BigDecimal montoBonificacion) {
		// The bonus amount shares storage with cantidad1, so writing cantidad1 anywhere also
		// changes it.
		this.setCantidad1(montoBonificacion);
	}
	
    public BigDecimal getMontoBonificacion() {
    	return this.getCantidad1();
    }

	/**
	 * Porcentaje de bonificacion del item.
	 * Usamos la cantidad 2 para guardar dicho valor.
	 * @param porcentajeBonificacion
	 */
	public void setPorcentajeBonificacion(BigDecimal porcentajeBonificacion) {
		// The bonus percentage shares storage with cantidad2.
		this.setCantidad2(porcentajeBonificacion);
	}

	public BigDecimal getPorcentajeBonificacion() {
		return this.getCantidad2();
	}
	

	public String getPrescripcionMedica() {
		// The prescription text shares storage with the inherited textoLibre.
		return super.getTextoLibre();
	}

	public void setPrescripcionMedica(String textoLibre) {
		super.setTextoLibre(textoLibre);
	}

	public BigDecimal getCantidadPrescripta() {
		// The prescribed quantity shares storage with cantidad3.
		return super.getCantidad3();
	}

	public void setCantidadPrescripta(BigDecimal cantidadPrescripta) {
		super.setCantidad3(cantidadPrescripta);
	}

	/**
	 * Deja al item sin prescripcion vinculada: anula el numero de linea
	 * de consulta, la prescripcion medica y la cantidad prescripta.
	 */
	public void limpiarPrescripcion() {
		// The three values are cleared together. productoPrescrito is left unchanged.
		this.setNroLineaConsulta(null);
		this.setPrescripcionMedica(null);
		this.setCantidadPrescripta(null);
	}

	/**
	 * Numero de linea de la ultima consulta de receta que corresponde
	 * a este item.
	 * @return the nroLineaConsulta
	 */
	public String getNroLineaConsulta() {
		// The field is transient, so after Java deserialization it comes back null.
		return nroLineaConsulta;
	}

	/**
	 * Numero de linea de la ultima consulta de receta que corresponde
	 * a este item.
	 * @param nroLineaConsulta the nroLineaConsulta to set
	 */
	public void setNroLineaConsulta(String nroLineaConsulta) {
		this.nroLineaConsulta = nroLineaConsulta;
	}
	
	public Producto getProductoPrescrito() {
		return productoPrescrito;
	}

	public void setProductoPrescrito(Producto productoPrescrito) {
		this.productoPrescrito = productoPrescrito;
	}

	
}
