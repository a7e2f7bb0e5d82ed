package com.brinovik.ftpos.honorariofcia.manager;

import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;

/**
 * Honorarios for a comprobante: aplicaHonorarios decides whether they apply at all, and
 * calcularHonorarios computes them from the values stored at call time.
 */
public interface IHonorarioOficinaFarmaciaManager {
	  /** Determina si se deben aplicar los honorarios a la factura de venta actual. Los honorarios solo se aplican si el origen de datos 
	   * es Oficina de Farmacia y el medio de pago es obra social. De otro modo devuelve falso
	   */
	 boolean aplicaHonorarios(Valor comprobante);
	 /** Calcula los honorarios del comprobante. 
	  * El calculo se basa en Imagen.valoresPorHonorario que existen actualmente en la base de datos. 
	   * No hay ninguna exigencia que los ItemValor a computar sean agregados hasta aquel momento, de modo que
	   * puede ser invocado en forma preliminar para evaluar los honorarios y ver si se justifican. 
	   **/
	 void calcularHonorarios(Valor comprobante);
	 boolean isItemValorHonorario(ItemValor itemValor);
	 ItemValor buscarItemValorHonorario(Valor comprobante);
	 ItemValor crearItemHonorario(Valor comprobante);


}
