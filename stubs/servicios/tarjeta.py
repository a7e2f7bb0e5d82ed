#!/usr/bin/env python3
# A stand-in for the pharmacy's current-account card server (SOAP, the operation validar of
# TarjetaBrinovikSOAPService), a remote service that the card's web service client
# (TarjetaBrinovikWebServiceClientImpl, through MediosDePagoWebServiceManager) calls. It publishes its WSDL at
# /ftweb/tarjetaws/ValidarTarjeta?wsdl and answers each ADESFA message by its action (CodAccion), computed from
# the request and the cards it keeps: a sale (590020) or a cash shortfall (590520) is approved while the card's
# available balance covers it, the balance goes down and the answer carries an authorization number made of
# a sequence and the approved amount; a receipt (590120) and a credit note (50210) give the amount back, their
# voids (50110, 50010) undo them by that number; a balance query (590420) tells what is available. A card it
# does not know (code 14) or an amount over its balance (code 51) is refused. The balances live while it runs.
# Usage: tarjeta.py PORT (./pos.sh starts it on 18244; the seed's node entry of the ente validador CUENTA
# CORRIENTE names http://localhost:18244/ftweb/tarjetaws/ValidarTarjeta?wsdl). Calls are logged to stdout.
import sys
import xml.etree.ElementTree as ET
from decimal import Decimal
from http.server import HTTPServer, BaseHTTPRequestHandler

NS = 'validartarjetans'
Q = '{%s}' % NS
PATH = '/ftweb/tarjetaws/ValidarTarjeta'
# the cards the server knows, by number, with their credit limit
SALDOS = {'6042000000000001': Decimal('5000.00'), '6042000000000002': Decimal('1500.00')}
OPERACIONES = {}  # authorization number -> (card, amount that was taken from its balance)
secuencia = [0]

WSDL = '''<?xml version="1.0" encoding="UTF-8"?>
<definitions name="TarjetaBrinovikSOAPService" targetNamespace="validartarjetans" xmlns="http://schemas.xmlsoap.org/wsdl/"
    xmlns:tns="validartarjetans" xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/" xmlns:xsd="http://www.w3.org/2001/XMLSchema">
  <types>
    <xsd:schema targetNamespace="validartarjetans" elementFormDefault="qualified">
      <xsd:complexType name="mensaje"><xsd:sequence><xsd:element name="MensajeADESFA" type="xsd:anyType"/></xsd:sequence></xsd:complexType>
      <xsd:element name="validar" type="tns:mensaje"/>
      <xsd:element name="validarResponse" type="tns:mensaje"/>
    </xsd:schema>
  </types>
  <message name="validar"><part name="parameters" element="tns:validar"/></message>
  <message name="validarResponse"><part name="parameters" element="tns:validarResponse"/></message>
  <portType name="ValidarTarjeta">
    <operation name="validar"><input message="tns:validar"/><output message="tns:validarResponse"/></operation>
  </portType>
  <binding name="ValidarTarjetaPortBinding" type="tns:ValidarTarjeta">
    <soap:binding transport="http://schemas.xmlsoap.org/soap/http" style="document"/>
    <operation name="validar">
      <soap:operation soapAction="urn:validar"/>
      <input><soap:body use="literal"/></input>
      <output><soap:body use="literal"/></output>
    </operation>
  </binding>
  <service name="TarjetaBrinovikSOAPService">
    <port name="ValidarTarjetaPort" binding="tns:ValidarTarjetaPortBinding"><soap:address location="%s"/></port>
  </service>
</definitions>'''


def hijo(padre, ruta):
    """The element at ruta (names separated by /) under padre, made when missing."""
    for nombre in ruta.split('/'):
        e = padre.find(Q + nombre)
        if e is None:
            e = ET.SubElement(padre, Q + nombre)
        padre = e
    return padre


def texto(padre, ruta):
    e = padre.find('/'.join(Q + n for n in ruta.split('/')))
    return (e.text or '').strip() if e is not None else ''


