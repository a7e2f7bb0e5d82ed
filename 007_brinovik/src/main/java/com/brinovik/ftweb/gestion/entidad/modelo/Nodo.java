package com.brinovik.ftweb.gestion.entidad.modelo;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.modelo.TipoNodo;

import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

public class Nodo extends NodoBase {

	private static final long serialVersionUID = -326628855288018430L;

	public static final Long TIPO_ENTIDAD = new Long(26l);

	private String codigoActual;
	
	private String codigoPadre;

	private transient String clave;

    private transient NodoPorImagen nodoPorImagen;
	
	public String getTipoPrecioUI() {
		if( this.getTipoPrecio() != null ) {
			return this.getTipoPrecio().toString();
		} else {
			return null;
		}
	}

	public void setTipoPrecioUI(String tipoPrecio) {
		// Short.valueOf throws NumberFormatException on null, empty or non-numeric text.
		this.setTipoPrecio( Short.valueOf( tipoPrecio ) );
	}

	public String getModoEdicionConveniosUI(){
		if( this.getModoEdicionConvenios() != null ){
			return this.getModoEdicionConvenios().toString();
		} else {
			// Returns an empty string, not null, when unset. The setter maps empty back to null.
			return "";
		}
	}

	public void setModoEdicionConveniosUI(String modo){
		if( modo == null || modo.isEmpty() ){
			this.setModoEdicionConvenios( null );
		} else {
			this.setModoEdicionConvenios( Short.valueOf( modo ) );
		}
	}

	public String getNivelNodoUI() {
		if (this.getNivel() != null) {
			return this.getNivel().toString();
		} else {
			return null;
		}
	}
	
	public void setNivelNodoUI(String nivelNodo) {
		this.setNivel( Short.valueOf( nivelNodo ) );
	}

