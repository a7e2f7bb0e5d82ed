package com.brinovik.ftpos.impl.gestion.manager;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.gestion.FiltroPorNodoHelper;
import com.brinovik.ftweb.domain.manager.SimpleManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoPrecioManager;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * Manager de Precio Producto Rel. <code>NodoPorProductoPrecio</code>.
 * 
 */
public class NodoPorProductoPrecioManager extends SimpleManager<NodoPorProductoPrecio> implements INodoPorProductoPrecioManager {

	public NodoPorProductoPrecioManager() {
		super(NodoPorProductoPrecio.class);
	}

	/**
	 * Validation runs before saving, so a relation that fails validation is never saved by this
	 * call.
	 */
	@Transactional
	public void save(NodoPorProductoPrecio nxpp, Nodo nodo) throws ValidationException {

		// Validar 'regla de relaciones'
		validarNodoPorProductoPrecio(nxpp, nodo);

		// guardamos
		this.save(nxpp);
	}

	/**
	 * Spring rolls back by default only on unchecked exceptions. Marking the transaction
	 * rollback-only here means a failed validation never commits, whatever the exception type. An
	 * IllegalArgumentException leaves the transaction committable.
	 */
	@Transactional(propagation = Propagation.REQUIRED, noRollbackFor = IllegalArgumentException.class)
	public void update(NodoPorProductoPrecio nxpp, Nodo nodo) throws ValidationException {
		try {
			// Validar 'regla de relaciones'
			validarNodoPorProductoPrecio(nxpp, nodo);

			// guardamos
			this.save(nxpp);

		} catch (ValidationException ex) {
			// The exception is rethrown after marking, so the caller still sees the validation
			// failure.
			TransactionInterceptor.currentTransactionStatus().setRollbackOnly();
			throw ex;
		}
	}

	/**
	 * Validar que el objeto no infringe las 'reglas de relaciones' de la clase.
	 * <p>
	 * Se valida:
	 * <ul>
	 * <li>Que no genere un 'ciclo' infinito (un producto padre se encuentra dentro de su descendencia).
	 * <li>Que los datos requeridos de acuerdo a la política de ventas relacionada sean correctos.
	 * </ul>
	 * 
	 * @throws ValidationException
	 *             sino cumple las 'reglas de relaciones'
	 */
	@Transactional
	public void validarNodoPorProductoPrecio(NodoPorProductoPrecio nxpp, Nodo nodo) throws ValidationException {
	    
	    {// === Validar datos requeridos ===
	        // The validator decides which descriptions are required. An empty array skips this
	        // check.
	        String[] camposRequeridos = nxpp.getValidator().getRequiredFieldsDescription();
	        List<String> camposRequeridosFaltantes = validarCamposRequeridos(nxpp, camposRequeridos);
	        // Required fields are checked before the cycle walk, so a missing "Producto padre" is
	        // reported instead of silently skipping the walk.
	        if (!camposRequeridosFaltantes.isEmpty()) {
	            throw new ValidationException(
	                    "Falta asignar campos obligatorios para la política de venta seleccionada: " + String.join(", ", camposRequeridosFaltantes));
	        }
	    }
	    
	    // If no parent is set, the cycle walk below does nothing and the check passes.
	    final Producto padre = (Producto) nxpp.getProductoPadre();
	    {// === Validar relaciones NO CIRCULARES ===       
	        validarProductoPadreNoCircular((Producto) nxpp.getProducto(), padre, nodo);
	        // === Fin Validar relaciones ===
	    }
	    
	    {// === Validar campos que deben ser nulos ===
	        String[] camposQueDebenSerNulos = nxpp.getValidator().getFieldsThatMustBeNull();
	        List<String> camposNoNulos = validarCamposNulos(nxpp, camposQueDebenSerNulos);
	        if (!camposNoNulos.isEmpty()) {
	            throw new ValidationException("Los siguientes campos deben ser nulos para la politica de venta seleccionada: " + String.join(", ", camposNoNulos));
	        }
	    }
	}
	
	/**
	 * Validar que el producto padre NO genere un 'ciclo'
	 * 
	 * @param producto
	 *            producto actual
	 * @param productoPadre
	 *            producto padre del actual.
	 * @param nodo
	 *            nodo donde estamos trabajando
	 * 
	 * @throws ValidationException
	 *             sino cumple la condición
	 */
	private void validarProductoPadreNoCircular(Producto producto, Producto productoPadre, Nodo nodo) throws ValidationException {
		// The chain starts with this manager's toString and is appended to the exception message
		// to show the path walked.
		String relacion = this.toString(); // debug
		// The set is seeded with the product's own id. For example, product 5 with parent 7, where
		// the stored parent of 7 is 5, reaches 5 again on the second step and throws.
		Set<Long> productos = new HashSet<Long>();
		productos.add(producto.getId());
		Producto padre = productoPadre;
		// The first parent comes from the unsaved relation. Later parents come from stored
		// records, so the walk ends only when no parent is found or an id repeats.
		while (padre != null) {
			relacion += " -> " + padre.toString(); // debug

			if (productos.contains(padre.getId())) {
				String msg = "Se detectó un ciclo cerrado en la relación Hijo->Padre, PRECIO. ";
				throw new ValidationException(msg + relacion);
			}
			productos.add(padre.getId());

			// reemplazar 'producto' por su 'padre'
			// nota: la próxima iteración resolverá su 'padre'
			padre = getProductoPadreDeDetallesDePrecios(padre.getId(), nodo);
		}
	}