def autorizar(tarjeta, monto):
    """Takes monto from the card's balance: the authorization number, or the refusal (code, text)."""
    if monto > SALDOS[tarjeta]:
        return None, ('51', 'Monto superior al saldo disponible de la tarjeta')
    SALDOS[tarjeta] -= monto
    secuencia[0] += 1
    nro = '%04d%08d' % (secuencia[0], int(monto * 100))
    OPERACIONES[nro] = (tarjeta, monto)
    return nro, ('0', 'APROBADA')


def devolver(tarjeta, monto):
    SALDOS[tarjeta] += monto
    secuencia[0] += 1
    nro = '%04d%08d' % (secuencia[0], int(monto * 100))
    OPERACIONES[nro] = (tarjeta, -monto)
    return nro, ('0', 'APROBADA')


def anular(tarjeta, nro):
    """Undoes the operation nro of the card: what it took from the balance is given back."""
    tarjeta_op, monto = OPERACIONES.get(nro, (None, None))
    if tarjeta_op != tarjeta:
        return None, ('25', 'Operacion %s inexistente' % nro)
    del OPERACIONES[nro]
    SALDOS[tarjeta] += monto
    return nro, ('0', 'APROBADA')


def responder(mensaje):
    accion = texto(mensaje, 'EncabezadoMensaje/CodAccion')
    tarjeta = texto(mensaje, 'EncabezadoReceta/Credencial/Numero')
    monto_txt = texto(mensaje, 'EncabezadoReceta/MedioPago/MontoTrx')
    monto = Decimal(monto_txt) if monto_txt else Decimal(0)
    nro, rta = None, ('14', 'Tarjeta %s inexistente' % tarjeta)
    if tarjeta in SALDOS:
        if accion in ('590020', '590520'):
            nro, rta = autorizar(tarjeta, monto)
        elif accion in ('590120', '50210'):
            nro, rta = devolver(tarjeta, monto)
        elif accion in ('50010', '50110'):
            nro, rta = anular(tarjeta, texto(mensaje, 'EncabezadoMensaje/NroReferencia'))
        elif accion == '590420':
            rta = ('0', 'APROBADA')
        else:
            rta = ('12', 'Accion %s no soportada' % accion)
    r = hijo(mensaje, 'EncabezadoMensaje/Rta')
    hijo(r, 'CodRtaGeneral').text, hijo(r, 'Descripcion').text = rta
    hijo(mensaje, 'EncabezadoMensaje/NroReferencia').text = nro or ''
    if tarjeta in SALDOS:
        hijo(mensaje, 'EncabezadoReceta/MedioPago/Saldo').text = str(SALDOS[tarjeta])
    return accion, tarjeta, monto, rta, nro


class Handler(BaseHTTPRequestHandler):
    def enviar(self, cuerpo):
        datos = cuerpo.encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'text/xml; charset=utf-8')
        self.send_header('Content-Length', str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def do_GET(self):
        self.enviar(WSDL % ('http://localhost:%d%s' % (self.server.server_port, PATH)))

    def do_POST(self):
        raiz = ET.fromstring(self.rfile.read(int(self.headers.get('Content-Length', 0))))
        mensaje = next(raiz.iter(Q + 'MensajeADESFA'))
        accion, tarjeta, monto, rta, nro = responder(mensaje)
        print('validar accion=%s tarjeta=%s monto=%s -> %s %s nro=%s saldo=%s'
              % (accion, tarjeta, monto, rta[0], rta[1], nro, SALDOS.get(tarjeta)), flush=True)
        ET.register_namespace('t', NS)
        self.enviar('<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>'
                    '<t:validarResponse xmlns:t="%s">%s</t:validarResponse></soap:Body></soap:Envelope>'
                    % (NS, ET.tostring(mensaje, encoding='unicode')))

    def log_message(self, *a):
        pass


HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
