/*
 * Holds the amount of one concept line of a value: its owning ValorBase, the SubTipoValorCpto
 * describing it, and a lock that decides whether the amount can be edited. setMonto keeps five
 * decimals, while getMonto rounds the stored amount to two. When the concept is the principal one,
 * setMonto also passes the amount to the owning value as its main amount, except for the
 * TipoValorBase ids ID_PRORRATEO and ID_CENTRO_DE_COSTO. The prorrateo and CDC accessors are views
 * over the same amount.
 */
package com.brinovik.ftweb.valores.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftweb.Nullable;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;

import java.math.BigDecimal;
import java.util.Arrays;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class ValorConcepto extends Basic implements Nullable {

	private static final long serialVersionUID = 3542135414899056249L;

	public static final int IVA_10_5 = 534;
	public static final int IVA_27 = 535;
	public static final int IVA_21 = 512;
	public static final int BRUTO_GRAVADO = 502;
	public static final int EXENTO = 503;
	public static final int DESCUENTO_ITEM = 520;
	
	private BigDecimal monto = BigDecimal.ZERO;
	private ValorBase valor;
	private SubTipoValorCpto concepto;
	private Boolean lock;
	
	/**
	 * Java serialization skips these three transient fields. After deserialization calculado is
	 * false and the two amounts are null until their getters refresh them from monto.
	 */
	private transient boolean calculado = false; //auxiliar
	
	private transient BigDecimal montoProrrateo = BigDecimal.ZERO;

	private transient BigDecimal montoCDC = BigDecimal.ZERO;
	
	/** 
	 * Constructor sin valor asociado.
	 */
	public ValorConcepto(BigDecimal monto, SubTipoValorCpto concepto) {
		// Delegates with a null valor, so the principal amount cannot reach an owning value until
		// setValor is called.
		this(null, concepto, monto);
	}

	public ValorConcepto(ValorBase valor, SubTipoValorCpto concepto) {
		this(valor, concepto, BigDecimal.ZERO);
	}
	
	public ValorConcepto(ValorBase valor, SubTipoValorCpto concepto, BigDecimal monto) {
		super();
		this.valor = valor;
		this.concepto = concepto;
		// Assigns monto directly, which skips the five-decimal scaling and principal propagation
		// of setMonto; initLock then sets the lock from the concept's script.
		this.monto = monto;
		initLock();
	}

	public ValorConcepto() {
		// Leaves lock null and monto at zero; esEditable sets the lock lazily later.
		super();
	}
	
	public boolean isCalculado() {
		return calculado;
	}

	/**
	 * Returns the flag just set, so callers can use the assignment inside an expression.
	 */
	public boolean setCalculado(boolean calculado) {
		this.calculado = calculado;
		return calculado;
	}

	public ValorBase getValor() {
		return valor;
	}
	
	public void setValor(ValorBase valor) {
		this.valor = valor;
	}

	public SubTipoValorCpto getSubTipoValorCpto() {
		return concepto;
	}

	
	public String getCierreCiegoNombre() {
		// The name is shown only when the concept has visiblePos or is principal; otherwise the
		// result is null. getCierreCiegoMonto applies the same rule to the amount.
		if (!concepto.getVisiblePos() && !concepto.getPrincipal())
			return null;
		return concepto.getNombre();
	}
	
	public BigDecimal getCierreCiegoMonto() {
		if (!concepto.getVisiblePos() && !concepto.getPrincipal())
			return null;
		return getMonto();
	}
	
	public void setSubTipoValorCpto(SubTipoValorCpto concepto) {
		this.concepto = concepto;
	}

	public BigDecimal getMonto() {
		// Rounds half up to two decimals and stores the result back, so the extra decimals kept by
		// setMonto are lost on the first read; 10.12567 becomes 10.13.
		if (monto!=null)
			monto = monto.setScale(2, BigDecimal.ROUND_HALF_UP);
		return monto;
	}

	public void setMonto(BigDecimal monto) {
		// usamos 5 décimas en el valor
		if (monto != null) {
			monto = monto.setScale(5, BigDecimal.ROUND_HALF_UP);
		} else {
			// Null input becomes zero, so this setter never stores null.
			monto = BigDecimal.ZERO;
		}
		// Logs at debug level only when the new amount differs from the stored one.
		if (BigDecimalUtils.different(monto, this.monto)) {
			getLogger().debug(new StringBuilder("Cambió el monto del concepto ").append(this.getSubTipoValorCpto().getDescripcion()).
					append(" de ").append(String.valueOf(this.monto)).append(" a ").append(monto.toString()).toString());
		}
		// Value types whose principal amount is not passed to the owning value.
		Long[] tiposValoresSinMonto = {TipoValorBase.ID_PRORRATEO, TipoValorBase.ID_CENTRO_DE_COSTO};
		Long tipoValorId = null;
		// Each link in the chain is null-checked, and any missing link leaves tipoValorId null.
		// Null is not in the list, so propagation still happens in that case.
		if (this.getSubTipoValorCpto()!=null && this.getSubTipoValorCpto().getSubTipoValor()!=null && this.getSubTipoValorCpto().getSubTipoValor().getTipoValor()!=null) {
			tipoValorId = this.getSubTipoValorCpto().getSubTipoValor().getTipoValor().getId();
		}
		// Only a principal concept updates the owning value's main amount, and it does so before
		// this.monto is replaced.
		if (valor != null && concepto != null && BooleanUtils.isTrue(concepto.getPrincipal()) && !Arrays.asList(tiposValoresSinMonto).contains(tipoValorId)) {
			valor.setMontoPrincipal(monto);
		}
		this.monto = monto;
	}
	
	/**
	 * Uses the same two-decimal rounding as getMonto, but a null amount returns ZERO without
	 * storing it.
	 */
	public BigDecimal getMontoOrCero() {
		if (monto==null)
			return BigDecimal.ZERO;
		else {
			monto = monto.setScale(2, BigDecimal.ROUND_HALF_UP);
			return monto;
		}
	}

	//ordena por orden, y luego por id
	@Override
	public int compareTo(Object o) {
		 // Ties on orden are broken by the SubTipoValorCpto id, so lines with equal orden still
		 // sort in a fixed order; orden and id must both be non-null.
		 int r= this.getSubTipoValorCpto().getOrden().compareTo(((ValorConcepto)o).getSubTipoValorCpto().getOrden());
		 if (r==0)
			 return this.getSubTipoValorCpto().getId().compareTo(((ValorConcepto)o).getSubTipoValorCpto().getId());
		 return r;
	}
	
	/** Genera una clon del objeto actual, con el monto y el concepto pero sin el id ni el valor
	 * 
	 * @return Un nuevo objeto ValorConcepto con el mismo monto y concepto pero sin el id
	 */
	public ValorConcepto clonar(){ 
		
		// Copies the amount already rounded to two decimals. The copy has no id, so its
		// constructor sets the lock again from the concept's script.
		ValorConcepto vc = new ValorConcepto(this.getMonto(), this.getSubTipoValorCpto());
				
		return vc;
	}

	public Boolean getLock() {
		return lock;
	}

	public void initLock() {
		// Runs only for unsaved lines that have a concept. A blank or missing script sets lock
		// true, which esEditable reads as not editable; a non-blank script sets it false.
		if (this.getId() == null && this.concepto != null) {
			setLock(StringUtils.isBlank(this.concepto.getScriptCalculo()));
		}
	}

	public void setLock(Boolean lockConcepto) {
		this.lock = lockConcepto;
	}
	
	public boolean esEditable() {
		Boolean lock = this.getLock();
		// A null lock is set first. If initLock leaves it null (saved line or no concept), isTrue
		// treats null as false and the line counts as editable.
		if (lock == null) {
			this.initLock();
		}
		return !BooleanUtils.isTrue(this.getLock());
	}
	
	public Boolean getPuedeEditar(){
		// Requires both the concept's editable flag and the owning value's puedeEditarCpto check
		// to be true.
		if (this.getSubTipoValorCpto().getEditable() && this.getValor().puedeEditarCpto(this)) {
			return true;
		}
		return false;
	}
	
	public Boolean getPuedeEditarCptoRendicion(){
		Long idSVC = this.getSubTipoValorCpto().getId();
		// True only for the three ConceptoBase ids listed, compared against the concept id.
		if (ConceptoBase.ID_SV_TOTAL_RECIBIDO_EFECTIVO.equals(idSVC) || ConceptoBase.ID_SV_TOTAL_RECIBIDO_CHEQUES.equals(idSVC) || ConceptoBase.ID_SV_AJUSTE_TESORERO.equals(idSVC)){
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(getSubTipoValorCpto().toString())).append(" ").append(this.getMontoOrCero().toString()).toString();
	}

	@Override
	public int hashCode() {
		// Hashes only on valor, which agrees with equals because equal objects share an equal
		// valor; all lines of one value fall into one bucket.
		return this.getValor() == null ? 0 : this.getValor().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		
		if(!(obj instanceof ValorConcepto)) return false;
		
		ValorConcepto other = (ValorConcepto)obj;
		// Concepts match by id rather than by instance. valor is compared with its own equals, and
		// two null valores count as equal.
		if(this.getSubTipoValorCpto()==null){
			if(other.getSubTipoValorCpto()!=null) return false;
		}else{
			if(other==null || other.getSubTipoValorCpto()==null) return false;
			if(!this.getSubTipoValorCpto().getId().equals(other.getSubTipoValorCpto().getId())) return false;
		}
		if(this.getValor()==null){
			if(other.getValor()!=null) return false;
		}else{
			if(!this.getValor().equals(other.getValor())) return false;
		}
		return true;
	}
	
	@Override
	public String valorParaAuditar() {
		return formatearValorParaAuditar(this.toString());
	}

	public BigDecimal getMontoProrrateo() {
		// Refreshes the transient copy from the rounded monto on every read, so the field only
		// mirrors monto; getMontoCDC does the same.
		this.montoProrrateo = this.getMonto();
		return montoProrrateo;
	}

	public void setMontoProrrateo(BigDecimal montoProrrateo) {
		// Stores the raw input, then runs it through setMonto, which rescales it and may pass it
		// to the owning value; setMontoCDC works the same way.
		this.montoProrrateo = montoProrrateo;
		this.setMonto(montoProrrateo);
	}

	public BigDecimal getMontoCDC() {
		this.montoCDC = this.getMonto();
		return montoCDC;
	}

	public void setMontoCDC(BigDecimal montoCDC) {
		this.montoCDC = montoCDC;
		this.setMonto(montoCDC);
	}
	
	public static ValorConcepto newNull() {
		// Returns the shared NullValorConcepto instance.
		return NullValorConcepto.newNull();
	}

	public String getNombreConcepto() {
		return this.concepto.getNombre();
	}

}
