/*
 * Connects the app to the Monroe supplier services. An availability query turns a map of products
 * to quantities and the node's credentials into a DOM request, sends it through the availability
 * client at the node's URL, and converts the returned items into ResultadoConsultStockWS entries
 * with stock state, offers and observations. A document request goes through a separate client
 * built with the local session, so setLocalSession must be called before obtenerComprobante.
 * aplicaProveedor tells callers which format ids this provider handles. The caught failures are
 * logged or printed and turned into null or an empty list.
 */
package com.brinovik.ftpos.commons.ws.monroe.manager.impl;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.commons.ws.ResultadoConsultStockWS;
import com.brinovik.ftpos.commons.ws.monroe.cliente.MonroeConsultaDisponibilidadProductoWebServiceClient;
import com.brinovik.ftpos.commons.ws.monroe.cliente.MonroeConsultaDisponibilidadProductoWebServiceClientImpl;
import com.brinovik.ftpos.commons.ws.monroe.cliente.ObtenerComprobanteMonroeWebServiceClient;
import com.brinovik.ftpos.commons.ws.monroe.cliente.ObtenerComprobanteMonroeWebServiceClientImpl;
import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.Item;
import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.Items;
import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.Observacion;
import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.Observaciones;
import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.Oferta;
import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.Ofertas;
import com.brinovik.ftpos.commons.ws.monroe.result.consultaDisponibilidad.RespuestaConsultaDisponibilidadProducto;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.ConcurrencyFailureException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MonroeWSManager implements IWebServicesProveedores{
	/**
	 * Injected through the setter; read only when obtenerComprobante builds its client, so it
	 * stays null until set.
	 */
	private ILocalSession localSession;
	
	protected final Log logger = LogFactory.getLog(getClass());
	
	/**
	 * Returns null when the URL is malformed or the XML builder cannot be configured; both are
	 * caught here, while other exceptions propagate. nxe.getUrl() must not be null, since it is
	 * trimmed before use.
	 */
	public RespuestaConsultaDisponibilidadProducto consultaDisponibilidadProductoMonroe(NodoPorEntidad nxe,
			HashMap<ProductoBase, Integer> productosCant) {
		
		RespuestaConsultaDisponibilidadProducto result = null;
		try {
			// Crea un elemento del DOM que es el valor a pasa WS Masa
			Element request = createReqConsultaDisponibilidadProducto(productosCant, nxe);
			
			// Sucede la llamada al WS Masa
			MonroeConsultaDisponibilidadProductoWebServiceClient ws = new MonroeConsultaDisponibilidadProductoWebServiceClientImpl(nxe.getUrl().trim());
			
			// The client's return value becomes the result as is.
			result = ws.consultaDisponibilidadProducto(request);
			
		}  catch (MalformedURLException e) {
			logger.error("Error al conectarse al ws Monroe-ConsultaDisponibilidadProducto url: " + nxe.getUrl().trim(), e);
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			// This failure is printed only, not logged, and result stays null.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Produces ConsultaDisponibilidadProducto with Autorizacion (Usuario, Clave,
	 * CodigoClienteDomicilio) and DatosTransaccion holding Items, one Item per map entry with
	 * Producto (CodigoBarras, Nombre) and Cantidad. Items follow HashMap iteration order, which is
	 * unspecified; an empty map yields an empty Items element.
	 */
	private Element createReqConsultaDisponibilidadProducto(HashMap<ProductoBase, Integer> productosCant, NodoPorEntidad nxe) throws ParserConfigurationException{
		//Creamos un builder
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = dbf.newDocumentBuilder();
		//Creamos el documento
		Document doc = builder.newDocument();

		//ConsultaDisponibilidadProducto
		Element consultaDisponibilidadProducto = doc.createElement("ConsultaDisponibilidadProducto");
		// createElement gives no namespace URI, so the wsmasa namespace is set as a plain xmlns
		// attribute, here and on Autorizacion and DatosTransaccion.
		consultaDisponibilidadProducto.setAttribute("xmlns", "wsmasa");

		//Autorizacion
		Element autorizacion = doc.createElement("Autorizacion");
		autorizacion.setAttribute("xmlns", "wsmasa");
		//Usuario
		Element usu = doc.createElement("Usuario");
		usu.setTextContent(nxe.getUsuario());
		//Clave
		Element psw = doc.createElement("Clave");
		psw.setTextContent(nxe.getClave());
		//CodigoClienteDomicilio
		Element codigoClienteDomicilio = doc.createElement("CodigoClienteDomicilio");
		codigoClienteDomicilio.setTextContent(nxe.getCodigo());

		autorizacion.appendChild(usu);
		autorizacion.appendChild(psw);
		autorizacion.appendChild(codigoClienteDomicilio);
		
		consultaDisponibilidadProducto.appendChild(autorizacion);

		//DatosTransaccion
		Element datosTransaccion = doc.createElement("DatosTransaccion");
		datosTransaccion.setAttribute("xmlns", "wsmasa");
		consultaDisponibilidadProducto.appendChild(datosTransaccion);

		//Items
		Element itemsEl = doc.createElement("Items");
		for(Map.Entry<ProductoBase, Integer> entry : productosCant.entrySet()){
			Element itemEl = doc.createElement("Item");
			
			//creamos el Producto
			Element prd = doc.createElement("Producto");
			//creamos Codigo de Barras
			Element codBarras = doc.createElement("CodigoBarras");
			codBarras.setTextContent(entry.getKey().getCodigoBarra());
			//creamos Nombre
			Element nombre = doc.createElement("Nombre");
			nombre.setTextContent(entry.getKey().getNombre());
			
			prd.appendChild(codBarras);
			prd.appendChild(nombre);

			Element cantidad = doc.createElement("Cantidad");
			// A quantity of 5 is written as the text 5; a null quantity would throw
			// NullPointerException here.
			cantidad.setTextContent(entry.getValue().toString());
			
			itemEl.appendChild(prd);
			itemEl.appendChild(cantidad);
			
			itemsEl.appendChild(itemEl);
		}
		
		datosTransaccion.appendChild(itemsEl);
		// The root is attached last, so getDocumentElement returns it; before this the document
		// had no element and the call would return null.
		doc.appendChild(consultaDisponibilidadProducto);
		return doc.getDocumentElement();
	}

	@Override
	public Boolean aplicaProveedor(TipoFormato tipoFormato) {
		// The constant is compared against the id, so a null id gives false, but tipoFormato
		// itself must not be null. Four format ids give true, every other id false.
		if (TipoFormato.MONROE_WS_DISPONIBILIDAD_PRODUCTO.equals(tipoFormato.getId())) {
			return true;
		} else if (TipoFormato.FACWEB_MONROE.equals(tipoFormato.getId())) {
			return true;
		} else if (TipoFormato.ADESFA_PR.equals(tipoFormato.getId())) {
			return true;
		} else if (TipoFormato.FACWEB_BRINOVIK.equals(tipoFormato.getId())) {
			return true;	
		} else {
			return false;
		}
	}

	@Override
	public List<ResultadoConsultStockWS> consultaDisponibilidadProducto(NodoPorEntidad nxe, HashMap<ProductoBase, Integer> productos) {
		// A null response, missing Items or a null item list all lead to an empty list, never
		// null.
		RespuestaConsultaDisponibilidadProducto respuestaMonroe = consultaDisponibilidadProductoMonroe(nxe, productos);
		List<ResultadoConsultStockWS> respuesta = new ArrayList<ResultadoConsultStockWS>();
		if (respuestaMonroe != null && respuestaMonroe.getItems() != null) {
			Items itemsMonroe = respuestaMonroe.getItems();
			if (itemsMonroe.getItem() != null) {
				for (Item itemMonroe : itemsMonroe.getItem()) {
					ResultadoConsultStockWS respuestaWS = new ResultadoConsultStockWS();
					// Finds the requested product with the same barcode; the first match wins, and
					// each product must have a non-null barcode.
					for (ProductoBase producto : productos.keySet()) {
						if (producto.getCodigoBarra().equals(itemMonroe.getProducto().getCodigoBarras())) {
							respuestaWS.setProducto(producto);
							break;
						}
					}
					// Items whose barcode matches no requested product are skipped and never added
					// to the result.
					if (respuestaWS.getProducto() != null) {
						respuestaWS.setCantidadConsultada(new BigDecimal(itemMonroe.getCantidad()));
						respuestaWS.setResultado(itemMonroe.getRespuesta().getResultado());
						// Defaults to -1 so an item without Stock maps to ERROR. Example: estado 2
						// gives INSUFICIENTE, estado 7 gives ERROR.
						Integer estado = -1;
						if (itemMonroe.getRespuesta().getStock() != null) {
							estado = (int) itemMonroe.getRespuesta().getStock().getEstado();
						}
						if (estado.equals(1)) {
							respuestaWS.setEstado(ResultadoConsultStockWS.DISPONIBLE);
						} else if (estado.equals(2)) {
							respuestaWS.setEstado(ResultadoConsultStockWS.INSUFICIENTE);
						} else if (estado.equals(3)) {
							respuestaWS.setEstado(ResultadoConsultStockWS.EN_FALTA);
						} else {
							respuestaWS.setEstado(ResultadoConsultStockWS.ERROR);
						}
						
						
						// Starts empty so the offer text is appended to an empty string and items
						// without offers keep an empty value.
						respuestaWS.setOfertas("");
						if (itemMonroe.getRespuesta().getOfertas() != null) {
							// getOferta() must be non-null when Ofertas is present, since its size
							// is read.
							if(itemMonroe.getRespuesta().getOfertas() != null && itemMonroe.getRespuesta().getOfertas().getOferta().size() > 0) {
								String oferta = "Ofertas: \n";
								Ofertas ofertasRes = itemMonroe.getRespuesta().getOfertas();
								for (Oferta ofertaRes : ofertasRes.getOferta()) {
									if (ofertaRes.getCodigo() != null) {
										// Example: code A1 with description 2x1 gives Ofertas: and
										// a newline, then Código: A1Descripción: 2x1 and a
										// newline; an offer lacking a code shows only its
										// description.
										oferta = oferta + "Código: " + ofertaRes.getCodigo();
									}
									if (ofertaRes.getDescripcion() != null) {
										oferta = oferta + "Descripción: " + ofertaRes.getDescripcion() +"\n";
									}
								}
								respuestaWS.setOfertas(respuestaWS.getOfertas()+oferta);
							}
						}
						
						
						
						respuestaWS.setObservaciones("");
						if (itemMonroe.getRespuesta().getObservaciones() != null) {
							if(itemMonroe.getRespuesta().getObservaciones().getObservacion() != null && itemMonroe.getRespuesta().getObservaciones().getObservacion().size() > 0) {
								String observaciones = "";
								Observaciones observacionesRes = itemMonroe.getRespuesta().getObservaciones();
								for (Observacion obs : observacionesRes.getObservacion()) {
									// Each observation name goes on its own line; a null name is
									// written as the text null by string concatenation.
									observaciones = observaciones + obs.getNombre()+"\n";
								}
								respuestaWS.setObservaciones(respuestaWS.getObservaciones()+observaciones);
							}
						}
						respuesta.add(respuestaWS);
					}
				}
				return respuesta;
			}
		}
		return respuesta;
	}

	@Override
	public Object obtenerComprobante(String comprobante, NodoPorEntidad nxe) {
		try {
			// A new client is built on each call with the current session.
			ObtenerComprobanteMonroeWebServiceClient obtenerComprobanteMonroeWebServiceClient = new ObtenerComprobanteMonroeWebServiceClientImpl(getLocalSession());
			// The node's URL is passed as stored, without trim.
			Object result = obtenerComprobanteMonroeWebServiceClient.execute(comprobante, nxe.getUrl());
			if(result != null) {
				return result;
			}
			logger.debug("El evento que se intentó informar devolvió null");
			return null;
		} catch (ConcurrencyFailureException e) {
			logger.warn("Este evento se envió antes desde otro puesto.");
			return null;
		} catch (Throwable e) {
			logger.error("Se produjo un error inesperado del WS de Monroe.", e);
			e.printStackTrace();
			return null;
		}
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}
	

	/**
	 * Must be called before obtenerComprobante, whose client is built with this session.
	 */
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
	
}
