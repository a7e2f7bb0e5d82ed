package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.condicion.modelo.Condicion;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.SubTipoValorBase;

public class PrototipoOperacionValor extends Basic {

	private static final long serialVersionUID = -8235500558105172613L;

	private String nombre;
    private Estado estado;
    private TipoOperacionBase tipoOperacion;
    private SubTipoValorBase subTipoValor;
    private Entidad entidad;
    private GrupoBase grupo;
    private Prototipo prototipo;
    /**
     * Kept as a Boolean wrapper, so it may be null; getEsInicio treats null the same as false.
     */
    private Boolean inicio;
    private TipoEntidad tipoEntidad;
    private Condicion condicion;
    
    public String getNombre() {
        return nombre;
    }
    
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
    
    public Estado getEstado() {
        return estado;
    }
    
    public void setEstado(Estado estado) {
        this.estado = estado;
    }
    
    public Prototipo getPrototipo() {
		return prototipo;
	}
    
	public void setPrototipo(Prototipo prototipo) {
		this.prototipo = prototipo;
	}
	
	public TipoOperacionBase getTipoOperacion() {
        return tipoOperacion;
    }
    
    public void setTipoOperacion(TipoOperacionBase tipoOperacion) {
        this.tipoOperacion = tipoOperacion;
    }
    
    public SubTipoValorBase getSubTipoValor() {
		return subTipoValor;
	}

	public void setSubTipoValor(SubTipoValorBase subTipoValor) {
		this.subTipoValor = subTipoValor;
	}

	public Entidad getEntidad() {
        return entidad;
    }
    
    public void setEntidad(Entidad entidad) {
        this.entidad = entidad;
    }
    
    public GrupoBase getGrupo() {
        return grupo;
    }
    
    public void setGrupo(GrupoBase grupo) {
        this.grupo = grupo;
    }
    
    public Boolean getInicio() {
		return inicio;
	}

	public void setInicio(Boolean inicio) {
		this.inicio = inicio;
	}

	/**
	 * Checking for null before unboxing avoids a NullPointerException, so null and false both give
	 * "NO" and only true gives "SI".
	 */
	public String getEsInicio() {
    	if (this.inicio != null && this.inicio)
    		return "SI";
    	else
    		return "NO";
    }
    
    public TipoEntidad getTipoEntidad() {
		return tipoEntidad;
	}

	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}

	public void setCondicion(Condicion condicion) {
		this.condicion = condicion;
	}

	public Condicion getCondicion() {
		return condicion;
	}

	public String toString() {
        StringBuffer ts = new StringBuffer();
        
        ts.append("Nombre: ").append(nombre).append('\n');
        
        ts.append("Tipo Operación: ");
        // Each section has its own try, so a failing lookup on one related object prints "???" for
        // that line only; the finally still ends the line.
        try {
            ts.append(tipoOperacion != null ? tipoOperacion.getDescripcion() : "TODOS");
        } catch (Exception e) {
            ts.append("???");
        } finally {
            ts.append('\n');
        }
        
        ts.append("Subtipo Valor: ");
        try {
            ts.append(subTipoValor != null ? subTipoValor.getDescripcion() : "TODOS");
        } catch (Exception e) {
            ts.append("???");
        } finally {
            ts.append('\n');
        }
        
        ts.append("Entidad: ");
        try {
            // A null getTipoEntidad() throws inside the try and turns the whole entity line into
            // "???"; a null entity name alone prints as "null (...)".
            ts.append(entidad != null ? 
                    entidad.getNombre() + " (" + entidad.getTipoEntidad().getDescripcion() + ")" : 
                        "TODAS");
        } catch (Exception e) {
            ts.append("???");
        } finally {
            ts.append('\n');
        }
        
        ts.append("Grupo: ");
        try {
            ts.append(grupo != null ? 
                    grupo.getNombre() + " (" + grupo.getTipoGrupo().getDescripcion() + ")" : 
                        "TODOS");
        } catch (Exception e) {
            ts.append("???");
        } finally {
            ts.append('\n');
        }

        ts.append("Condición: ");
        // This section has no finally, so the summary ends without a trailing newline.
        try {
            ts.append(condicion!=null?condicion.getNombre():"NINGUNA");
        } catch (Exception e) {
            ts.append("???");
        }
        
        return ts.toString();
    }


	@Override
	public String valorParaAuditar() {
		// A ", " separator is added only when the text is already non-empty, so the list never
		// starts with a comma.
		String toString = new String();
		if (nombre != null) {
			toString += "nombre=" + nombre;
		}
		// The prototype name is appended bare, without a key such as "prototipo=", unlike every
		// other field here.
		if ((prototipo != null) && (prototipo.getNombre() != null)) {
			toString += (toString.equals("") ? "" : ", ");
			toString += prototipo.getNombre();
		}
		if ((tipoOperacion != null) && (tipoOperacion.getNombre() != null)) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "tipoOperacion=" + tipoOperacion.getNombre();
		}
		if ((subTipoValor != null) && (subTipoValor.getNombre() != null)) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "subTipoValor=" + subTipoValor.getNombre();
		}
		// tipoEntidad is audited here but does not appear in toString.
		if ((tipoEntidad != null) && (tipoEntidad.getNombre() != null)) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "tipoEntidad=" + tipoEntidad.getNombre();
		}
		if ((entidad != null) && (entidad.getNombre() != null)) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "entidad=" + entidad.getNombre();
		}
		if ((grupo != null) && (grupo.getNombre() != null)) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "grupo=" + grupo.getNombre();
		}
		// estado is also audited here but does not appear in toString.
		if ((estado != null) && (estado.getNombre() != null)) {
			toString += (toString.equals("") ? "" : ", ");
			toString += "estado=" + estado.getNombre();
		}
		
		
		// inicio is always appended, so the audit text is never empty; with only nombre "P1" and
		// inicio true it is "nombre=P1, inicio=SI" before formatting.
		toString += (toString.equals("") ? "" : ", ");
		toString += "inicio=" + getEsInicio();	
		
		return formatearValorParaAuditar(toString);
	}
}
