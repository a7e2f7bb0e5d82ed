package com.brinovik.ftweb.ws.tarjeta.cliente;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.TarjetaBrinovikSOAPService;
import com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.ValidarTarjeta;
import com.brinovik.ftweb.ws.tarjeta.wrapper.MensajeAdesfaValidacionAdapter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.Holder;

import org.apache.commons.lang.StringUtils;

/**
 * Clase abstracta que representa una acci&oacute;n. Se limita a enviar un
 * mensaje exactamente como se lo ingresa y devolver la respuesta no modificada.
 * 
 * 
 */
abstract public class AccionesDelClienteTarjetaBrinovikWebService {

	/**
	 * Objeto que representa al servicio web. Es final, no debe ser
	 * modificado una vez seteado.
	 */
	private final TarjetaBrinovikSOAPService	tarjetaService;

	/**
	 * Puerto del Servicio web. Es final, no debe ser modificado una vez
	 * seteado.
	 */
	private final ValidarTarjeta			port;

	/**
	 * Wrapper del mensaje de ida, que permite acceder a sus datos como objetos
	 * propios del servicio web.
	 */
	protected final MensajeAdesfaValidacionAdapter	wrapperIda;

	/**
	 * Mensaje a enviar al servicio web, del tipo
	 * {@link com.brinovik.ft.adesfa.Mensaje adesfa.Mensaje}. No se modifica una
	 * vez asignado.
	 */
	protected final Mensaje							mensajeIda;

	/**
	 * Es el objeto retornado por una llamada al servicio web (objeto
	 * establecido en el momento de llamar a {@link #enviarMensaje()}). No es
	 * {@code final}, es opcional.
	 * 
	 * Mientras este atributo sea {@code null} se presupone que el servicio web
	 * NO ha sido ejecutado.
	 */
	protected Mensaje								mensajeRespuesta;

	/**
	 * Wrapper del mensaje de respuesta, que permite acceder a sus datos como
	 * objetos propios del servicio web.
	 * <p>
	 * Es {@code null} hasta que se env&iacute;a el mensaje;
	 * {@link #getWrapperRespuesta()} lo crea cuando hace falta.
	 * </p>
	 */
	protected MensajeAdesfaValidacionAdapter		wrapperRespuesta;

	/**
	 * Contructor que expone el m&iacute;nimo requerimiento para que el Cliente
	 * pueda enviar un mensaje.
	 * 
	 * <p>
	 * Se indica un objeto representativo de la conexi&oacute;n con el servicio
	 * web, del cual se obtiene el puerto.
	 * </p>
	 * <p>
	 * Se deja activa y lista la posibilidad inmediata de llamar al servicio web
	 * s&oacute;lo con {@link #enviarMensaje()}
	 * </p>
	 * 
	 * @param mensaje
	 *            Mensaje a enviar, con todos los datos ya incluidos
	 * @param conexion
	 *            Conexi&oacute;n al servicio web
	 */
	public AccionesDelClienteTarjetaBrinovikWebService( Mensaje mensaje , TarjetaBrinovikSOAPService conexion )
	{
		this.tarjetaService = conexion;
		// The port has to exist before setTimeOut, because setTimeOut writes into this port's
		// request context.
		this.port = tarjetaService.getValidarTarjetaPort();
		// A later call to setTimeOut overwrites the same two entries and replaces this default.
		this.setTimeOut(25 * 1000);
		this.mensajeIda = mensaje;
		// The wrapper and mensajeIda are the same message object.
		this.wrapperIda = new MensajeAdesfaValidacionAdapter(this.mensajeIda);
	}

	/**
	 * Asigna el tiempo m&aacute;ximo (en milisegundos) durante el cual se
	 * espera por una conexi&oacute;n y por una respuesta del servicio web.
	 * <p>
	 * El constructor asigna por defecto el valor 25000 (25 segundos).
	 * </p>
	 * 
	 * @param timeoutms
	 *            L&iacute;mite en milisegundos
	 */
	public void setTimeOut( int timeoutms )
	{
		// Connection and response get the same limit. The keys are the property names of the
		// JAX-WS implementation bundled with the JDK.
		Map<String, Object> timeOutContext = new HashMap<String, Object>();
		// configura el connection time out, el tiempo maximo de espera para
		// conectarse con el servicio
		timeOutContext.put( "com.sun.xml.internal.ws.connect.timeout", timeoutms );
		// configura el tiempo maximo de espera de la respuesta del servicio una
		// ves que el mismo recibe la peticion
		timeOutContext.put( "com.sun.xml.internal.ws.request.timeout", timeoutms );

		addRequestContexts( timeOutContext );

	}

	/**
	 * Agrega, del mapeo enviado, elementos al
	 * {@link #getRequestContext(ValidarTarjeta)} del puerto
	 * 
	 * @param contexts
	 *            Elementos a agregar al contexto del requerimiento
	 */
	private void addRequestContexts( Map<String, Object> contexts )
	{
		Map<String, Object> requestContext = getRequestContext( this.port );

		// Entries are copied one at a time, so request context keys that are not in contexts are
		// kept.
		for ( Map.Entry<String, Object> entry : contexts.entrySet() )
			requestContext.put( entry.getKey(), entry.getValue() );

	}

