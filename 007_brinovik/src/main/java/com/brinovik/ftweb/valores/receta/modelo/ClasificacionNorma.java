/*
 * Pairs one classification with one norm and carries recipe figures for that pair: quantity per
 * recipe, maximum per line, number of lines, doses per recipe and per line, and an order that
 * Ordenador sorts on. Three working counters track what is still available; callers seed each one
 * with its setter before using the matching subtract method. Equality and hashing combine the
 * superclass's rules with the classification and norm. The audit value is whatever lies between
 * the braces of toString.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.math.BigDecimal;

public class ClasificacionNorma extends Basic implements IOrdenable
{
	private static final long serialVersionUID = -8780603570374908979L;

	public ClasificacionNorma()
	{
		super();
	}
	
	private Clasificacion clasificacion;
	public Clasificacion getClasificacion()
	{
		return clasificacion;
	}
	public void setClasificacion(Clasificacion clasificacion)
	{
		this.clasificacion = clasificacion;
	}

	private Norma norma;
	public Norma getNorma()
	{
		return norma;
	}
	public void setNorma(Norma norma)
	{
		this.norma = norma;
	}
	
	private BigDecimal cantidadReceta;
	public BigDecimal getCantidadReceta()
	{
		return cantidadReceta;
	}
	public void setCantidadReceta(BigDecimal cantidadReceta)
	{
		this.cantidadReceta = cantidadReceta;
	}

	private BigDecimal maximaRenglon;
	public BigDecimal getMaximaRenglon()
	{
		return maximaRenglon;
	}
	public void setMaximaRenglon(BigDecimal maximaRenglon)
	{
		this.maximaRenglon = maximaRenglon;
	}

	private Short cantidadRenglones;
	public Short getCantidadRenglones()
	{
		return cantidadRenglones;
	}
	public void setCantidadRenglones(Short cantidadRenglones)
	{
		this.cantidadRenglones = cantidadRenglones;
	}
	
	private Short dosisReceta;
	public Short getDosisReceta()
	{
		return dosisReceta;
	}
	public void setDosisReceta(Short dosisReceta)
	{
		this.dosisReceta = dosisReceta;
	}

	private Short dosisRenglon;
	public Short getDosisRenglon()
	{
		return dosisRenglon;
	}
	public void setDosisRenglon(Short dosisRenglon)
	{
		this.dosisRenglon = dosisRenglon;
	}

	private Short orden;
	public Short getOrden()
	{
		return orden;
	}
	public void setOrden(Short orden)
	{
		this.orden = orden;
	}
	
	private Estado estado;
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	
	/**
	 * Java-transient, like the two counters below, so these values are left out of serialized
	 * copies of the object.
	 */
	private transient BigDecimal cantidadRecetaDisponible;
	public BigDecimal getCantidadRecetaDisponible() {
		return cantidadRecetaDisponible;
	}
	public void setCantidadRecetaDisponible(BigDecimal cantidadRecetaDisponible) {
		this.cantidadRecetaDisponible = cantidadRecetaDisponible;
	}
	/**
	 * cantidadRecetaDisponible must be set first, because subtracting on null throws
	 * NullPointerException. For example, 10.5 minus 3 leaves 7.5, and nothing stops the value from
	 * going negative.
	 */
	public void restarCantidadRecetaDisponible(BigDecimal cantidad) {
		this.cantidadRecetaDisponible = this.cantidadRecetaDisponible.subtract(cantidad);
	}

	private transient short renglonesDisponibles;
	public short getRenglonesDisponibles() {
		return renglonesDisponibles;
	}
	public void setRenglonesDisponibles(short renglonesDisponibles) {
		this.renglonesDisponibles = renglonesDisponibles;
	}
	/**
	 * Compound subtraction on a short narrows silently, so 4 minus 1 leaves 3, and results below
	 * -32768 wrap around instead of failing.
	 */
	public void restarRenglonesDisponibles(short renglones) {
		this.renglonesDisponibles -= renglones;
	}
	
	private transient short dosisRecetaDisponibles;
	public short getDosisRecetaDisponibles() {
		return dosisRecetaDisponibles;
	}
	public void setDosisRecetaDisponibles(short dosisRecetaDisponibles) {
		this.dosisRecetaDisponibles = dosisRecetaDisponibles;
	}
	/**
	 * Behaves like restarRenglonesDisponibles: the counter may go negative and wraps past the
	 * short range without error.
	 */
	public void restarDosisRecetaDisponibles(short dosis) {
		this.dosisRecetaDisponibles -= dosis;
	}

	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}
	
	/**
	 * Starts from the superclass hash and mixes in classification and norm, each null counting as
	 * 0, so it agrees with equals.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((clasificacion == null) ? 0 : clasificacion.hashCode());
		result = prime * result + ((norma == null) ? 0 : norma.hashCode());
		return result;
	}
	
	/**
	 * The superclass check runs first, so instances with equal classification and norm still
	 * differ when the superclass says so; nulls on both sides count as equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		//Llamar al padre
		if (!super.equals(obj))
			return false;
        if (!(obj instanceof ClasificacionNorma))
            return false;
        ClasificacionNorma other = (ClasificacionNorma) obj;
        if (clasificacion == null)
        {
            if (other.clasificacion != null)
                return false;
        } else if (!clasificacion.equals(other.clasificacion))
            return false;
        if (norma == null)
        {
            if (other.norma != null)
                return false;
        } else if (!norma.equals(other.norma))
            return false;
        return true;
	}
	
	/**
	 * Calls toString on clasificacion, cantidadReceta and maximaRenglon, so those three must be
	 * non-null, while the Short fields print "null" when unset. For example, "ClasificacionNorma {
	 * Clasificacion:A; CantidadReceta:2; ... Orden:1 }".
	 */
	@Override
	public String toString()
	{
		return new StringBuilder("ClasificacionNorma { ")
			.append("Clasificacion:").append(clasificacion.toString())
			.append("; CantidadReceta:").append(cantidadReceta.toString())
			.append("; MaximaRenglon:").append(maximaRenglon.toString())
			.append("; Renglones:").append(cantidadRenglones)
			.append("; DosisReceta:").append(dosisReceta)
			.append("; DosisRenglon:").append(dosisRenglon)
			.append("; Orden:").append(orden)
			.append(" }").toString();
	}
	
	/**
	 * Cuts from after the first "{" to before the last "}", so the example above audits "
	 * Clasificacion:A; ... Orden:1 " with its surrounding spaces; braces inside the
	 * classification's own text survive.
	 */
	@Override
	public String valorParaAuditar()
	{
		//Se audita el contenido entre llaves del toString
		String toString = this.toString(); 
		return formatearValorParaAuditar(toString.substring(toString.indexOf("{") + 1, toString.lastIndexOf("}")));
		
	}
		 
}
