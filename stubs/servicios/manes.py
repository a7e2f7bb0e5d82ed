#!/usr/bin/env python3
# A stand-in for Manes's points REST service, a remote service that the sale's validator
# ValidadorSumaPuntosManes (format 45, MANES_SUMA_PUNTOS) calls at the url of its ente validador's node entry. It
# answers the calls that validator makes, computed from the request and the clients it keeps:
# POST .../authorize names the client by card_number or by document (document_type dni, document_number) and the
# products (barcode, amount, to_pay, pvp): it gives each product a point per 10 pesos of to_pay to the client and
# one per 100 to the seller (no discount; none to a product without barcode, which it does not know) and keeps the
# authorization pending; POST .../confirm (authorization_id)
# adds those points to the client and answers the sale's id; POST .../<sale id>/cancel takes them back. A client
# it does not know or an unknown authorization or sale is refused (status "error" and
# its message). The clients live while it runs. Usage: manes.py PORT (./pos.sh starts it on 19467). Calls are
# logged to stdout.
import json
import sys
import time
from decimal import Decimal
from http.server import HTTPServer, BaseHTTPRequestHandler

# the clients it knows: card number -> document, name, points
CLIENTES = {'7000490001': {'dni': '30490001', 'name': 'LUNA SOFIA', 'points': 1200}}
AUTORIZACIONES = {}  # authorization id -> (card, points of each product)
VENTAS = {}  # sale id -> (card, points added)
secuencia = [49000]


class Error(Exception):
    pass


def siguiente(prefijo):
    secuencia[0] += 1
    return '%s%d' % (prefijo, secuencia[0])


def cliente(pedido):
    for tarjeta, c in CLIENTES.items():
        if (pedido.get('card_number') or '') == tarjeta or (
                pedido.get('document_type') == 'dni' and (pedido.get('document_number') or '') == c['dni']):
            return tarjeta
    raise Error('Cliente inexistente: %s' % (pedido.get('card_number') or pedido.get('document_number')))


def autorizar(pedido):
    tarjeta = cliente(pedido)
    productos = []
    for p in pedido.get('products') or []:
        a_pagar = Decimal(p.get('to_pay') or '0') if p.get('barcode') else Decimal('0')
        productos.append({'barcode': p.get('barcode') or '', 'discount': '0', 'pvp': p.get('pvp'),
                          'client_points': str(int(a_pagar // 10)), 'seller_points': str(int(a_pagar // 100))})
    puntos = sum(int(p['client_points']) for p in productos)
    autorizacion = siguiente('A')
    AUTORIZACIONES[autorizacion] = (tarjeta, puntos)
    c = CLIENTES[tarjeta]
    ahora = time.strftime('%Y-%m-%dT%H:%M:%S.00-03:00')
    return {'status': 'ok', 'message': 'Autorizado', 'authorization': {
        'id': autorizacion, 'message': ['Suma %d puntos' % puntos], 'created_at': ahora, 'updated_at': ahora,
        'ticket': pedido.get('ticket'),
        'client': {'card_number': tarjeta, 'name': c['name'], 'points': str(puntos),
                   'accumulated_points': str(c['points'] + puntos)},
        'seller': {'card_number': pedido.get('seller_card_number'),
                   'points': str(sum(int(p['seller_points']) for p in productos))},
        'products': productos}}


def confirmar(pedido):
    autorizacion = pedido.get('authorization_id')
    if autorizacion not in AUTORIZACIONES:
        raise Error('Autorizacion inexistente: %s' % autorizacion)
    tarjeta, puntos = AUTORIZACIONES.pop(autorizacion)
    CLIENTES[tarjeta]['points'] += puntos
    venta = siguiente('V')
    VENTAS[venta] = (tarjeta, puntos)
    return {'status': 'ok', 'message': 'Venta confirmada', 'sale_id': venta}


def cancelar(venta):
    if venta not in VENTAS:
        raise Error('Venta inexistente: %s' % venta)
    tarjeta, puntos = VENTAS.pop(venta)
    CLIENTES[tarjeta]['points'] -= puntos
    return {'status': 'ok', 'message': 'Venta %s anulada: resta %d puntos' % (venta, puntos)}


class Handler(BaseHTTPRequestHandler):
    def responder(self, cuerpo):
        datos = json.dumps(cuerpo).encode()
        print(self.command, self.path, '->', datos.decode(), flush=True)
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def do_POST(self):
        pedido = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        print('POST', self.path, json.dumps(pedido), flush=True)
        partes = self.path.split('?')[0].rstrip('/').split('/')
        try:
            if partes[-1] == 'authorize':
                return self.responder(autorizar(pedido))
            if partes[-1] == 'confirm':
                return self.responder(confirmar(pedido))
            if partes[-1] == 'cancel':
                return self.responder(cancelar(partes[-2]))
            raise Error('Accion desconocida: ' + partes[-1])
        except Error as e:
            self.responder({'status': 'error', 'message': str(e)})


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
