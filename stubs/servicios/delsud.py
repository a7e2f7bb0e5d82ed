#!/usr/bin/env python3
# A stand-in for DROGUERIA DEL SUD's invoice web service (REST, XML in the namespace http://www.delsud.com.ar/api), a
# remote service that the purchasing perspective's digital invoice by web (FacturaDigitalWebDELSUD through
# DrogueriaDelSudWSManager) calls: POST .../ObtenerFacturasPorNroComprobante with a PeticionFacturasPorNumeroComprobante
# (the client's code and the invoice's legal number, sale point + letter + number, as 0003A00000901) answers the
# Factura of that number from a table of invoices of its own, for the clients of its own: header (net taxed, IVA and
# total summed from the lines at 21%), a FacturaLinea per product. An unknown client or number answers a Factura
# without header, which the client takes for an error.
# Usage: delsud.py PORT (./pos.sh starts it on 19251; the seed's node entry of FD DEL SUD WEB names
# http://localhost:19251/delsud/api/). Calls are logged to stdout.
# It also stands in for DEL SUD's pending-invoices service of the API-PR (the setting URL_API_PR names
# http://localhost:19251/delsud/api-pr/), which the receptions' "Facturas locales pendientes" (Ctrl+D) call with
# the client's code and key (headers idEmpresa, auth), the search with a bearer token of the central server's OAuth2:
# POST invoices/headers/search answers the headers of the client's invoices dated within the filter "fecha" (from,
# to) of the request, highest number first, a page of the request's size at a time; GET invoices/FC-<letter>-<sale
# point>-<number> answers that invoice of the client: header, a line per product (barcode, units, unit price, net,
# IVA 21%) and totals. A search without token, an unknown client or a wrong key: 401; an invoice of another client: 404.
import datetime, json, re, sys
from http.server import HTTPServer, BaseHTTPRequestHandler
from xml.sax.saxutils import escape

NS = 'http://www.delsud.com.ar/api'
CLIENTES = {'25570': 'FARMACIA CASA CENTRAL', '25001': 'FARMACIA CASA CENTRAL'}
CLAVES = {'25001': 'delsud25001'}
# the invoices: client, date and lines (barcode, description, units, unit price without IVA)
FACTURAS = {'0003A00000901': ('25570', '2026-12-16T09:30:00', [('7790001', 'IBUPROFENO 400 MG X 10 COMP', 2, 880.0),
                                                                 ('7790002', 'PARACETAMOL 500 MG X 20 COMP', 5, 590.0)]),
            '0003A00000903': ('25001', '2026-12-16T10:15:00', [('7790001', 'IBUPROFENO 400 MG X 10 COMP', 3, 880.0),
                                                                 ('7790002', 'PARACETAMOL 500 MG X 20 COMP', 4, 590.0)])}

def texto(xml, tag):
    m = re.search(r'<(?:\w+:)?%s>([^<]*)</(?:\w+:)?%s>' % (tag, tag), xml)
    return m.group(1).strip() if m else ''

def factura(cliente, numero):
    if cliente not in CLIENTES or FACTURAS.get(numero, ('',))[0] != cliente:
        return '<Factura xmlns="%s"/>' % NS
    _, fecha, lineas = FACTURAS[numero]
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

def cabecera(numero):
    fecha = FACTURAS[numero][1]
    return {'id': numero, 'fecha': fecha + '.000', 'tipo': 'FC', 'letra': numero[4], 'punto_de_venta': numero[:4],
            'numero': numero[5:], 'moneda': 'PES'}

def comprobante(numero):
    items, neto = [], 0.0
    for codigo, nombre, u, p in FACTURAS[numero][2]:
        monto = round(u * p, 2)
        neto += monto
        items.append({'codigo_barra': codigo, 'descripcion': nombre, 'unidades': u, 'pvp_unitario': p, 'bruto': monto,
                      'descuento': 0, 'neto': monto, 'total': round(monto * 1.21, 2),
                      'arrayImpuestos': [{'tipo': 'IVA', 'tasa': 21, 'importe': round(monto * 0.21, 2)}]})
    iva = round(neto * 0.21, 2)
    return {'Comprobante': {'Cabecera': cabecera(numero), 'Detalle': {'arrayItems': items},
                            'Total': {'lineas': len(items), 'bruto': neto, 'gravado': neto, 'neto': neto, 'total': round(neto + iva, 2),
                                      'arrayImpuestos': [{'tipo': 'IVA', 'descripcion': 'IVA 21%', 'tasa': 21, 'importe': iva}]}}}

def dia(texto):
    return datetime.datetime.strptime(texto[:10], '%Y-%m-%d').date()

class Handler(BaseHTTPRequestHandler):
    def api_pr(self, pedido):
        cliente = self.headers.get('idEmpresa', '')
        sin_token = self.command == 'POST' and not self.headers.get('Authorization', '').startswith('Bearer ')
        if sin_token or CLAVES.get(cliente) != self.headers.get('auth'):
            return 401, {'errores': {'codigo': '401', 'descripcion': 'Cliente o clave incorrectos'}}
        m = re.search(r'/invoices/FC-(\w)-(\d{4})-(\d{8})', self.path)
        if self.command == 'GET' and m:
            numero = m.group(2) + m.group(1) + m.group(3)
            if FACTURAS.get(numero, ('',))[0] != cliente:
                return 404, {'errores': {'codigo': '404', 'descripcion': 'Comprobante inexistente'}}
            return 200, comprobante(numero)
        if self.command == 'POST' and '/invoices/headers/search' in self.path:
            pedido = json.loads(pedido)
            desde, hasta = (dia(f) for f in next(f['valores'] for f in pedido['filtros'] if f['clave'] == 'fecha'))
            numeros = sorted((n for n, (c, fecha, _) in FACTURAS.items() if c == cliente and desde <= dia(fecha) <= hasta), reverse=True)
            pagina, tamano = pedido['paginacion']['pagina'], pedido['paginacion']['por_pagina']
            return 200, [{'Comprobante': {'Cabecera': cabecera(n)}} for n in numeros[(pagina - 1) * tamano:pagina * tamano]]
        return 404, {'errores': {'codigo': '404', 'descripcion': 'Recurso inexistente'}}

    def responder_json(self, pedido):
        estado, cuerpo = self.api_pr(pedido)
        cuerpo = json.dumps(cuerpo).encode('utf-8')
        print('DELSUD API-PR %s %s cliente %s -> %d %d bytes' % (self.command, self.path, self.headers.get('idEmpresa'), estado, len(cuerpo)), flush=True)
        self.send_response(estado)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    def do_GET(self):
        self.responder_json('')

    def do_POST(self):
        pedido = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        if '/api-pr/' in self.path:
            return self.responder_json(pedido)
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
