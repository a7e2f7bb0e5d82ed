/*
 * Turns a NodoPorEntidad, the settings an entity has on one node, into a grid row of text cells:
 * node code and description, enabled state, current-account purchase mode, quick code, protection
 * and remarks. The constructor first resolves the node, trying the session node and then the
 * stored node. It then copies the settings, or applies defaults when no node is found. Every step
 * catches exceptions and only prints their message, so a row is always built even if some fields
 * stay unset. Typed values such as cuentaCorriente and entProtegida are kept next to their text,
 * and their setters refresh that text. When a NodoPorEntidad is held, setNodo takes the node and
 * ids from it rather than from its argument.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.brinovik.ftpos.commons.config.grid.DefaultFTPosConfiguredGridRow;
import com.brinovik.ftpos.grid.TrueEditable;
import com.brinovik.ftpos.grid.annotation.GridColumn;
import com.brinovik.ftpos.grid.annotation.GridColumnOrder;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

@GridColumnOrder(order = { 
		ItemNodoPorEntidadGridRow.COL_NODO_CODIGO, 
		ItemNodoPorEntidadGridRow.COL_NODO_DESCRIPCION, 
		ItemNodoPorEntidadGridRow.COL_HABILITADO, 
		ItemNodoPorEntidadGridRow.COL_CUENTA_CORRIENTE,
		ItemNodoPorEntidadGridRow.COL_CODIGO_RAPIDO, 
		ItemNodoPorEntidadGridRow.COL_PROTEGIDO,
		ItemNodoPorEntidadGridRow.COL_OBSERVACION 
		})
public class ItemNodoPorEntidadGridRow implements DefaultFTPosConfiguredGridRow {
	 
	// Each value is the property name of a text getter below, and GridColumnOrder places the
	// columns in this listed order.
	public static final String COL_NODO_CODIGO = "nodoEntidadNodoCodigo";
	public static final String COL_NODO_DESCRIPCION = "nodoEntidadNodoDesc";
	public static final String COL_HABILITADO = "nodoEntidadHabilitadoDesc";
	public static final String COL_CUENTA_CORRIENTE = "nodoEntidadCuentaCorrienteDesc";
	public static final String COL_CODIGO_RAPIDO = "nodoEntidadCodigoRapidoDesc";
	public static final String COL_PROTEGIDO = "nodoEntidadProtegidoDesc";
	public static final String COL_OBSERVACION = "nodoEntidadObservacionDesc";
	
	private NodoPorEntidad nodoPorEntidad;
	private String nodoEntidadNodoCodigo;
	private String nodoEntidadNodoDesc;
	private String nodoEntidadHabilitadoDesc;
	private String nodoEntidadCuentaCorrienteDesc; 
	private String nodoEntidadCodigoRapidoDesc;
	private String nodoEntidadProtegidoDesc;
	private String nodoEntidadObservacionDesc; 
	private Long idNodoPorEntidad;
	private Long id;
	private Long idEntidad;
	private Nodo nodo;
	// These defaults are the same ones the constructor applies when no node is found: enabled,
	// NUNCA for current-account purchase, and NO for protection.
	private Boolean habilitado = true;
	private NodoPorEntidad.CompraCuentaCorriente cuentaCorriente = NodoPorEntidad.CompraCuentaCorriente.NUNCA;
	private String codigoRapido;
	private NodoPorEntidad.EntProtegida entProtegida = NodoPorEntidad.EntProtegida.NO;
	private String observacion;
	
	/**
	 * Constructor por defecto.
	 */
	public ItemNodoPorEntidadGridRow(){
		
	}
		
		public ItemNodoPorEntidadGridRow( NodoPorEntidad nodoPorEntidad){
			this.nodoPorEntidad = nodoPorEntidad;// si voy a crear un nodoPorEntidad anclado al nodo a partir del cual estoy creando el nuevo nodoEntidad
												// cargo este valor para usarlo en vez del nodo de sesion
			try{
				// Because nodoPorEntidad is already stored, setNodo reads the node, code,
				// description and ids from nodoPorEntidad.getNodo() whatever node is passed in; a
				// failure here is only printed.
				this.setNodo(nodoPorEntidad.getNodoSesion());
			}catch(Exception ex){
				//FIXME :Ver si se puede evitar esta excepcion 
				//Las excepciones causadas por este metodo se pueden ignorar
				System.out.println(ex.getMessage());
			}
			if(nodo == null){// si es null entonces el proveniente de sesion al restorear no se pudo recuperar en este mistmo objeto, usar el del getNodo()
				try{
					this.setNodo(nodoPorEntidad.getNodo());
				}catch(Exception ex){
					System.out.println(ex.getMessage());
				}
			}
		
			// nodo is still null only when both lookups threw, which includes a null
			// NodoPorEntidad passed to the constructor; the row then gets defaults and no ids.
			if(nodo == null){
				habilitado = true;
				cuentaCorriente = NodoPorEntidad.CompraCuentaCorriente.NUNCA; 
				// setCuentaCorriente and setProtegido also write the matching text fields, which
				// the block after this if/else writes again.
				this.setCuentaCorriente(cuentaCorriente);
				codigoRapido = "";
				entProtegida = NodoPorEntidad.EntProtegida.NO;
				this.setProtegido(entProtegida);
				observacion = "";
			}else{
				try{
					// A failure partway leaves the later fields as they were; for example, if
					// setProtegido throws, codigoRapido is already copied but observacion, id and
					// idEntidad are not.
					habilitado = nodoPorEntidad.getHabilitado(); 
					cuentaCorriente = nodoPorEntidad.getCompraCuentaCorriente();
					this.setCuentaCorriente(cuentaCorriente);
					codigoRapido = nodoPorEntidad.getCodigoRapido();
					entProtegida = nodoPorEntidad.getEntProtegida();
					this.setProtegido(entProtegida);
					observacion = nodoPorEntidad.getObservacion();
					id = nodoPorEntidad.getId();
					idEntidad = nodoPorEntidad.getIdEntidad();
				}catch(Exception ex){
					System.out.println(ex.getMessage());
				}
			}

			try{
				// Builds the shown text from the typed values: habilitado becomes the SI or NO
				// detail of EntHabilitada, the purchase mode becomes its enum name such as
				// "NUNCA", and protection becomes its EntProtegida detail; the quick code and
				// remarks are copied as they are.
				this.nodoEntidadHabilitadoDesc = this.getNodoEntidadHabilitadoDesc(habilitado);
				this.nodoEntidadCuentaCorrienteDesc = this.getNodoEntidadCuentaCorrienteDesc(cuentaCorriente);
				this.nodoEntidadCodigoRapidoDesc = codigoRapido;
				this.nodoEntidadProtegidoDesc = this.getNodoEntidadProtegidoDesc(entProtegida);
				this.nodoEntidadObservacionDesc = observacion;
			}catch(Exception ex){
				System.out.println(ex.getMessage());
			}
			
		}
		
		
		public NodoPorEntidad getNodoPorEntidad() {
			return nodoPorEntidad;
		}

		public void setNodoPorEntidad(NodoPorEntidad nodoPorEntidad) {
			this.nodoPorEntidad = nodoPorEntidad;
		}

		// With a NodoPorEntidad present, the argument is replaced by that entity's node and the
		// ids are copied as well; without one, the argument must be non-null because its code and
		// description are read.
		public void setNodo(Nodo nodo) {
			if(this.nodoPorEntidad != null){
				nodo = nodoPorEntidad.getNodo(); 
				this.nodoEntidadNodoCodigo = nodoPorEntidad.getNodo().getCodigo();
				this.nodoEntidadNodoDesc = nodoPorEntidad.getNodo().getDescripcion();
				this.idNodoPorEntidad = nodoPorEntidad.getId();
				this.id = nodoPorEntidad.getId();
				this.idEntidad = nodoPorEntidad.getIdEntidad();
			}else{
				this.nodoEntidadNodoCodigo = nodo.getCodigo();
				this.nodoEntidadNodoDesc = nodo.getDescripcion();
			}
			this.nodo = nodo;
					
		}

		public Nodo getNodo() {
			return nodo;
		}
		
		@GridColumn(label = "Código", width = 120, editableChecker = TrueEditable.class)
		public String getNodoEntidadNodoCodigo() {
			return nodoEntidadNodoCodigo;
		}

		public void setNodoEntidadNodoCodigo(String nodoEntidadNodoCod) {
			this.nodoEntidadNodoCodigo = nodoEntidadNodoCod;
		}
		
		@GridColumn(label = "Nodos Editables", width = 180, editableChecker = TrueEditable.class)
		public String getNodoEntidadNodoDesc() {
			return nodoEntidadNodoDesc;
		}

		public void setNodoEntidadNodoDesc(String nodoEntidadNodo) {
			this.nodoEntidadNodoDesc = nodoEntidadNodo;
		}
		
		@GridColumn(label = "Habilitado",toolTipText = "HABILITADO | DESHABILITADO", width = 120, editableChecker = TrueEditable.class)
		public String getNodoEntidadHabilitadoDesc() {
			return nodoEntidadHabilitadoDesc;
		}
				
		public void setNodoEntidadHabilitadoDesc(String nodoEntidadHabilitado) {
			this.nodoEntidadHabilitadoDesc = nodoEntidadHabilitado;
		}
		
		// Only computes the text for a flag and returns it; unlike the other description
		// overloads, it does not store the result in a field.
		public String getNodoEntidadHabilitadoDesc(boolean habilitado) {
			return habilitado? NodoPorEntidad.EntHabilitada.SI.getDetalle() : NodoPorEntidad.EntHabilitada.NO.getDetalle();
		}
		
		
		@GridColumn(label = "Compra con Cuenta Corriente",toolTipText = "NUNCA | SIEMPRE | PREGUNTA" ,  width = 160, editableChecker = TrueEditable.class)
		public String getNodoEntidadCuentaCorrienteDesc() {
			return nodoEntidadCuentaCorrienteDesc;
		}
		
		// Also stores the result in nodoEntidadCuentaCorrienteDesc; a null mode throws
		// NullPointerException.
		public String getNodoEntidadCuentaCorrienteDesc(NodoPorEntidad.CompraCuentaCorriente compraCtaCte) {
			nodoEntidadCuentaCorrienteDesc = compraCtaCte.name();
			return nodoEntidadCuentaCorrienteDesc;
		}
		
		public void setNodoEntidadCuentaCorrienteDesc(String nodoEntidadCuentaCorriente) {
			this.nodoEntidadCuentaCorrienteDesc = nodoEntidadCuentaCorriente;
		}
		
		@GridColumn(label = "Código Rápido", width = 150, editableChecker = TrueEditable.class)
		public String getNodoEntidadCodigoRapidoDesc() {
			return nodoEntidadCodigoRapidoDesc;
		}


		public void setNodoEntidadCodigoRapidoDesc(String nodoEntidadCodigoRapido) {
			this.nodoEntidadCodigoRapidoDesc = nodoEntidadCodigoRapido;
		}
		
		@GridColumn(label = "Protección",toolTipText = "NINGUNA | PEDIR AUTORIZACIÓN",  width = 155, editableChecker = TrueEditable.class)
		public String getNodoEntidadProtegidoDesc() {
			return nodoEntidadProtegidoDesc;
		}

		public String getNodoEntidadProtegidoDesc(NodoPorEntidad.EntProtegida entProtegida) {
			nodoEntidadProtegidoDesc = entProtegida.getDetalle();
			return nodoEntidadProtegidoDesc;
		}
		
		// Only the value 1 changes the text, to the SI detail; any other value returns the current
		// text unchanged, and a null value throws when it is unboxed.
		public String getNodoEntidadProtegidoDesc(Short protegido) {
			if(protegido == 1){
				nodoEntidadProtegidoDesc = NodoPorEntidad.EntProtegida.SI.getDetalle();
			}
			return nodoEntidadProtegidoDesc;
		} 
		
		public void setNodoEntidadProtegidoDesc(String nodoEntidadProtegido) {
			this.nodoEntidadProtegidoDesc = nodoEntidadProtegido;
		}
		
		@GridColumn(label = "Observaciones", wrapText=true, width = 370,  editableChecker = TrueEditable.class)
		public String getNodoEntidadObservacionDesc() {
			return nodoEntidadObservacionDesc;
		}
		 
		public void setNodoEntidadObservacionDesc(String nodoEntidadObservacion) {
			this.nodoEntidadObservacionDesc = nodoEntidadObservacion;
		}

		public NodoPorEntidad.CompraCuentaCorriente getCuentaCorriente() {
			return cuentaCorriente;
		}


		// Keeps the text column equal to the enum name; a null mode throws NullPointerException
		// after the field has already been assigned.
		public void setCuentaCorriente(
				NodoPorEntidad.CompraCuentaCorriente cuentaCorriente) {
			this.cuentaCorriente = cuentaCorriente;
			this.setNodoEntidadCuentaCorrienteDesc(cuentaCorriente.name());
		}


		// Stores the enum detail as the shown text; being private, it is reached only from the
		// constructor.
		private void setProtegido(NodoPorEntidad.EntProtegida entProtegida) {
			this.entProtegida = entProtegida;
			this.setNodoEntidadProtegidoDesc(entProtegida.getDetalle());
		}


		public boolean getHabilitado() {
			return this.habilitado;
		}


		// Changes only the flag; nodoEntidadHabilitadoDesc is not refreshed, so the shown text
		// keeps its old value.
		public void setHabilitado(boolean habilitado) {
			this.habilitado = habilitado;
		}


		public String getCodigoRapido() {
			return codigoRapido;
		}


		// Changes only the typed value; nodoEntidadCodigoRapidoDesc, which the grid shows, keeps
		// its old text.
		public void setCodigoRapido(String codigoRapido) {
			this.codigoRapido = codigoRapido;
		}


		public String getObservacion() {
			return observacion;
		}


		// Changes only the typed value; nodoEntidadObservacionDesc, which the grid shows, keeps
		// its old text.
		public void setObservacion(String observacion) {
			this.observacion = observacion;
		}


		// Set only by setNodo when a NodoPorEntidad is held; no setter writes it.
		public Long getIdNodoPorEntidad() {
			return idNodoPorEntidad;
		}

		public Long getId() {
			return id;
		}

		// id and idEntidad are also written by setNodo and the constructor, which copy them from
		// the NodoPorEntidad.
		public void setId(Long id) {
			this.id = id;
		}
		
		public Long getIdEntidad() {
			return idEntidad;
		}

		public void setIdEntidad(Long id) {
			this.idEntidad = id;
		}
		
}
