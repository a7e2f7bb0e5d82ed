/*
 * Models one print job in the spool: its type, sale point, target device, raw payload, template,
 * priority, copy counts, and a numeric state code from 1 to 8 with a text description for each
 * code. State is set through setEstadoImpresion, which also stamps the modification time. It is
 * read back as text by getEstadoImpresionDescripcion, which can report DEPENDIENTE or RETENIDO
 * based on a parent job linked through padre. getNumeroImpresion turns the realizadas count and
 * the reimpresion flag into the print number: 1 for a first print, 2 or more otherwise. Equality
 * and hashing combine the inherited ones with id, and the audit accessors read the creation node
 * and user kept by the superclass.
 */
package com.brinovik.ftpos.spool.model;

import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.spool.TipoImpresion;
import com.brinovik.seguridadHiber.model.SegAccion;
import com.brinovik.zweb.model.auditory.Auditable;

import java.io.Serializable;
import java.util.Calendar;

import org.hibernate.LazyInitializationException;

public class Impresion extends Basic implements Serializable, Auditable<Long>{


	private static final long serialVersionUID = 4503374859752995450L;
	
	public static final short ESTADO_ENCURSO = 1;
	public static final short ESTADO_ENCOLADO = 2;
	public static final short ESTADO_RETENIDO = 3;
	public static final short ESTADO_IMPRESO = 4;
	public static final short ESTADO_ELIMINADO = 5;
	public static final short ESTADO_DEPENDIENTE = 6;
	public static final short ESTADO_AMARILLO = 7;
	public static final short ESTADO_ROLLBACK = 8; 
	/**
	 * All eight state codes, boxed, in ascending order from ENCURSO (1) to ROLLBACK (8).
	 */
	public static final Short[] ESTADOS = new Short[]{ESTADO_ENCURSO, ESTADO_ENCOLADO, 
		ESTADO_RETENIDO, ESTADO_IMPRESO, ESTADO_ELIMINADO, ESTADO_DEPENDIENTE, ESTADO_AMARILLO,
		ESTADO_ROLLBACK};
	
	public static final String comprobanteIgnorado = "99999998";
	
