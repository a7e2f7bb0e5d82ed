package com.brinovik.ftweb.ws.tarjeta.cliente;

import com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.TarjetaBrinovikSOAPService;
import com.brinovik.ftweb.ws.tarjeta.wrapper.MensajeAdesfaValidacionAdapter;

/**
 * Solicitud de consulta de saldo asumiendo que todos los parametros del ticket
 * ya han sido indicados de acuerdo a lo requerido por Adesfa.
 * 
 */
@SuppressWarnings("javadoc")
public class ConsultaDeSaldo extends AccionesDelClienteTarjetaBrinovikWebService
{
	/**
	 * Public, unlike the other actions. The query is sent only when a result is read for the first
	 * time.
	 */
	public ConsultaDeSaldo( String relacionTarjetaClienteCodigo , String nodoCodigo , TarjetaBrinovikSOAPService conexion)
	{
		super( MensajeAdesfaValidacionAdapter.crearMensajeConsultaDeSaldo( relacionTarjetaClienteCodigo , nodoCodigo)
				.getMensaje() , conexion);
	}

	/**
	 * Texto con el crédito disponible y las respuestas adicionales (la de
	 * operación anterior al final); vacío si la respuesta no es OK.
	 */
	public String stringView()
	{

		StringBuilder strBuilder = new StringBuilder();

		// The first call to isRespuestaOk sends the query.
		if ( this.isRespuestaOk() )
		{
			String saldoDisponible = this.saldoDisponibleAsCurrency();
			if ( !saldoDisponible.isEmpty() )
			{
				strBuilder.append( "Crédito disponible: " );
				strBuilder.append( saldoDisponible );
			}
			for ( CodigoRtaAdicional cod : CodigoRtaAdicional.values() )
				if ( cod != CodigoRtaAdicional.OPERACION_ANTERIOR
						&& !this.getRtaAdicionalOrEmptyString( cod )
								.isEmpty() )
				{
					// Each extra line is written as "\n\r" followed by the text, so the result
					// never ends with a separator.
					strBuilder.append( "\n\r" );
					strBuilder.append( this.getRtaAdicionalOrEmptyString( cod ) );
				}
			if ( !this.operacionAnteriorAsString().isEmpty() )
			{
				strBuilder.append( "\n\r" );
				strBuilder.append( this.operacionAnteriorAsString() );
			}
		}
		return strBuilder.toString();
	}

}
