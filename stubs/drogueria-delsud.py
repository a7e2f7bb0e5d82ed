#!/usr/bin/env python3
# A stand-in for DROGUERIA DEL SUD's order transmission software, which is no part of the program: it
# takes the order file the POS leaves in the exchange folder (ida/PEDIDOS.ASC, ExportDelSud: a 71-character line per
# product, "description(30),external code(9),units(4),troquel(9),barcode(13)", read by position) and writes its answer in rta/ as
# PEDIDOS01.res, one "R" line per product: its barcode (the article's code for it) in columns 8-47, in 53 blank when
# served in full, "D" when it had fewer (it serves what it has), "F" when it has none, "I" for an unknown code, and in
# 49-52 the units served when served in full, else the units it lacks (what the POS reads there: the units to ask
# again, ExportGenerico.ajustarItemOriginal). Its stock is a small table of its own. Usage: drogueria-delsud.py FOLDER (./pos.sh: /tmp/ftpos-delsud).
import os, sys, time

STOCK = {'7794001': 20, '7794002': 4, '7790003': 0}

def responder(carpeta):
    pedido = os.path.join(carpeta, 'ida', 'PEDIDOS.ASC')
    if not os.path.exists(pedido) or os.path.exists(os.path.join(carpeta, 'rta', 'PEDIDOS01.res')):
        return
    lineas = []
    for linea in open(pedido, encoding='ascii', errors='replace').read().splitlines():
        if len(linea) < 45:
            continue
        codigo, pedidas = linea[56:69].strip().lstrip('0'), int(linea[41:45])
        if codigo not in STOCK:
            servidas, estado = 0, 'I'
        else:
            servidas = min(pedidas, STOCK[codigo])
            estado = ' ' if servidas == pedidas else ('F' if servidas == 0 else 'D')
        lineas.append('R' + ' ' * 7 + codigo.ljust(40) + ' ' + '%04d' % (servidas if estado == ' ' else pedidas - servidas) + estado)
        print('DELSUD %s: pide %d, sirve %d %r' % (codigo, pedidas, servidas, estado), flush=True)
    with open(os.path.join(carpeta, 'rta', 'PEDIDOS01.res'), 'w') as rta:
        rta.write('\r\n'.join(lineas) + '\r\n')

if __name__ == '__main__':
    carpeta = sys.argv[1] if len(sys.argv) > 1 else '/tmp/ftpos-delsud'
    for sub in ('ida', 'rta', 'bkp/Ida', 'bkp/Rta'):
        os.makedirs(os.path.join(carpeta, sub), exist_ok=True)
    while True:
        responder(carpeta)
        time.sleep(1)
