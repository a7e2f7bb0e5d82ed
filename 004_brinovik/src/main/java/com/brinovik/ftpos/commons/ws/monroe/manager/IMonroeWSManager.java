/*
 * Declares an availability query taking product-to-quantity pairs plus user, key, code and
 * endpoint URL, and returning the parsed availability response.
 */
package com.brinovik.ftpos.commons.ws.monroe.manager;

import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.RespuestaConsultaDisponibilidadProducto;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.util.HashMap;

public interface IMonroeWSManager {

	public RespuestaConsultaDisponibilidadProducto consultaDisponibilidadProducto(HashMap<ProductoBase, Integer> productos,
			String usuario, String clave, String codigo, String url);
}