	/**
	 * Obtener el 'producto padre' usado por el producto.
	 * 
	 * @param productoId
	 *            producto a consultar.
	 * @param nodo
	 *            donde estamos trabajando.
	 * 
	 * @return el producto padre del producto enviado en el detalle de precio.
	 */
	private Producto getProductoPadreDeDetallesDePrecios(Long productoId, Nodo nodo) {
		// All stored records for the product are loaded. The one picked for nodo supplies the next
		// parent.
		Map<String, Object> searchMap = map("producto.id", productoId);
		List<NodoPorProductoPrecio> nxppList = find(searchMap);

		try {
			@SuppressWarnings("unchecked")
			NodoPorProductoPrecio nppp = FiltroPorNodoHelper.getNodoPorXXX(nxppList, nodo);

			// A null record means the product has no parent for this node, which ends the walk.
			return (nppp == null ? null : (Producto) nppp.getProductoPadre());
		} catch (Exception e) {
			// A lookup error is logged and treated as "no parent", so the cycle walk stops there
			// without failing validation.
			logger.error("Error", e);
			return null;
		}
	}
	
	/**
	 * Retorna una lista con la descripción de los campos obligatorios que NO están asignados al <code>nxpp</code> (nodo maestro).
	 * 
	 * @param nxpp
	 *            nodo maestro.
	 * @param requiredFields
	 *            descripción de los campos obligatorios que se está buscando la asignación con el <code>nxpp</code>
	 * @return una lista con la descripción de los campos obligatorios que NO están asignados al <code>nxpp</code>.
	 */
	private List<String> validarCamposRequeridos(NodoPorProductoPrecio nxpp, String[] requiredFields) {
        List<String> missingFields = new ArrayList<>();
        
        // Descriptions must match the case labels exactly. Unknown ones are ignored. The result
        // keeps the input order and repeats a duplicated description.
        for(String f : requiredFields) {
            switch (f) {
            case "Producto padre":
                if(nxpp.getProductoPadre() == null) {
                    missingFields.add("Producto padre");
                }
                break;
            case "Lista de precio":
                if(nxpp.getListaPrecio() == null) {
                    missingFields.add("Lista de precio");
                }
                break;
            case "Margen":
                if(nxpp.getMargen() == null) {
                    missingFields.add("Margen");
                }
                break;
            case "Tipo Redondeo":
                if(nxpp.getTipoRedondeo() == null) {
                    missingFields.add("Tipo Redondeo");
                }
                break;
            case "Precio Venta":
                if(nxpp.getPrecioVenta() == null) {
                    missingFields.add("Precio Venta");
                }
                break;
            default:
                // Not required field or must be null
                break;
            }
        }
        return missingFields;
    }
	
	/**
     * Retorna una lista con la descripción de los campos que deben ser NULOS, pero no lo son (nodo maestro).
     * 
     * @param nxpp nodo maestro.
     * @param fieldsThatMustBeNull
     *            descripción de los campos que deben ser nulos, pero no lo son.
     * @return una lista con la descripción de los campos que deben ser NULOS, pero no lo son.
     */
    private List<String> validarCamposNulos(NodoPorProductoPrecio nxpp, String[] fieldsThatMustBeNull) {
        List<String> nonNullFields = new ArrayList<>();
        
        // Only these four descriptions are checked. Any other, including "Precio Venta", is
        // ignored. An empty array gives an empty list, so the check passes.
        for(String f : fieldsThatMustBeNull) {
            switch (f) {
            case "Producto padre":
                if(nxpp.getProductoPadre() != null) {
                    nonNullFields.add("Producto padre");
                }
                break;
            case "Lista de precio":
                if(nxpp.getListaPrecio() != null) {
                    nonNullFields.add("Lista de precio");
                }
                break;
            case "Margen":
                if(nxpp.getMargen() != null) {
                    nonNullFields.add("Margen");
                }
                break;
            case "Tipo Redondeo":
                if(nxpp.getTipoRedondeo() != null) {
                    nonNullFields.add("Tipo Redondeo");
                }
                break;
            default:
                // not field or field is not required
                break;
            }
        }
        return nonNullFields;   
    }
    
}