	/**
	 * Entrega el contexto del requerimiento del servicio web que est&aacute;
	 * disponible
	 * 
	 * @param validarTarjetaPort
	 *            Objeto {@code port} que provee el servicio Web
	 * @return Contexto del servicio web, que permite establecer la forma del
	 *         servicio web
	 */
	private Map<String, Object> getRequestContext( ValidarTarjeta validarTarjetaPort )
	{
		// The cast holds because JAX-WS port proxies implement BindingProvider.
		return ( (BindingProvider) validarTarjetaPort ).getRequestContext();
	}

	/**
	 * 
	 * Metodo que envia el mensaje de ida al servicio web y guarda la
	 * respuesta recibida.
	 * 
	 */
	public void enviarMensaje()
	{
		// validar treats the holder as in/out. After the call, holder.value holds the response and
		// not mensajeIda.
		Holder<Mensaje> holder = new Holder<Mensaje>( mensajeIda );
		port.validar( holder );
		// Every call sends the message again and replaces both the response and its wrapper.
		this.mensajeRespuesta = holder.value;
		this.wrapperRespuesta = new MensajeAdesfaValidacionAdapter(this.mensajeRespuesta);
	}

	/**
	 * Saber si la respuesta es OK (codigo de respuesta = 0)
	 * 
	 * @return true, si respuesta es OK, sino false
	 */
	public boolean isRespuestaOk()
	{
		// Calling this sends the message if it has not been sent yet. The code is trimmed, so " 0
		// " counts as OK, and a missing code becomes "" and is not OK.
		return this.codigoDeRespuesta().trim().equals( "0" );
	}

	/**
	 * Devuelve el saldo disponible (de crédito) en objeto BigDecimal.
	 * 
	 * @return BigDecimal con el saldo disponible.
	 */
	public BigDecimal saldoDisponible() throws NumberFormatException,
			ParseException
	{
		// An empty saldo has no digit, so extractNumber throws ParseException instead of
		// returning a number.
		return new BigDecimal( extractNumber( this.saldoDisponibleAsString() ) );
	}

	/**
	 * Devuelve el saldo disponible (de crédito).
	 * 
	 * @return String con el saldo disponible.
	 */
	public String saldoDisponibleAsString()
	{
		return getWrapperRespuesta().getSaldoDisponible() == null ? "" : getWrapperRespuesta().getSaldoDisponible();
	}

	/**
	 * Devuelve el saldo disponible (de crédito) con formato de moneda.
	 * 
	 * @return String con el saldo disponible.
	 */
	public String saldoDisponibleAsCurrency()
	{
		return getWrapperRespuesta().getSaldoDisponibleAsCurrency() == null ? "" : getWrapperRespuesta()
				.getSaldoDisponibleAsCurrency();
	}

	/**
	 * Extrae el primer número del texto, tomando el punto como separador de
	 * miles y la coma como separador decimal (ej. "$ 1.125,3" da "1125.3").
	 * 
	 * @param saldoMensualStr
	 *            Texto que contiene el monto
	 * @return El número con punto decimal, o vacío si el texto es null
	 */
	private String extractNumber( String saldoMensualStr ) throws ParseException
	{
		if ( saldoMensualStr != null )
		{
			// Keeps only the first run of digits, with at most one '.' and then one ','. For
			// example, "$ 1.125,30 x" gives "1.125,30", and "1.125.300" gives "1.125".
			Pattern numero = Pattern.compile( "[^0-9]*([0-9]+[.]?[0-9]*[,]?[0-9]*).*" );
			Matcher match = numero.matcher( saldoMensualStr );
			// When the text has no digit the match fails, and that is a ParseException.
			if ( !match.matches() )
				throw new ParseException( saldoMensualStr, 0 );
			String regexGroup = match.group( 1 );

			regexGroup = regexGroup.replace( ".", "" ); // ese punto fraccionador
														// de miles
			regexGroup = regexGroup.replace( ',', '.' ); // cambio coma por punto
															// decimal

			return regexGroup;
		}
		return "";
	}

	/**
	 * Devuelve el código de respuesta del servicio web
	 * 
	 * @return String con el código de respuesta del servicio web.
	 */
	public String codigoDeRespuesta()
	{
		// A missing code becomes "", so callers can trim and compare without a null check.
		return getWrapperRespuesta().getCodRespuesta() == null ? "" : getWrapperRespuesta().getCodRespuesta();
	}

	/**
	 * Devuelve la descripción asociada al código de respuesta del servicio web.
	 * 
	 * @return String con la descripción de la respuesta del servicio web.
	 */
	public String descripcionRespuesta()
	{
		// Unlike codigoDeRespuesta, this does not map null to "".
		return getWrapperRespuesta().getDescripcionRespuesta();
	}

