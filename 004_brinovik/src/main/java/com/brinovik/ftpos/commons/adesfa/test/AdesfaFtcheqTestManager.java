/*
 * Simulates the validator's replies for the Ftcheq flow without contacting it. Each call loads an
 * XML reply template from the classpath and stamps it with the current date and time and the
 * prescription's issue date. It then fills in one item per occurrence of the operation and runs
 * postProcesoRespuesta on the result with the validating node before returning it. Whether this
 * manager is used at all is decided by AdesfaTestHelper.isEnabled. Unlike the managers that
 * delegate to AdesfaTestHelper, this class builds its items inline, and its authorization also
 * adds fixed bono data.
 */
package com.brinovik.ftpos.commons.adesfa.test;

import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.BonoItem;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.commons.adesfa.AdesfaFtcheqFileSystemManager;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.FileLocator;

/**
 * formatDecimal, formatInteger, getNodoPorEntidadAdesfa, postProcesoRespuesta and logger are not
 * declared here, so they are inherited through the file-system manager this class extends.
 */
public class AdesfaFtcheqTestManager extends AdesfaFtcheqFileSystemManager
{
	@Override
	public boolean isEnabled(OperacionValorAdapter operacionValorAdapter)
	{
		// The shared check can open a question dialog, at most once per manager instance, and
		// returns true only after the developer accepts it.
		return AdesfaTestHelper.isEnabled(this, operacionValorAdapter);
	}

