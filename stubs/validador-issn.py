#!/usr/bin/env python3
"""A plain stand-in for the validator software of the ISSN (Neuquen's health insurer), on its folders.

The POS (IssnManager) writes each fixed-width request as IFDPT<puesto><seq><date>.in into <folder>/ida and waits for
the answer <same name less "in">ou in <folder>/rta. This stand-in answers a consumption (transaction 01) of an
affiliate of its own register (by document number) with the items its plan covers (60% of the price, for the units
asked) with the general code 1 (approved) and leaves the others out; an affiliate it does not know gets the general
code 0 (error) and the reason 9 (Afiliado Inexistente). An annulment (02) is answered with the general code it
expects. Usage: validador-issn.py [folder] (default /tmp/ftpos-issn).
"""
import os
import sys
import time

folder = sys.argv[1] if len(sys.argv) > 1 else "/tmp/ftpos-issn"
ida, rta = os.path.join(folder, "ida"), os.path.join(folder, "rta")
for d in ("ida", "rta", "bkp"):
    os.makedirs(os.path.join(folder, d), exist_ok=True)

AFILIADOS = {"28123456", "30987654"}
COBERTURA = {7790001: ("IBUPROFENO 400 MG X 10 COMP", 60), 7790002: ("PARACETAMOL 500 MG X 20 COMP", 60)}
secuencia = [int(time.time()) % 100000]


def answer(req):
    tipo, plan, dni, tipo_dni = req[0:2], req[2:6], req[6:14], req[14:16]
    cantidad = int(req[59:61] or 0)
    secuencia[0] += 1
    cabecera = dni + tipo_dni + plan + req[16:18] + "%012d" % secuencia[0] + time.strftime("%d%m%Y%H:%M:%S")
    if tipo == "02":
        return cabecera + "%03d" % cantidad
    if dni not in AFILIADOS:
        return cabecera + "00" + "009" + "000"
    items = []
    for i in range(cantidad):
        item = req[61 + 31 * i:92 + 31 * i]
        troquel, barras, unidades, precio = item[0:8], int(item[8:21]), int(item[21:23]), int(item[23:31])
        if barras not in COBERTURA:
            continue
        descripcion, porcentaje = COBERTURA[barras]
        cubierto = precio * unidades * porcentaje // 100
        items.append(troquel + "%013d" % barras + "%08d" % precio + "%08d" % cubierto + "%03d" % unidades
                     + descripcion[:30].ljust(30) + "000")
    return cabecera + "01" + "000" + "%03d" % cantidad + "".join(items)


print("ISSN validator stand-in on", folder, flush=True)
while True:
    for name in sorted(os.listdir(ida)):
        if not name.lower().endswith(".in"):
            continue
        path = os.path.join(ida, name)
        with open(path, encoding="latin-1") as f:
            req = f.read()
        res = answer(req)
        os.remove(path)
        tmp = os.path.join(rta, name + ".tmp")
        with open(tmp, "w", encoding="latin-1") as f:
            f.write(res)
        os.rename(tmp, os.path.join(rta, name[:-2] + "ou"))
        print(time.strftime("%H:%M:%S"), name, req[:61], "->", res[:52], (len(res) - 52) // 73, "items", flush=True)
    time.sleep(0.3)