	/**
	 * Devuelve el id del mensaje, el nombre de la clase, el código de respuesta,
	 * la descripción correspondiente al código de respuesta y cualquier otro
	 * dato adicional (cuando exista).
	 * 
	 * @return String con el id del mensaje, el nombre de la clase, el código de
	 *         respuesta, su descripción y, cuando exista, cualquier otro dato
	 *         adicional.
	 */
	@Override
	@SuppressWarnings("javadoc")
	public String toString()
	{
		// Building this text sends the message if no response is held yet, so logging an unsent
		// action performs the call.
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append( "{ idMsj: " + mensajeIda.getEncabezadoMensaje().getIdMsj() + ", " );
		strBuilder.append( "accion: " + this.getClass().getName() + ", " );
		strBuilder.append( "codigo: " + this.codigoDeRespuesta() + ", " + "descripción: "
				+ getWrapperRespuesta().getDescripcionRespuesta() );
		if ( StringUtils.isNotBlank( getMensajeRespuesta().getEncabezadoMensaje().getRta().getMensaje() ) )
		{
			strBuilder.append( ", mensaje rta: " );
			strBuilder.append( getMensajeRespuesta().getEncabezadoMensaje().getRta().getMensaje() );
		}
		if ( getWrapperRespuesta().getRtaAdicional() != null
				&& getWrapperRespuesta().getRtaAdicional().size() > 0 )
		{
			strBuilder.append( ", respuestas adicionales: ( " );
			List<String> msgs = getWrapperRespuesta().getRtaAdicionalStrings();
			// The size was checked above, so get(0) exists. The first item is written with no
			// leading comma.
			String msg = msgs.get( 0 );
			msgs.remove( 0 );
			strBuilder.append( msg );
			for ( String tailMsg : msgs )
			{
				strBuilder.append( ", " );
				strBuilder.append( tailMsg );
			}
			strBuilder.append( ")" );
		}
		// The saldo is shown only on an OK response that includes one.
		if ( this.isRespuestaOk() && !this.saldoDisponibleAsString().isEmpty() )
		{
			strBuilder.append( ", " + "saldo disponible: " );
			strBuilder.append( this.saldoDisponibleAsString() );
		}
		strBuilder.append( " }" );

		return strBuilder.toString();
	}

	/**
	 * Obtiene el wrapper de la respuesta (parsea el mensajeRespuesta).
	 * 
	 * @return Wrapper asociado al mensaje de respuesta.
	 */
	public MensajeAdesfaValidacionAdapter getWrapperRespuesta()
	{
		// When the message has not been sent yet, enviarMensaje creates a wrapper first, and this
		// line then replaces it with a new one over the same response.
		if ( this.wrapperRespuesta == null )
			// Ejecuta el Servicio Web si aún no se envió el mensaje
			this.wrapperRespuesta = new MensajeAdesfaValidacionAdapter(getMensajeRespuesta());

		return this.wrapperRespuesta;
	}

	/**
	 * Obtiene el Mensaje de respuesta.
	 * 
	 * @return Mensaje con la respuesta.
	 */
	public Mensaje getMensajeRespuesta()
	{
		// If the service leaves the holder null, the field stays null and the next call sends the
		// message again.
		if ( this.mensajeRespuesta == null )
			// Ejecuta el Servicio Web y establece mensajeRespuesta
			this.enviarMensaje();

		return this.mensajeRespuesta;
	}

	/**
	 * Devuelve, en caso de existir, el id de la operación anterior.
	 * 
	 * @return String con id de la operación anterior.
	 */
	protected String operacionAnteriorAsString()
	{
		return getRtaAdicionalOrEmptyString( CodigoRtaAdicional.OPERACION_ANTERIOR );
	}

	/**
	 * Devuelve el saldo disponible mensual, si existiera disponible en el mensaje de respuesta, sino vacío.
	 * 
	 * @return saldo disponible mensual, si existiera disponible en el mensaje de respuesta, sino vacío.
	 */
	public String saldoDisponibleMensualAsString()
	{
		return getRtaAdicionalOrEmptyString( CodigoRtaAdicional.SALDO_DISPONIBLE_MENSUAL );
	}

	/**
	 * Devuelve el valor del código de repuesta adicional indicado como
	 * parámetro.
	 * 
	 * @param id
	 *            Código de respuesta adicional.
	 * @return String con el valor de la respuesta.
	 */
	protected String getRtaAdicionalOrEmptyString( CodigoRtaAdicional id )
	{
		String res = getWrapperRespuesta().getRtaAdicionalMap().get( id );
		return res == null ? "" : res;
	}

	/**
	 * Devuelve el saldo disponible mensual en objeto BigDecimal, si existe,
	 * sino NULL.
	 * 
	 * @return BigDecimal con el saldo disponible mensual, si existe, sino NULL.
	 */
	public BigDecimal saldoDisponibleMensual() throws ParseException{
		// The empty check comes first because extractNumber throws ParseException on text
		// that has no digit.
		return ( this.saldoDisponibleMensualAsString().isEmpty() ) ? null 
			: new BigDecimal( this.extractNumber( this.saldoDisponibleMensualAsString() ) );
	    }

}
