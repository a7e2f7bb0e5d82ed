#!/usr/bin/env python3
# A small stand-in for Traditum's web service, a remote service the POS's TraditumManager calls to
# authorize a prescription with HL7 v2.4 messages. It answers just the client's two calls:
# - POST /api/login with Basic credentials: a user of its own table gets a new bearer token
#   ({"access_token", "expires_in"}); others 401.
# - POST /api/enviarFlat with that bearer token and {"Msg": <HL7>, "MsgType": "SI"}: answers, as a JSON string, the
#   HL7 reply computed from the request. An authorization (ZQA^Z02) of an affiliate of its register approves each
#   practice of the plan's agreement (its codes below) for the quantity asked (ZAU B000) and refuses the others
#   (M005); the whole is B000, B001 (in part) or M635 (none); an affiliate it does not know is refused as a whole
#   (M035). A cancellation (ZQA^Z04) of a transaction it authorized is approved; of another, refused (M080).
# Usage: traditum.py PORT (./pos.sh starts it on 19260; the seed's node entry of the ente validador TRADITUM names
# http://localhost:19260/). Calls are logged to stdout.
import base64, itertools, json, secrets, sys, time
from http.server import HTTPServer, BaseHTTPRequestHandler

USUARIOS = {'FARMACIA': 'traditum'}
AFILIADOS = {'8000123401': 'ACOSTA', '8000123402': 'MOLINA'}
PRACTICAS = {'1001': 'IBUPROFENO 400 MG X 10 COMP', '1002': 'PARACETAMOL 500 MG X 20 COMP'}
DESCRIPCION = {'B000': 'Autorizada', 'B001': 'Autorizacion Parcial', 'M005': 'Prestacion inexistente',
               'M035': 'Credencial inexistente', 'M080': 'Autorizacion inexistente', 'M635': 'Rechazo Total'}
tokens = set()
autorizadas = set()
numeros = itertools.count(int(time.time()) % 100000 * 1000)


def segmentos(msg):
    return [s.split('|') for s in msg.replace('\n', '\r').split('\r') if s]


def campo(seg, n, comp=0):
    partes = seg[n].split('^') if len(seg) > n else ['']
    return partes[comp] if len(partes) > comp else ''


def estado(codigo):
    return '%s^%s' % (codigo, DESCRIPCION[codigo])


def responder(msg):
    segs = segmentos(msg)
    msh = segs[0]
    evento = campo(msh, 8, 1)
    prd = next(('|'.join(s) for s in segs if s[0] == 'PRD'), 'PRD')
    pid = next(s for s in segs if s[0] == 'PID')
    afiliado = campo(pid, 3)
    ahora = time.strftime('%Y%m%d%H%M%S')
    cabeza = ['MSH|^~\\&|SWISSHL7|SWISS^800006^IIN|%s|%s|%s||ZPA^%s^ZPA_Z02|%s|P|2.4|||NE|AL|ARG'
              % (msh[2], msh[3], ahora, evento, next(numeros)), 'MSA|AA|%s' % msh[9]]
    numero = str(next(numeros))
    if evento == 'Z04':
        zau = next(s for s in segs if s[0] == 'ZAU')
        anterior = campo(zau, 2)
        codigo = 'B000' if anterior in autorizadas else 'M080'
        autorizadas.discard(anterior)
        return cabeza + ['ZAU|%s|%s|%s' % (anterior, numero, estado(codigo)), prd, '|'.join(pid)]
    practicas = [s for s in segs if s[0] == 'PR1']
    pedidas = [campo(s, 8) for s in segs if s[0] == 'AUT']
    grupos, aprobadas = [], 0
    if afiliado in AFILIADOS:
        for i, pr1 in enumerate(practicas):
            codigo = campo(pr1, 3)
            pedida = pedidas[i] if i < len(pedidas) else '1'
            ok = codigo in PRACTICAS
            aprobadas += ok
            grupos += ['PR1|%d||%s^%s' % (i + 1, codigo, PRACTICAS.get(codigo, '')),
                       'AUT||||%s||%s%02d||%s|%s' % (ahora, numero, i + 1, pedida, pedida if ok else '0'),
                       'ZAU||%s%02d|%s' % (numero, i + 1, estado('B000' if ok else 'M005'))]
        general = 'B000' if aprobadas == len(practicas) else ('B001' if aprobadas else 'M635')
    else:
        general = 'M035'
    if general in ('B000', 'B001'):
        autorizadas.add(numero)
    return cabeza + ['AUT||||%s||%s' % (ahora, numero), 'ZAU||%s|%s' % (numero, estado(general)), prd,
                     'PID|||%s^^^SWISS^HC||%s' % (afiliado, AFILIADOS.get(afiliado, 'UNKNOWN')), 'IN1|1'] + grupos


class Traditum(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        auth = self.headers.get('Authorization', '')
        if self.path == '/api/login':
            usuario, _, clave = base64.b64decode(auth[6:] or b'').decode().partition(':') if auth.startswith('Basic ') else ('', '', '')
            if USUARIOS.get(usuario) != clave or not usuario:
                return self.send_error(401)
            token = secrets.token_hex(16)
            tokens.add(token)
            return self.enviar({'access_token': token, 'expires_in': 3600})
        if self.path == '/api/enviarFlat':
            if auth[7:] not in tokens:
                return self.send_error(401)
            msg = json.loads(body)['Msg']
            print('<<', msg.replace('\r', '\n'), flush=True)
            rta = '\r'.join(responder(msg))
            print('>>', rta.replace('\r', '\n'), flush=True)
            return self.enviar(rta)
        self.send_error(404)

    def enviar(self, obj):
        data = json.dumps(obj).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    HTTPServer(('127.0.0.1', int(sys.argv[1])), Traditum).serve_forever()
