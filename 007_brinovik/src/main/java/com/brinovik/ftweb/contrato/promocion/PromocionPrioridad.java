/*
 * Holds one prioritized use of a promotion: the Promo, its Condicion and PromoAplicacion, a
 * priority number, reuse, always-apply and strict flags, and the product and group sets it covers.
 * Equality rests on the inherited id when both sides have one, and otherwise on promo and
 * priority. hashCode mixes the inherited hash with those same two fields. Three text builders turn
 * promo name, application and priority into labels for display, for repeated use in an order and
 * for auditing. The tipoUso code starts as PROMOCION and can also be set from a numeric string
 * through the TipoUsoEnum lookup.
 */
package com.brinovik.ftweb.contrato.promocion;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.condicion.modelo.Condicion;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class PromocionPrioridad extends Basic {
	
	private static final long serialVersionUID = -1752325610678053382L;

	/**
	 * Values for tipoDescuentoPromocion, which starts at SALDO (1); BRUTO (2) is the only other
	 * constant defined here.
	 */
	public final static int TIPO_DESC_PROMOCION_SALDO = 1;
		
	public final static int TIPO_DESC_PROMOCION_BRUTO = 2;
	
	/**
	 * Starts as id 1 from TipoUsoEnum.PROMOCION; setTipoUsoAsString replaces it only when the
	 * given code matches an enum constant.
	 */
	private Short tipoUso = TipoUsoEnum.PROMOCION.getId();

	private Promo promo;

	private Condicion condicion;
	
	private PromoAplicacion promoAplicacion;
	
	private Short prioridad;
	
	private Boolean reutilizarProducto;
	
	private Boolean aplicaSiempre;
	
	private Boolean estricto;
		
	/**
	 * Both sets start empty, so a new instance can be iterated without a null check until a setter
	 * replaces the set.
	 */
	private Set<PromoUsoProducto> promoProducto = new HashSet<PromoUsoProducto>();
	
	private Set<PromoUsoGrupo> promoGrupo = new HashSet<PromoUsoGrupo>();
	
	// Atributos provisorios (no se persisten)
	
	private transient int cantidadTotalProductosPromocion; 
	
	private transient int tipoDescuentoPromocion = TIPO_DESC_PROMOCION_SALDO;
	
	private String observaciones;
	
	private String descripcionEtiqueta;
	
	private transient Calendar vigenciaHasta;
	
	/**
	 * Indica si el producto de la promoción es idéntico a la compra 
	 */
	private Boolean productoIdentico;
	
	private Calendar fechaActualizacion;

	// Getters y Setters
	
	public Promo getPromo() { return promo; }
	
	public void setPromo(Promo promo) { this.promo = promo; }

	public Condicion getCondicion() { return condicion; }
	
	public void setCondicion(Condicion condicion) { this.condicion = condicion; }

	public PromoAplicacion getPromoAplicacion() {return promoAplicacion;}
	
	public void setPromoAplicacion(PromoAplicacion promoAplicacion) {this.promoAplicacion=promoAplicacion;}

	public Short getPrioridad() {return prioridad;}
	
	public void setPrioridad(Short prioridad) {this.prioridad=prioridad;}

	public Boolean getReutilizarProducto() {return reutilizarProducto;}
	
	public void setReutilizarProducto(Boolean reutilizarProducto) {this.reutilizarProducto = reutilizarProducto;}
	
	public Boolean getAplicaSiempre() {return aplicaSiempre;}
	
	public void setAplicaSiempre(Boolean aplicaSiempre) {this.aplicaSiempre = aplicaSiempre;}
	
	public Boolean getEstricto() {return estricto;}
	
	public void setEstricto(Boolean estricto) {this.estricto = estricto;}
		
	public Set<PromoUsoProducto> getPromoProducto() {return promoProducto;}
	
	public void setPromoProducto(Set<PromoUsoProducto> promoProducto) {this.promoProducto=promoProducto;}

	public Set<PromoUsoGrupo> getPromoGrupo() {return promoGrupo;}

	public void setPromoGrupo(Set<PromoUsoGrupo> promoGrupo) {this.promoGrupo=promoGrupo;}
	
	@Override
	public int hashCode(){
		final int prime = 31;
		// A null promo or priority adds 0, so two instances with both fields null differ only by
		// the inherited part of the hash.
		int result = super.hashCode();
		result = prime * result+ (this.getPromo()==null?0:this.getPromo().hashCode());
		result = prime * result+ (this.getPrioridad()==null?0:this.getPrioridad().hashCode());
		return result; 
	}
	
	@Override
	public boolean equals(Object obj) {
		// The cast sits inside the try, so an argument of another type throws ClassCastException
		// and yields false. A null argument passes the cast, then fails on other.getPromo() and
		// also yields false.
		try{
			PromocionPrioridad other=(PromocionPrioridad)obj;
			
			// When both sides have an id, the id alone decides, and promo and priority are never
			// compared.
			if(getId()!=null && (other!=null) && other.getId()!=null){
				return getId().equals(other.getId());
			}
			
			if(!equalsNull(getPromo(),other.getPromo()) || !equalsNull(getPrioridad(),other.getPrioridad()))
				return false;
		}
		catch(Exception e){
			return false;
		}
		
		return true;
	}

	public String toString() {
		String toString = new String();
		
		if (this.promo!=null && this.promo.getNombre()!=null){
			toString+=this.promo.getNombre();
		}
		
		if (this.promoAplicacion!=null){
			// A space is added only after text already written, so the label never starts with a
			// separator. Example: name "2x1", no application and prioridad 3 gives "2x1
			// prioridad=3".
			toString+=toString.equals("")?"":" ";
			toString+=this.promoAplicacion.toString();
		}

		if (this.prioridad!=null){
			toString+=toString.equals("")?"":" ";
			toString+="prioridad="+this.prioridad.toString();
		}

		return toString;
	}

	/**
	 * Devuelve "X veces x '[promoción]'" o "1 vez x '[promoción]'"<br>
	 * Se utiliza cuando la promoción es utilizada N veces en un pedido (o factura) 
	 */
	public String detallePromocionConCantidadVecesAplica(int cantidadVecesAplica) {
		// Only counts above 1 take the plural. Example: 3 gives "3 veces x '...'", while 1, 0 and
		// negative counts all take "vez".
		return cantidadVecesAplica + (cantidadVecesAplica > 1 ? " veces" : " vez") + " x '" + this.toString() + "'";
	}

	/**
	 * Builds "promocion=<name>, prioridad=<n>" and leaves out any part whose value is null. The
	 * PromoAplicacion is not included, unlike in toString. The text is then passed to the
	 * inherited formatter.
	 */
	public String valorParaAuditar() {
		String toString = new String();
		
		if (this.promo!=null && this.promo.getNombre()!=null){
			toString += "promocion="+this.promo.getNombre();
		}
		
		if (this.prioridad!=null){
			toString+= toString.equals("")?"":", ";
			toString+="prioridad="+this.prioridad.toString();
		}
		return formatearValorParaAuditar(toString);
	}

	public int getCantidadTotalProductosPromocion() {
		return cantidadTotalProductosPromocion;
	}

	public void setCantidadTotalProductosPromocion(
			int cantidadTotalProductosPromocion) {
		this.cantidadTotalProductosPromocion = cantidadTotalProductosPromocion;
	}

	public int getTipoDescuentoPromocion() {
		return tipoDescuentoPromocion;
	}

	public void setTipoDescuentoPromocion(int tipoDescuentoPromocion) {
		this.tipoDescuentoPromocion = tipoDescuentoPromocion;
	}

	public Short getTipoUso() {
		return tipoUso;
	}

	public void setTipoUso(Short tipoUso) {
		this.tipoUso = tipoUso;
	}

	public void setTipoUsoAsString(String tipoUsoIdStr) {
		if (tipoUsoIdStr == null) {
			return;
		}
		// Non-numeric text makes Short.valueOf throw NumberFormatException. Example: "2" sets
		// REEMPLAZO's id 2, while "9" finds no constant and leaves tipoUso unchanged.
		TipoUsoEnum tipoUsoEnum = TipoUsoEnum.valueOf(Short.valueOf(tipoUsoIdStr));
		if (tipoUsoEnum != null) {
			setTipoUso(tipoUsoEnum.getId());
		}
	}

	/**
	 * Devuelve el id del tipo de uso (ver TipoUsoEnum) como texto, o vacío si no tiene.
	 */	
	public String getTipoUsoAsString() {
		if (getTipoUso() != null) {
			return getTipoUso().toString();
		}
		return "";
	}
	
	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public Boolean getProductoIdentico() {
		return productoIdentico;
	}

	public void setProductoIdentico(Boolean productoIdentico) {
		this.productoIdentico = productoIdentico;
	}

	public String getDescripcionEtiqueta() {
		return descripcionEtiqueta;
	}

	public void setDescripcionEtiqueta(String descripcionEtiqueta) {
		this.descripcionEtiqueta = descripcionEtiqueta;
	}

	public Calendar getVigenciaHasta() {
		return vigenciaHasta;
	}

	public void setVigenciaHasta(Calendar vigenciaHasta) {
		this.vigenciaHasta = vigenciaHasta;
	}

	public Calendar getFechaActualizacion() {
		return fechaActualizacion;
	}
	
	@SuppressWarnings("unused")
	protected void setFechaActualizacion(Calendar fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}

}