	@Override
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}

    @Override
    public String getPropertyName(Object object) {
        if( object instanceof NodoPorEntidad ){
        	return "nodo";
        }
        return super.getPropertyName(object);
    }

	public boolean esSoporte(){
		// getTipoNodo() must be non-null here, unlike in getIdTipoNodo.
		if( TipoNodo.SOPORTE.equals( getTipoNodo().getId() ) ){
			return true;
		}
		return false;
	}

	public String getIdTipoNodo(){
		if (getTipoNodo() == null){
			return null;
		}
		return this.getTipoNodo().getId().toString();
	}

	public void setIdTipoNodo( String idTipoNodo ){
		// The new TipoNodo carries only the id. new Long throws on non-numeric text.
		TipoNodo tipoNodo = new TipoNodo();
		tipoNodo.setId( new Long( idTipoNodo ) );
		this.setTipoNodo( tipoNodo );
	}
	
	public String getCodigoPadre( String codigoJerarquico ) {
		// Caches on the first call, so later calls ignore the argument. For example, "001" gives
		// "001.".
		if( codigoPadre == null ) {
			codigoPadre = codigoJerarquico.concat( "." );
		}
		return codigoPadre;
	}
	
	
	public String getCodigoPadre() {
		// Drops the last three characters and keeps the dot, so 001.005 gives "001.". A
		// single-level 001 gives "".
		if( codigoPadre == null && getCodigoJerarquico() != null && !getCodigoJerarquico().isEmpty() ) {
			codigoPadre = getCodigoJerarquico().substring(0, getCodigoJerarquico().length() - 3);
		}
		return codigoPadre;
	}
	
	public String getCodigoActual(String codigoJerarquico) {
		if( getCodigoJerarquico() != null && !"".equals( getCodigoJerarquico() ) ){
			// This may cache codigoPadre as a side effect. The last three characters are taken
			// unless the parent is this node's own code plus a dot.
			if( getCodigoJerarquico().length() + 1 != getCodigoPadre( codigoJerarquico).length() ){
				codigoActual = codigoJerarquico.substring( codigoJerarquico.length() - 3);
			}
		}
		return codigoActual;
	}
	
	public String getCodigoActual() {
		// Gives the last three characters, so 001.005 gives 005. The value is cached once set.
		if( codigoActual == null && getCodigoJerarquico() != null && !getCodigoJerarquico().isEmpty() ) {
			codigoActual = getCodigoJerarquico().substring( getCodigoJerarquico().length() - 3);
		}
		return codigoActual;
	}

	public void setCodigoActual(String codigoActual) {
		// codigoPadre must be set first, including its trailing dot, so "001." plus "005" gives
		// "001.005".
		this.setCodigoJerarquico(new StringBuilder(String.valueOf(codigoPadre)).append(codigoActual).toString());
		this.codigoActual = codigoActual;
	}
	
	public void setCodigoPadre(String codigoPadre) {
		this.codigoPadre = codigoPadre;
	}

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	/**
	 *  metodo para saber si el codigo jerarquico del nodo esta en el formato correcto
	 * @throws ValidationException si el codigo no esta formado por grupos de tres digitos
	 */
	@Override
	public boolean validate() throws ValidationException {
		// Each level is exactly three digits separated by dots. matches() requires the whole
		// string to fit. A null code throws here.
		if(!getCodigoJerarquico().matches("^[0-9]{3}(\\.[0-9]{3})*")){
			throw new ValidationException("",new Exception(MessagesManager.tra("@@com.brinovik.ftweb.gestion.entidad.modelo.validarGrupoTresDigitos")));
		}
		return super.validate();
	}

	/**
	 * Nodes compare by codigoJerarquico alone, and hashCode uses the same field to stay consistent
	 * with equals.
	 */
	public boolean equals(final Object o) {
		if (!(o instanceof Nodo)) return false;
		final Nodo e = (Nodo) o;
		return equalsNull(this.getCodigoJerarquico(), e.getCodigoJerarquico());
	} 
	
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getCodigoJerarquico() == null) ? 0 : getCodigoJerarquico().hashCode());
		return result;
	}
	
	/***
	 * Verifica que el nodo en cuestion sea el padre del nodo pasado
	 * como parametro.
	 * 
	 * Por ejemplo: 
	 * 		este nodo es 001
	 * 		nodoHijo es 001.005
	 * 		devuelve TRUE porque el nodo hijo empieza con el codigo de este y son distintos.
	 * 		Caso contrario devuelve FALSE.
	 * 
	 * 		Otro ejemplo:
	 * 			este nodo es 001
	 * 			nodoHijo es 002.001
	 * 			devuelve FALSE porque las ramas son distintas.
	 * 
	 * 			OTRO ejemplo mas:
	 * 			este nodo es 001
	 * 			nodoHijo es 001
	 * 			devuelve FALSE porque los dos MISMOS NODOS son iguales.
	 * 
	 */
	public boolean esPadreDe( final Nodo nodoHijo ){
		// The prefix test relies on the three-digit format, and any deeper descendant counts, so
		// 001 is a parent of 001.005.003.
		if ( nodoHijo.getCodigoJerarquico().startsWith( getCodigoJerarquico() ) &&
				!this.getCodigoJerarquico().equals( nodoHijo.getCodigoJerarquico() ) ){
			return true;
		}
		return false;
	}

	public boolean esPadreOIgualA( final Nodo nodoHijo ){
		// Uses the same prefix test as esPadreDe, but is also true for the node itself.
		return nodoHijo.getCodigoJerarquico().startsWith( getCodigoJerarquico() );
	}
	
	/***
	 * Determina que el nodo en cuestion sea hijo del nodo pasado
	 * como parametro.
	 * 
	 * Por ejemplo: 
	 * 		este nodo es 001.005
	 * 		nodoPadre es 001
	 * 		devuelve TRUE porque el este nodo empieza con el codigo del nodo padre y son distintos.
	 * 		Caso contrario devuelve FALSE.
	 * 
	 * 		Otro ejemplo:
	 * 			este nodo es 002.001
	 * 			nodoPadre es 001
	 * 			devuelve FALSE porque las ramas son distintas.
	 * 
	 * 			OTRO ejemplo mas:
	 * 			este nodo es 001
	 * 			nodoPadre es 001
	 * 			devuelve FALSE porque los dos MISMOS NODOS son iguales.
	 * 
	 */
	public boolean esHijoDe( final Nodo nodoPadre ){
		if ( this.getCodigoJerarquico().startsWith( nodoPadre.getCodigoJerarquico() ) &&
				!this.getCodigoJerarquico().equals( nodoPadre.getCodigoJerarquico() ) ){
			return true;
		}
		return false;
	}
	
	/***
	 * Verifica si el nodo en cuestion como el nodo pasado se ubican
	 * en la misma rama del arbol de nodos.
	 * 
	 * Por ejemplo: 
	 * 		este nodo es 05
	 * 		nodoHijo es 05
	 * 		devuelve TRUE porque estan en la misma rama.
	 * 		Caso contrario devuelve FALSE.
	 * 
	 * 		Otro ejemplo:
	 * 			nodo1 es 006.002
	 * 			nodo2 es 006.002.003
	 * 			devuelve TRUE porque estan en la misma rama, el nodo1 es padre del nodo2
	 * 
	 * 			OTRO ejemplo mas:
	 * 			nodo1 es 004
	 * 			nodo2 es 006
	 * 			devuelve FALSE porque las ramas son distintas.
	 * 
	 */
	public boolean esDeLaMismaRamaDe(final Nodo nodo){
		// si nodo es padre o hijo de este nodo
		// o los dos codigos jerarquicos son iguales
		// estan en la misma rama
		if (esHijoDe(nodo) || esPadreDe(nodo) || this.getCodigoJerarquico().equals(nodo.getCodigoJerarquico())){
			return true;
		}
		
		return false;
	}

	public PerfilPAFECF getPerfilPAFECF() {
		PerfilPAFECF perfil = null; 
		if (this.getCodigoJerarquico() != null && !this.getCodigoJerarquico().isEmpty()){
			// Looked up only for a non-empty code. Otherwise the result is null.
			perfil = PerfilPAFECF.obterPorCodigoHierarquico(this.getCodigoJerarquico());
		}
		return perfil;
	}

	@Override
	public boolean isTipoEntidadNodo() {
		return true;
	}

    public NodoPorImagen getNodoPorImagen() {
        return this.nodoPorImagen;
    }

    public void setNodoPorImagen(NodoPorImagen nodoPorImagen) {
        this.nodoPorImagen = nodoPorImagen;
    }

    public Imagen getImagen() {
        if ( this.nodoPorImagen != null ){
            return this.nodoPorImagen.getImagen();
        }
        return null;
    }

    @Transient
    public Boolean getCodigoExternoEditable() {
        // The external code becomes read-only once the node has an id and a non-empty value. New
        // nodes stay editable.
        if( this.getCodigoExterno() != null && !this.getCodigoExterno().isEmpty() && this.getId() != null ){
            return Boolean.FALSE;
        }

        return Boolean.TRUE;

    }

	public String getNombreCortoONormal() {
		// A whitespace-only short name also falls back to nombre.
		return StringUtils.isNotBlank(this.getNombreCorto()) ? this.getNombreCorto() : this.getNombre();
	}
}
