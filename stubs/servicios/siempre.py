#!/usr/bin/env python3
# A stand-in for the Siempre loyalty API (points and current account), a remote service that the POS's API-OS
# client (ApiOsClient, through SiempreService and the operations of SiempreOperationFactory) calls at the setting
# URL_API_OS. It answers the calls that client makes, computed from the request and the affiliates it keeps:
# POST siempre/report and siempre/sale record a sale, add a point per 10 pesos of its total and (sale, the
# current account) raise the affiliate's balance while its credit limit covers it; POST siempre/redeem pays the
# sale's total with points (a point a peso, rounded up) while the affiliate holds them, the points' payment row
# being what pays it (no ticket discount besides, which would pay it twice); POST siempre/cancel undoes
# a transaction by its id; GET siempre/account/<id>/summary tells the affiliate's points, balance and limit. An
# affiliate it does not know, more points than held or an amount over the limit is refused with an error body
# ({"message": ...}, HTTP 422). The affiliates live while it runs. Usage: siempre.py PORT (./pos.sh starts it on
# 18246). Calls are logged to stdout. The prescriptions of the same API (POST prescriptions/...) are answered by
# prescripciones.py beside it.
import json
import math
import re
import sys
from decimal import Decimal
from http.server import HTTPServer, BaseHTTPRequestHandler

import prescripciones

# the affiliates it knows, by id (the customer's external code): points, balance and credit limit
AFILIADOS = {24601: {'points': 3000, 'balance': Decimal('0'), 'limit': Decimal('5000')},
             24602: {'points': 100, 'balance': Decimal('0'), 'limit': Decimal('1000')},
             24603: {'points': 3000, 'balance': Decimal('0'), 'limit': Decimal('5000')},
             24604: {'points': 200, 'balance': Decimal('0'), 'limit': Decimal('1000')}}
TRANSACCIONES = {}  # transaction id -> (affiliate, points added, balance added)
secuencia = [24600]


class Error(Exception):
    pass


def afiliado(pedido):
    a = (pedido.get('affiliate') or {}).get('affiliateId')
    if a not in AFILIADOS:
        raise Error('Afiliado inexistente: %s' % a)
    return a


def registrar(a, puntos, saldo, voucher):
    secuencia[0] += 1
    t = secuencia[0]
    AFILIADOS[a]['points'] += puntos
    AFILIADOS[a]['balance'] += saldo
    TRANSACCIONES[t] = (a, puntos, saldo)
    voucher = voucher + ['Puntos: %d' % AFILIADOS[a]['points']]
    return {'transaction': {'transactionId': t, 'affiliateId': a, 'validationType': 'SIEMPRE'}, 'voucher': voucher}


def venta(pedido, cuenta):
    a = afiliado(pedido)
    total = Decimal(str(pedido.get('totalAmount') or 0))
    if cuenta and AFILIADOS[a]['balance'] + total > AFILIADOS[a]['limit']:
        raise Error('Monto superior al limite de credito del afiliado')
    puntos = int(total // 10)
    return registrar(a, puntos, total if cuenta else Decimal('0'), ['Venta %s' % total, 'Suma %d puntos' % puntos])


def canje(pedido):
    a = afiliado(pedido)
    total = Decimal(str(pedido.get('totalAmount') or 0))
    puntos = math.ceil(total)
    if puntos > AFILIADOS[a]['points']:
        raise Error('Puntos insuficientes: tiene %d, el canje pide %d' % (AFILIADOS[a]['points'], puntos))
    return registrar(a, -puntos, Decimal('0'), ['Canje de %d puntos' % puntos])


def anular(pedido):
    t = pedido.get('transactionId')
    if t not in TRANSACCIONES:
        raise Error('Transaccion inexistente: %s' % t)
    a, puntos, saldo = TRANSACCIONES.pop(t)
    return registrar(a, -puntos, -saldo, ['Anulada la transaccion %s' % t])


class Handler(BaseHTTPRequestHandler):
    def responder(self, codigo, cuerpo):
        datos = json.dumps(cuerpo, default=str).encode()
        print(self.command, self.path, '->', codigo, datos.decode(), flush=True)
        self.send_response(codigo)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def do_POST(self):
        pedido = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        print('POST', self.path, json.dumps(pedido), flush=True)
        accion = self.path.split('?')[0].rstrip('/').split('/')[-1]
        if self.path.startswith('/prescriptions/'):
            return self.responder(200, prescripciones.atender(accion, pedido))
        try:
            if accion in ('report', 'sale'):
                datos = venta(pedido, accion == 'sale')
            elif accion == 'redeem':
                datos = canje(pedido)
            elif accion == 'cancel':
                datos = anular(pedido)
            else:
                return self.responder(404, {'message': 'Accion desconocida: ' + accion})
            self.responder(200, {'status': 'success', 'message': 'Operacion aprobada', 'data': datos})
        except Error as e:
            self.responder(422, {'status': 422, 'message': str(e)})

    def do_GET(self):
        m = re.search(r'/siempre/account/([^/]+)/summary', self.path)
        a = int(m.group(1)) if m and m.group(1).isdigit() else None
        if a not in AFILIADOS:
            return self.responder(422, {'status': 422, 'message': 'Afiliado inexistente: %s' % (m and m.group(1))})
        s = AFILIADOS[a]
        self.responder(200, {'status': 'success', 'message': 'Resumen de cuenta', 'data': {
            'entityId': a, 'enabled': True, 'currentBalance': str(s['balance']), 'loyaltyFlag': True,
            'accumulatedPoints': s['points'], 'creditLimit': str(s['limit'])}})


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