	private static final String ESTADO_ENCURSO_DESCRIPCION = "EN CURSO";
	private static final String ESTADO_ENCOLADO_DESCRIPCION = "ENCOLADO";
	private static final String ESTADO_RETENIDO_DESCRIPCION = "RETENIDO";
	private static final String ESTADO_IMPRESO_DESCRIPCION = "IMPRESO";
	private static final String ESTADO_ELIMINADO_DESCRIPCION = "ELIMINADO";
	private static final String ESTADO_DEPENDIENTE_DESCRIPCION = "DEPENDIENTE";
	/**
	 * Code 7 is shown as FALLIDO rather than by its constant name, in both the instance and the
	 * static description methods.
	 */
	private static final String ESTADO_AMARILLO_DESCRIPCION = "FALLIDO";
	private static final String ESTADO_ROLLBACK_DESCRIPCION = "ROLLBACK"; 


	
	private Long id;
	private TipoImpresion tipoImpresion;
	private PuestoVentaThin puestoVenta;
	private Dispositivo dispositivoRedireccionado;	
	/**
	 * Raw state code, expected to hold one of the ESTADO_ values; getEstadoImpresionDescripcion
	 * unboxes it, so it must be set before a description is asked for.
	 */
	private Short estadoImpresion;
	private Short copias; //valor cargado por el generador de impresion
	/**
	 * Count of prints already made; getNumeroImpresion derives the printed number from it.
	 */
	private Short realizadas;
	private Short prioridad;
	private SegAccion accion;
	private byte[] raw;
	private OperacionValorBase operacionValor;
	private String plantilla;
	/**
	 * Starts FALSE so that a new job counts as a first print in getNumeroImpresion, which unboxes
	 * it.
	 */
	private Boolean reimpresion = Boolean.FALSE;
	/**
	 * Parent job; while its state is EN CURSO, ENCOLADO, RETENIDO or FALLIDO, this job's
	 * description can read DEPENDIENTE.
	 */
	private Impresion padre;
	private Long dispositivoImpresion;
	private String respuestaImpresora;
	private Short versionPlantilla;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public OperacionValorBase getOperacionValor() {
		return operacionValor;
	}
	public void setOperacionValor(OperacionValorBase operacionValor) {
		this.operacionValor = operacionValor;
	}
	public PuestoVentaThin getPuestoVenta() {
	  return puestoVenta;
	}
	public void setPuestoVenta(PuestoVentaThin puestoVenta) {
	  this.puestoVenta = puestoVenta;
	}
	public Dispositivo getDispositivoRedireccionado() {
		return dispositivoRedireccionado;
	}
	public void setDispositivoRedireccionado(Dispositivo dispositivoRedireccionado) {
		this.dispositivoRedireccionado = dispositivoRedireccionado;
	}
	public Short getPrioridad() {
		return prioridad;
	}
	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}
	public Short getEstadoImpresion() {
		return estadoImpresion;
	}
	
	/**
	 * Returns this job's own description, not the argument's; the argument only supplies the
	 * comprobante named in the debug line. A failure while logging is logged as an error and
	 * swallowed, so the description is still returned.
	 */
	public String getEstadoImpresionDescripcion(Impresion impresion){
		String estado = getEstadoImpresionDescripcion();
		try{
			if(getLogger().isDebugEnabled() && impresion != null && impresion.getOperacionValor() != null){
				getLogger().debug(new StringBuilder().append("Comprobante: ")
						.append(impresion.getOperacionValor().toString())
						.append(" Estado: ").append(estado).toString());
			}			
		}catch(Exception e){
			getLogger().error(e);
		}
		return estado;
	}
	
	 /**
	  * The DEPENDIENTE and RETENIDO values below show when estadoImpresion is EN CURSO or ENCOLADO,
	  * or outside 1 to 8; any other known code returns its own description.
	  */
	 public String getEstadoImpresionDescripcion(){
	  // Holds the description chosen from the parent, so the finally block can tell whether the
	  // parent already decided the result.
	  String previo = null;
	  try{
       if(padre!=null){
         // If the parent's state is null, the unboxing throws and the generic handler below
         // returns null, though the finally block still applies afterwards.
         switch (padre.getEstadoImpresion()) {
           case ESTADO_ENCURSO:
           case ESTADO_ENCOLADO:
           case ESTADO_RETENIDO:
         case ESTADO_AMARILLO:
             return previo = ESTADO_DEPENDIENTE_DESCRIPCION;
         }
       }
      // No parent, or a parent in any other state: the result is left to this job's own code in
      // the finally block.
      return null;
    }catch(LazyInitializationException e){
      // A parent that cannot be loaded outside its session is treated as holding this job back, so
      // previo becomes RETENIDO.
      return previo = ESTADO_RETENIDO_DESCRIPCION;
      }catch (ExceptionInInitializerError e) {
    	  getLogger().error(e.getMessage(), e);
    	  return null;
      }catch (Exception e) {
    	  getLogger().error(e.getMessage(), e);
    	  return null;
      }finally{
        // Un estado conocido prevalece, salvo en curso o encolado con un resultado anterior
        if (previo == null || (estadoImpresion != ESTADO_ENCURSO && estadoImpresion != ESTADO_ENCOLADO))
        switch (estadoImpresion) {
	        // A return here replaces whatever the try or catch returned. Example: a parent in
	        // ENCOLADO with own state IMPRESO (4) gives IMPRESO. A parent in ENCOLADO with own
	        // state ENCOLADO (2) skips this switch and keeps DEPENDIENTE.
	        case ESTADO_ENCURSO:        
	    	    return ESTADO_ENCURSO_DESCRIPCION;
		    case ESTADO_ENCOLADO:         
		    	return ESTADO_ENCOLADO_DESCRIPCION;
		    case ESTADO_RETENIDO:         
		    	return ESTADO_RETENIDO_DESCRIPCION;
		    case ESTADO_IMPRESO:          
		    	return ESTADO_IMPRESO_DESCRIPCION;
		    case ESTADO_ELIMINADO:        
		    	return ESTADO_ELIMINADO_DESCRIPCION;
		    case ESTADO_DEPENDIENTE:      
		    	return ESTADO_DEPENDIENTE_DESCRIPCION;
		    case ESTADO_AMARILLO:         
		    	return ESTADO_AMARILLO_DESCRIPCION;
		    case ESTADO_ROLLBACK:         
		    	return ESTADO_ROLLBACK_DESCRIPCION;
        }
      }
	  
	}
	
	/**
	 * Establece un nuevo estado del comprobante.
	 * @param estadoImpresion
	 */
	public void setEstadoImpresion(Short estadoImpresion) {
		this.estadoImpresion = estadoImpresion;
		// Every state change also stamps the modification date with the current time through the
		// inherited setter.
		setFechaModificacion(Calendar.getInstance());
	}
	
	/**
	 * Plain code-to-text lookup with no parent logic; it returns null for any code outside 1 to 8.
	 */
	public static String getEstadoImpresionDescripcion(short estado) {
		switch (estado) {
			case ESTADO_ENCURSO:
				return ESTADO_ENCURSO_DESCRIPCION;
			case ESTADO_ENCOLADO:
				return ESTADO_ENCOLADO_DESCRIPCION;
			case ESTADO_RETENIDO:
				return ESTADO_RETENIDO_DESCRIPCION;
			case ESTADO_IMPRESO:
				return ESTADO_IMPRESO_DESCRIPCION;
			case ESTADO_ELIMINADO:
				return ESTADO_ELIMINADO_DESCRIPCION;
			case ESTADO_DEPENDIENTE:
				return ESTADO_DEPENDIENTE_DESCRIPCION;
			case ESTADO_AMARILLO:
				return ESTADO_AMARILLO_DESCRIPCION;
			case ESTADO_ROLLBACK:
				return ESTADO_ROLLBACK_DESCRIPCION;
			default:
				return null;
		}
	}
	
	public SegAccion getAccion() {
		return accion;
	}
	public void setAccion(SegAccion accion) {
		this.accion = accion;
	}
	public byte[] getRaw() {
		return raw;
	}
	public void setRaw(byte[] raw) {
		this.raw = raw;
	}
	public Boolean getReimpresion() {
		return reimpresion;
	}
	
	public void setReimpresion(Boolean reimpresion) {
		this.reimpresion = reimpresion;
	}
	public TipoImpresion getTipoImpresion() {
		return tipoImpresion;
	}
	public void setTipoImpresion(TipoImpresion tipoImpresion) {
		this.tipoImpresion = tipoImpresion;
	}
	public Short getCopias() {
		return copias;
	}
	public void setCopias(Short copias) {
		this.copias = copias;
	}
	public Short getRealizadas() {
		return realizadas;
	}
	public void setRealizadas(Short realizadas) {
		this.realizadas = realizadas;
	}
	public String getPlantilla() {
		return plantilla;
	}
	public void setPlantilla(String plantilla) {	
		this.plantilla = plantilla;
	}
	public Impresion getPadre() {
		return padre;
	}
	public void setPadre(Impresion padre) {
		this.padre = padre;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Mixes the inherited hash with id, so objects equal under equals, which also requires
		// superclass equality, hash alike.
		int result = super.hashCode();
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires the exact same runtime class, so a subclass instance never equals an Impresion;
		// two null ids compare as equal.
		if (getClass() != obj.getClass())
			return false;
		Impresion other = (Impresion) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	public Long getNodeId() {
		// Audit values come from the creation data held by the superclass, so the creation node
		// and user must be loaded.
		return super.getNodoCreacion().getId();
	}
	public String getUsername() {
		return super.getObjUsuarioCreacion().getAlias();
	}
	public Long getDispositivoImpresion() {
		return dispositivoImpresion;
	}
	public void setDispositivoImpresion(Long dispositivoImpresion) {
		this.dispositivoImpresion = dispositivoImpresion;
	}
	
	public String getRespuestaImpresora() {
		return respuestaImpresora;
	}
	public void setRespuestaImpresora(String respuestaImpresora) {
		this.respuestaImpresora = respuestaImpresora;
		// Recording a printer response counts as a modification and refreshes the modification
		// date.
		setFechaModificacion(Calendar.getInstance());
	}

	@Override
	public String toString() {		
		// The state text goes through getEstadoImpresionDescripcion, so the parent is consulted.
		// The tipoValor part needs operacionValor, its valor and that valor's tipoValor to be set.
		return new StringBuilder()
				.append("Impresion [tipo=").append(tipoImpresion)
				.append(", estadoImpresion=").append(getEstadoImpresionDescripcion())
				.append(", tipoValor=").append(operacionValor.getValor().getTipoValor().getDescripcion()) 
				.append(", reimpresion=").append(reimpresion)
				.append(", padre=").append(padre != null ? "si" : "no")
				.append(", dispositivoImpresion=").append(dispositivoImpresion)
				.append(", respuestaImpresora=").append(respuestaImpresora)
				.append(", puestoVenta=").append(puestoVenta)
				.append("]")
				.toString();		
	}
	
	public int getNumeroImpresion(){
		// Worked values: reimpresion false with realizadas 0 gives 1; realizadas null gives 2;
		// reimpresion true with realizadas 0 gives max(1, 2) = 2; realizadas 3 gives 4. Only a
		// first print that is not a reprint ever gets 1.
		if (!reimpresion && realizadas != null && realizadas == 0)
			return 1;
		if (realizadas == null) {
			return 2;
		}
		return Math.max(realizadas+1, 2);
	}	
	public Short getVersionPlantilla() {
		return versionPlantilla;
	}
	public void setVersionPlantilla(Short versionPlantilla) {
		this.versionPlantilla = versionPlantilla;
	}
	
}
