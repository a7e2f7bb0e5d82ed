#!/usr/bin/env python3
# A stand-in for the Monroe Americana wholesaler's availability web service (SOAP, ConsultaDisponibilidadProducto),
# a remote service that the purchasing perspective's supplier stock query (MonroeWSManager) calls. It publishes
# its WSDL at /monroe?wsdl (the service, in the namespace of the client's service class, imports the port type of
# namespace "wsmasa" from /monroe?wsdl=wsmasa) and answers each item of a query from a stock table of its own,
# keyed by barcode: estado 1 (disponible) when its stock covers the quantity asked, 2 (insuficiente) when it
# covers part of it, 3 (en falta) when it has none; an item's quantity is echoed. A query without the client's
# code (CodigoClienteDomicilio) is a SOAP fault. It also serves Monroe's receipt service
# (ObtenerComprobanteMonroeWebServiceClient): GET /monroe/comprobantes/FC-<letter>-<sale point>-<number> answers, as
# JSON, the receipt of that number from a table of receipts of its own (header, items with their 21% IVA, totals
# summed from the items); an unknown number is 404.
# Usage: monroe.py PORT (./pos.sh starts it on 19250; the seed's node entry of the ente validador WS MONROE names
# http://localhost:19250/monroe?wsdl). Calls are logged to stdout.
import json, re, sys
from http.server import HTTPServer, BaseHTTPRequestHandler
from xml.sax.saxutils import escape

STOCK = {'7790001': 50, '7790002': 1, '7790003': 0}

# the receipts: date and items (the client's product id, barcode, name, units, unit price)
RECIBOS = {'FC-A-0003-00000125': ('2026-12-15 10:00:00', [(3, '7790003', 'ALCOHOL EN GEL 250 ML', 2, 1380.0),
                                                          (1, '7790001', 'IBUPROFENO 400 MG X 10 COMP', 3, 905.0)])}

def recibo(numero):
    fecha, lineas = RECIBOS[numero]
    items = [{'item_id': i + 1, 'producto_id': producto, 'codigo_barra': codigo, 'descripcion': nombre, 'unidades': unidades,
              'bruto': round(unidades * precio, 2), 'neto': round(unidades * precio, 2), 'descuento': 0,
              'arrayImpuestos': [{'tipo': 'IVA', 'descripcion': 'IVA 21%', 'importe': round(unidades * precio * 0.21, 2)}]}
             for i, (producto, codigo, nombre, unidades, precio) in enumerate(lineas)]
    neto = round(sum(i['neto'] for i in items), 2)
    iva = round(sum(i['arrayImpuestos'][0]['importe'] for i in items), 2)
    return {'Comprobante': {
        'Cabecera': {'fecha': fecha, 'pdf': '', 'termino_de_pago': 'NET 30',
                     'Autorizacion': {'codigo': '7' + numero[-8:].rjust(13, '0'), 'vencimiento': fecha},
                     'Resumen': {'numero': numero[-8:], 'fecha_cierre': fecha}},
        'Detalle': {'arrayItems': items},
        'Total': {'bruto': neto, 'neto': neto, 'total': round(neto + iva, 2),
                  'arrayImpuestos': [{'tipo': 'IVA', 'descripcion': 'IVA 21%', 'importe': iva}]}}}

WSDL = '''<?xml version="1.0" encoding="UTF-8"?>
<wsdl:definitions name="ConsultaDisponibilidadProductoService" targetNamespace="http://servicios.monroeamericana.com.ar/"
  xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/" xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/" xmlns:m="wsmasa">
  <wsdl:import namespace="wsmasa" location="http://%(host)s/monroe?wsdl=wsmasa"/>
  <wsdl:service name="ConsultaDisponibilidadProductoService">
    <wsdl:port name="ConsultaDisponibilidadProductoPort" binding="m:ConsultaDisponibilidadProductoBinding">
      <soap:address location="http://%(host)s/monroe"/>
    </wsdl:port>
  </wsdl:service>
</wsdl:definitions>'''

