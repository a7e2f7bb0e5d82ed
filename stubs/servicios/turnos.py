#!/usr/bin/env python3
# A stand-in for the queue (turnos) REST server, which is a remote service: it keeps the queues of the
# counter in memory and answers the calls that VentasTurnosController makes (GET get_config,
# cola/<id>/estado, cola/<id>/actual, cola/<id>/siguiente, cola/<id>/anterior, cola/<id>/set?numero=N),
# each computed from the request. Every queue starts with tickets 1..N already taken from the dispenser and
# none called; siguiente calls the next taken ticket (or answers "No hay turnos en espera" with current "0"
# when none is waiting), anterior goes back one, set calls again a number already called (anything else is
# refused with a message), actual and estado tell the current number and how many wait. The "from" parameter
# (the counter's short name) is kept as the caller of the current number. Extra tracing parameters
# (extraData, puesto, usuario...) are ignored.
# Usage: turnos.py PORT (./pos.sh starts it on 19222; the setting URL_ZTURNOS is http://localhost:19222/).
# Calls are logged to stdout.
import sys, json, datetime
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

# id -> queue: name, prefix, color, tickets taken, number called (0 = none), who called it, when
COLAS = {
    1: {'nombre': 'Farmacia', 'prefijo': 'F', 'color': '#3366cc', 'tomados': 5, 'actual': 0, 'from': '', 'fecha': ''},
    2: {'nombre': 'Perfumería', 'prefijo': 'P', 'color': '#cc3366', 'tomados': 0, 'actual': 0, 'from': '', 'fecha': ''},
}

def ahora():
    return datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')

INICIO = ahora()

def numero(c, n):
    return str(n) if n > 0 else ''

def esperando(c):
    return max(c['tomados'] - c['actual'], 0)

def movimiento(c, paso, desde):
    nuevo = c['actual'] + paso
    if nuevo < 1 or nuevo > c['tomados']:
        msg = 'No hay turnos en espera' if paso > 0 else 'No hay turnos anteriores'
        return {'current': '0', 'waiting_in_line': esperando(c), 'id_cliente': '', 'message': msg, 'status': 'error'}
    c['actual'], c['from'], c['fecha'] = nuevo, desde, ahora()
    return {'current': str(nuevo), 'waiting_in_line': esperando(c), 'id_cliente': '', 'message': '', 'status': 'ok'}

def responder(ruta, q):
    partes = ruta.strip('/').split('/')
    desde = q.get('from', [''])[0]
    if partes == ['get_config']:
        return {'colas': {str(i): {'id': i, 'nombre': c['nombre'], 'prefijo': c['prefijo'], 'color': c['color']}
                          for i, c in COLAS.items()}, 'grupos': {}, 'pantallas': {}}
    if len(partes) != 3 or partes[0] != 'cola' or not partes[1].isdigit() or int(partes[1]) not in COLAS:
        return None
    idc = int(partes[1])
    c = COLAS[idc]
    op = partes[2]
    if op == 'estado':
        cur = {'number': numero(c, c['actual']), 'date_changed': c['fecha'], 'from': c['from']} if c['actual'] else None
        last = {'number': str(c['tomados']), 'date_added': INICIO} if c['tomados'] else None
        return {'current': cur, 'waiting_in_line': esperando(c), 'last_ticket': last, 'id_cliente': ''}
    if op == 'actual':
        return {'current': numero(c, c['actual']), 'waiting_in_line': esperando(c), 'id_cliente': '', 'message': ''}
    if op == 'siguiente':
        return movimiento(c, 1, desde)
    if op == 'anterior':
        return movimiento(c, -1, desde)
    if op == 'set':
        n = q.get('numero', [''])[0]
        if not n.isdigit() or int(n) < 1 or int(n) > c['actual']:
            return {'numero': '', 'id_cola': idc, 'status': 'error', 'message': 'El número ' + n + ' no fue llamado en esta cola'}
        c['from'], c['fecha'] = desde, ahora()
        return {'numero': n, 'id_cola': idc, 'status': 'ok', 'message': ''}
    return None

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        u = urlparse(self.path)
        q = parse_qs(u.query)
        r = responder(u.path, q)
        body = json.dumps(r if r is not None else {'message': 'no such call'}).encode('utf-8')
        self.send_response(200 if r is not None else 404)
        self.send_header('Content-Type', 'application/json;charset=UTF-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        extra = {k: v[0] for k, v in q.items() if k in ('numero', 'from', 'extraData')}
        print(ahora(), 'GET', u.path, extra, '->', body.decode('utf-8'), flush=True)

    def log_message(self, *a):
        pass

if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 19222
    print(ahora(), 'queue (turnos) stand-in on port', port, flush=True)
    HTTPServer(('127.0.0.1', port), Handler).serve_forever()
