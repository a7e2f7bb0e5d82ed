/*
 * Copies an account model's name, codes, type, imputable flag, index type and account type into a
 * flat object read through public getters, and wraps the affected node in a NodoJS. Values change
 * only through the protected setters, so outside code can read the copied values but not alter
 * them.
 */
package com.brinovik.ftpos.json;

import com.brinovik.ftweb.contabilidad.modelo.CuentaBase;
import com.brinovik.ftweb.contabilidad.modelo.TipoIndice;

public class CuentaBaseJS extends BasicJS {

	    private String nombre;
		private String codigo;
		private String codigoRapido;
		
		/*----- TIPO -----*/
			private String tipo;
		
		private Boolean imputable;
		
		private TipoIndice tipoIndice;
		
		/*----- NODO AFECTADO -----*/
		private NodoJS nodoAfectado;
		
		private Short tipoCuenta;
		
		/* CONSTRUCTORES */
		
		protected CuentaBaseJS() {}
		
		public CuentaBaseJS(CuentaBase modelo) {
			super(modelo);
			// A null model leaves every field null once the parent constructor has run, instead of
			// failing on the first getter call.
			if(modelo == null) return;
			
			this.nombre = modelo.getNombre();
			this.codigo = modelo.getCodigo();
			this.codigoRapido = modelo.getCodigoRapido(); 
			this.tipo = modelo.getTipo();
			this.imputable = modelo.getImputable();
			this.tipoIndice = modelo.getTipoIndice();
			this.tipoCuenta = modelo.getTipoCuenta();
			
			// The node wrapper is built only when the model has a node; otherwise nodoAfectado
			// stays null rather than wrapping a null.
			if(modelo.getNodoAfectado() != null)  
				this.nodoAfectado = new NodoJS(modelo.getNodoAfectado());
		}
		
		/* GETTERS */
		
		public String getNombre() {
			return nombre;
		}

		public String getCodigo() {
			return codigo;
		}

		public String getCodigoRapido() {
			return codigoRapido;
		}

		public String getTipo() {
			return tipo;
		}

		public Boolean getImputable() {
			return imputable;
		}

		public TipoIndice getTipoIndice() {
			return tipoIndice;
		}

		public NodoJS getNodoAfectado() {
			return nodoAfectado;
		}

		public Short getTipoCuenta() {
			return tipoCuenta;
		}

		/* SETTERS */
		
		protected void setNombre(String nombre) {
			this.nombre = nombre;
		}

		protected void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		protected void setCodigoRapido(String codigoRapido) {
			this.codigoRapido = codigoRapido;
		}

		protected void setTipo(String tipo) {
			this.tipo = tipo;
		}

		protected void setImputable(Boolean imputable) {
			this.imputable = imputable;
		}

		protected void setTipoIndice(TipoIndice tipoIndice) {
			this.tipoIndice = tipoIndice;
		}

		protected void setNodoAfectado(NodoJS nodoAfectado) {
			this.nodoAfectado = nodoAfectado;
		}

		protected void setTipoCuenta(Short tipoCuenta) {
			this.tipoCuenta = tipoCuenta;
		}
	    
}
