#!/usr/bin/env python3
# A stand-in for DROGUERIA DEL SUD's invoice web service (REST, XML in the namespace http://www.delsud.com.ar/api), a
# remote service that the purchasing perspective's digital invoice by web (#25, job 12, FacturaDigitalWebDELSUD through
# DrogueriaDelSudWSManager) calls: POST .../ObtenerFacturasPorNroComprobante with a PeticionFacturasPorNumeroComprobante
# (the client's code and the invoice's legal number, sale point + letter + number, as 0003A00000901) answers the
# Factura of that number from a table of invoices of its own, for the clients of its own: header (net taxed, IVA and
# total summed from the lines at 21%), a FacturaLinea per product. An unknown client or number answers a Factura
# without header, which the client takes for an error.
# Usage: delsud.py PORT (./pos.sh starts it on 19251; the seed's node entry of FD DEL SUD WEB names
# http://localhost:19251/delsud/api/). Calls are logged to stdout.
import re, sys
from http.server import HTTPServer, BaseHTTPRequestHandler
from xml.sax.saxutils import escape

NS = 'http://www.delsud.com.ar/api'
CLIENTES = {'25570': 'FARMACIA CASA CENTRAL'}
# the invoices: date and lines (barcode, description, units, unit price without IVA)
FACTURAS = {'0003A00000901': ('2026-12-16T09:30:00', [('7790001', 'IBUPROFENO 400 MG X 10 COMP', 2, 880.0),
                                                        ('7790002', 'PARACETAMOL 500 MG X 20 COMP', 5, 590.0)])}

def texto(xml, tag):
    m = re.search(r'<(?:\w+:)?%s>([^<]*)</(?:\w+:)?%s>' % (tag, tag), xml)
    return m.group(1).strip() if m else ''

def factura(cliente, numero):
    if cliente not in CLIENTES or numero not in FACTURAS:
        return '<Factura xmlns="%s"/>' % NS
    fecha, lineas = FACTURAS[numero]
    neto = round(sum(u * p for _, _, u, p in lineas), 2)
    iva = round(neto * 0.21, 2)
    filas = ''.join('<FacturaLinea><Item>%d</Item><CodigoBarra>%s</CodigoBarra><Descripcion>%s</Descripcion><CodigoIVA>21</CodigoIVA>'
                    '<Cantidad>%d</Cantidad><PrecioUnitario>%.2f</PrecioUnitario><PrecioTotal>%.2f</PrecioTotal></FacturaLinea>'
                    % (i + 1, codigo, escape(nombre), u, p, u * p) for i, (codigo, nombre, u, p) in enumerate(lineas))
    return ('<Factura xmlns="%s"><Cabecera><CodigoCliente>%s</CodigoCliente><TipoComprobante>FC</TipoComprobante>'
            '<Comprobante>%s</Comprobante><Cliente>%s</Cliente><NetoGravado>%.2f</NetoGravado><Exento>0</Exento><IVA>%.2f</IVA>'
            '<RG3337>0</RG3337><IngresosBrutos>0</IngresosBrutos><ImpTotal>%.2f</ImpTotal><Fecha>%s</Fecha>'
            '<CantidadLineas>%d</CantidadLineas></Cabecera><Lineas>%s</Lineas></Factura>'
            % (NS, cliente, numero, escape(CLIENTES[cliente]), neto, iva, neto + iva, fecha, len(lineas), filas))

class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        pedido = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        if not self.path.endswith('/ObtenerFacturasPorNroComprobante'):
            self.send_response(404)
            self.end_headers()
            return
        cliente, numero = texto(pedido, 'CodigoCliente'), texto(pedido, 'NumeroLegalComprobante')
        cuerpo = factura(cliente, numero).encode('utf-8')
        print('DELSUD factura %s del cliente %s -> %d bytes' % (numero, cliente, len(cuerpo)), flush=True)
        self.send_response(200)
        self.send_header('Content-Type', 'application/xml; charset=utf-8')
        self.send_header('Content-Length', str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    def log_message(self, *args):
        pass

if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