WSDL_WSMASA = '''<?xml version="1.0" encoding="UTF-8"?>
<wsdl:definitions name="IConsultaDisponibilidadProducto" targetNamespace="wsmasa" xmlns:m="wsmasa"
  xmlns:wsdl="http://schemas.xmlsoap.org/wsdl/" xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/"
  xmlns:xs="http://www.w3.org/2001/XMLSchema">
  <wsdl:types>
    <xs:schema targetNamespace="wsmasa">
      <xs:element name="ConsultaDisponibilidadProducto" type="xs:anyType"/>
      <xs:element name="RespuestaConsultaDisponibilidadProducto" type="xs:anyType"/>
    </xs:schema>
  </wsdl:types>
  <wsdl:message name="ConsultaDisponibilidadProducto"><wsdl:part name="ConsultaDisponibilidadProducto" element="m:ConsultaDisponibilidadProducto"/></wsdl:message>
  <wsdl:message name="ConsultaDisponibilidadProductoResponse"><wsdl:part name="RespuestaConsultaDisponibilidadProducto" element="m:RespuestaConsultaDisponibilidadProducto"/></wsdl:message>
  <wsdl:portType name="IConsultaDisponibilidadProducto">
    <wsdl:operation name="ConsultaDisponibilidadProducto">
      <wsdl:input message="m:ConsultaDisponibilidadProducto"/>
      <wsdl:output message="m:ConsultaDisponibilidadProductoResponse"/>
    </wsdl:operation>
  </wsdl:portType>
  <wsdl:binding name="ConsultaDisponibilidadProductoBinding" type="m:IConsultaDisponibilidadProducto">
    <soap:binding style="document" transport="http://schemas.xmlsoap.org/soap/http"/>
    <wsdl:operation name="ConsultaDisponibilidadProducto">
      <soap:operation soapAction=""/>
      <wsdl:input><soap:body use="literal"/></wsdl:input>
      <wsdl:output><soap:body use="literal"/></wsdl:output>
    </wsdl:operation>
  </wsdl:binding>
</wsdl:definitions>'''

def texto(xml, tag):
    m = re.search(r'<(?:\w+:)?%s\b[^>]*>([^<]*)</' % tag, xml)
    return m.group(1).strip() if m else ''

def item(codigo, nombre, cantidad):
    stock = STOCK.get(codigo, 0)
    estado, descripcion = (1, 'Disponible') if stock >= cantidad else ((2, 'Insuficiente') if stock > 0 else (3, 'En falta'))
    return ('<Item><Respuesta><Resultado>%s</Resultado><Stock><Estado>%d</Estado><Descripcion>%s</Descripcion></Stock>'
            '</Respuesta><Producto><ItemIdDrogueria>%d</ItemIdDrogueria><CodigoBarras>%s</CodigoBarras><Nombre>%s</Nombre>'
            '</Producto><Cantidad>%d</Cantidad></Item>') % (
        'Stock: %d' % stock, estado, descripcion, int(codigo[-4:]) if codigo[-4:].isdigit() else 0,
        escape(codigo), escape(nombre), cantidad)

def responder(cuerpo):
    if not texto(cuerpo, 'CodigoClienteDomicilio'):
        return 500, ('<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Falta el código de cliente'
                     '</faultstring></soap:Fault>')
    items = ''.join(item(texto(i, 'CodigoBarras'), texto(i, 'Nombre'), int(texto(i, 'Cantidad') or 0))
                    for i in re.findall(r'<(?:\w+:)?Item\b.*?</(?:\w+:)?Item>', cuerpo, re.S))
    return 200, ('<m:RespuestaConsultaDisponibilidadProducto xmlns:m="wsmasa"><Respuesta><Resultado>OK</Resultado>'
                 '</Respuesta><Items>%s</Items></m:RespuestaConsultaDisponibilidadProducto>' % items)

class Handler(BaseHTTPRequestHandler):
    def enviar(self, estado, texto_, tipo='text/xml; charset=utf-8'):
        datos = texto_.encode('utf-8')
        self.send_response(estado)
        self.send_header('Content-Type', tipo)
        self.send_header('Content-Length', str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def do_GET(self):
        host = self.headers.get('Host', 'localhost:%d' % self.server.server_port)
        if self.path.startswith('/monroe/comprobantes/'):
            numero = self.path.rsplit('/', 1)[1]
            print('GET %s' % self.path, flush=True)
            if numero not in RECIBOS:
                return self.enviar(404, json.dumps({'error': 'Comprobante %s inexistente' % numero}), 'application/json')
            return self.enviar(200, json.dumps(recibo(numero)), 'application/json')
        if self.path.endswith('?wsdl=wsmasa'):
            self.enviar(200, WSDL_WSMASA)
        elif self.path.endswith('?wsdl'):
            self.enviar(200, WSDL % {'host': host})
        else:
            self.enviar(404, 'no encontrado', 'text/plain')

    def do_POST(self):
        cuerpo = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode('utf-8', 'replace')
        print('POST %s %s' % (self.path, cuerpo), flush=True)
        if 'Envelope' not in cuerpo:
            return self.enviar(200, '', 'text/plain')
        estado, respuesta = responder(cuerpo)
        print('-> %d %s' % (estado, respuesta), flush=True)
        self.enviar(estado, '<soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body>%s'
                            '</soap:Body></soap:Envelope>' % respuesta)

    def log_message(self, *args):
        pass

if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 19250), Handler).serve_forever()