    @Override
    public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio)
    {
        // Any exception from locating or reading the template, or from the steps below, is logged
        // and makes the method return null instead of a reply.
        try
        {
	        // The cast expects the factory to return a file-system helper for this manager; any
	        // other type raises ClassCastException, which the catch below turns into a null
	        // return.
	        ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);
	        
	        // The path comes from this class's package with dots turned into slashes, so the
	        // template must sit in com/brinovik/ftpos/commons/adesfa/test on the classpath.
	        String rtaFile = getClass().getPackage().getName().replaceAll("\\.", "/") + "/RTA_OK_TEST.xml";
	        URL rtaURL = getClass().getClassLoader().getResource(rtaFile);
	
			// FileLocator.toFileURL converts the class loader's resource URL into a file URL, so
			// the template can be opened as a plain File.
			Mensaje response = helper.loadFile(new File(FileLocator.toFileURL(rtaURL).getPath()), ovaConvenio, true);
	        
			DateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
			DateFormat horaFormatter = new SimpleDateFormat("HHmmss");
			// A single instant feeds both formatters, so the date and the time always agree; for
			// example 2:05:09 pm gives the time 140509.
			Date now = Calendar.getInstance().getTime();
			response.getEncabezadoMensaje().getInicioTrx().setFecha(fechaFormatter.format(now));
			response.getEncabezadoMensaje().getInicioTrx().setHora(horaFormatter.format(now));
			
			response.getEncabezadoReceta().setFechaReceta(fechaFormatter.format(ovaConvenio.getPrimerConvenio().getFechaEmision().getTime()));
			
			// A new list replaces the template's header bonos, so the reply carries exactly this
			// one bono with fixed test figures.
			ArrayList<BonoEncabezado> bonosEncabezado = new ArrayList<BonoEncabezado>();
			response.getEncabezadoReceta().setBonos(bonosEncabezado);
			BonoEncabezado bonoEncabezado = new BonoEncabezado();
			bonosEncabezado.add(bonoEncabezado);
			bonoEncabezado.setUso("1");
			bonoEncabezado.setNumero("999999999999999");
			bonoEncabezado.setPuntosCliente("123");
			bonoEncabezado.setPuntosAccCliente("789");
			bonoEncabezado.setPuntosPrestador("12");
			bonoEncabezado.setPuntosAccPrestador("7890");
	        
	        // Each occurrence number becomes one item and serves as both item number and
	        // occurrence; for example occurrence 3 yields item "3" with authorization code
	        // "TESTING 3".
	        for(Short idIC : ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia())
	        {
	        	// creo los item
	            Producto producto = ovaConvenio.getProducto(idIC);
		    	ItemReceta itemReceta = new ItemReceta();
		    	itemReceta.setNroItem(idIC.toString());
		    	itemReceta.setNumeroOcurrencia(idIC);
		    	itemReceta.setCodBarras(producto.getCodigoBarra());
		    	// The unit price is the convenio's base price unchanged, while AdesfaTestHelper
		    	// uses 90% of it.
		    	itemReceta.setImporteUnitario(formatDecimal(ovaConvenio.getPrecioUnitarioBase(idIC)));
		    	itemReceta.setDescripcion(producto.getDescripcion());
		    	itemReceta.setCodRta("00");
		    	itemReceta.setMensajeRta("Item Aprobado");
		    	itemReceta.setCodAutorizacion("TESTING " + idIC);
		    	itemReceta.setCantidadSolicitada(formatInteger(ovaConvenio.getCantidad(idIC)));
		    	// The approved quantity copies the requested one, so every item is approved in
		    	// full, with a coverage of 0.00.
		    	itemReceta.setCantidadAprobada(itemReceta.getCantidadSolicitada());
		    	itemReceta.setPorcentajeCobertura("0.00");
		    	// Each item gets its own bono list holding one entry. That entry points back to
		    	// the header bono through the same uso and numero and carries zero amounts.
		    	ArrayList<BonoItem> bonosItem = new ArrayList<BonoItem>();
				itemReceta.setBonosItem(bonosItem);
				BonoItem bonoItem = new BonoItem();
				bonosItem.add(bonoItem);
				bonoItem.setCostoBono(formatInteger(BigDecimal.ZERO));
				bonoItem.setUso(bonoEncabezado.getUso());
				bonoItem.setImporteCobertura(formatInteger(BigDecimal.ZERO));
				bonoItem.setImporteGentileza(formatInteger(BigDecimal.ZERO));
				bonoItem.setNumero(bonoEncabezado.getNumero());
				bonoItem.setCantidadAprobada(itemReceta.getCantidadSolicitada());
				
	            // The detail section is created lazily when the template lacks one, so every later
	            // item lands in the same list; items are appended after any the template already
	            // holds.
	            if(response.obtenerItemsReceta() == null)
                {
                    DetalleReceta dr = new DetalleReceta();
                    response.setDetalleReceta(dr);
                }
	            
                response.obtenerItemsReceta().add(itemReceta);
	        }

            // Post-processing runs only after every item is in place, using the validating node
            // the base class resolves for this convenio.
            NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
	        
	        /*
			 * realizo la post validacion
			 */
	        postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
	        
	        return response;
        }
        catch (Exception e)
        {
            logger.error(e);
        }
        return null;
    }

	@Override
	public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio)
	{
        // Loads the cancellation template and handles failures the same way as autorizacion: any
        // exception is logged and null is returned.
        try
        {
	        ValidadorFileSystemHelper helper = (ValidadorFileSystemHelper) ValidadorHelper.createValidadorHelper(this, ovaConvenio);

	        String rtaFile = getClass().getPackage().getName().replaceAll("\\.", "/") + "/RTA_CANC_OK_TEST.xml";
	        URL rtaURL = getClass().getClassLoader().getResource(rtaFile);
	
			Mensaje response = helper.loadFile(new File(FileLocator.toFileURL(rtaURL).getPath()), ovaConvenio, false);
	        
			DateFormat fechaFormatter = new SimpleDateFormat("yyyyMMdd");
			DateFormat horaFormatter = new SimpleDateFormat("HHmmss");
			// The reference number is the first convenio's authorization number, which ties this
			// cancellation to the authorization it reverses.
			response.getEncabezadoMensaje().setNroReferencia(ovaConvenio.getPrimerConvenio().getNumeroAutorizacion());
			Date now = Calendar.getInstance().getTime();
			response.getEncabezadoMensaje().getInicioTrx().setFecha(fechaFormatter.format(now));
			response.getEncabezadoMensaje().getInicioTrx().setHora(horaFormatter.format(now));
			
			response.getEncabezadoReceta().setFechaReceta(fechaFormatter.format(ovaConvenio.getPrimerConvenio().getFechaEmision().getTime()));
			
	        // Cancellation items take the original authorization code, the troquel, the coverage
	        // percentage and the covered amount from the convenio instead of fixed test values,
	        // and they carry no bonos.
	        for(Short idIC : ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia())
	        {
	        	// creo los item
	            Producto producto = ovaConvenio.getProducto(idIC);
		    	ItemReceta itemReceta = new ItemReceta();
		    	itemReceta.setNroItem(idIC.toString());
		    	itemReceta.setNumeroOcurrencia(idIC);
				itemReceta.setCodAutOri(ovaConvenio.getCodigoAutorizacion(idIC));
		    	itemReceta.setCodBarras(producto.getCodigoBarra());
		    	itemReceta.setCodTroquel(producto.getCodigoTroquel());
		    	itemReceta.setImporteUnitario(formatDecimal(ovaConvenio.getPrecioUnitarioBase(idIC)));
		    	itemReceta.setCantidadSolicitada(formatInteger(ovaConvenio.getCantidad(idIC)));
		    	itemReceta.setPorcentajeCobertura(formatDecimal(ovaConvenio.getPorcentajeCobertura(idIC)));
		    	itemReceta.setImporteCobertura(formatDecimal(ovaConvenio.getMontoTotalCubierto(idIC)));

	            if(response.obtenerItemsReceta() == null)
                {
                    DetalleReceta dr = new DetalleReceta();
                    response.setDetalleReceta(dr);
                }
	            
                response.obtenerItemsReceta().add(itemReceta);
	        }

            NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
	        
	        /*
			 * realizo la post validacion
			 */
	        postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
			
	        return response;
        }
        catch (Exception e)
        {
            logger.error(e);
        }
        return null;
	}
}
