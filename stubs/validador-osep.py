#!/usr/bin/env python3
"""A plain stand-in for the validator software of the OSEP (Mendoza's health insurer), on its folders.

The POS (OsepManager, OsepManager2) writes each fixed-width frame as <folder>/ida/_OSEP.1 ("trama=" then 31202 for an
authorization or 61202 for an annulment, the pharmacy as F or T and ten digits) and waits for the answer of the same
name in <folder>/rta. This stand-in answers an authorization of an affiliate of its own register, with a prescription
number and a prescriber's registration, with the return code 0000 and each item in the order asked: one its table
covers (by Alfabeta code) at its percentage of the price, for the units asked, the others with the drug flag 1 (not
covered); the footer totals them and gives a reference and an authorization number. An affiliate it does not know, or
a frame without a prescription number or registration, gets the return code 1000 and the reason. An annulment is
approved (0000) with the reference it names. Usage: validador-osep.py [folder] (default /tmp/ftpos-osep).
"""
import os
import sys
import time

folder = sys.argv[1] if len(sys.argv) > 1 else "/tmp/ftpos-osep"
ida, rta = os.path.join(folder, "ida"), os.path.join(folder, "rta")
for d in ("ida", "rta", "bkp"):
    os.makedirs(os.path.join(folder, d), exist_ok=True)

AFILIADOS = {200012345: "LOPEZ MARTA", 200067890: "ACOSTA JUAN"}
COBERTURA = {12345: 40, 23456: 40}  # Alfabeta code: percentage of the plan OSEP AMBULATORIO
secuencia = [int(time.time()) % 1000000]


def autorizacion(s):
    afiliado = int(s[39:59].replace("*", ""))
    receta, matricula = int(s[19:39]), int(s[68:74])
    if afiliado not in AFILIADOS:
        return "1000" + ("AFILIADO %d INEXISTENTE EN EL PADRON DE OSEP" % afiliado).ljust(150)
    if receta == 0 or matricula == 0:
        return "1000" + "FALTA EL NUMERO DE RECETA O LA MATRICULA DEL PRESCRIPTOR".ljust(150)
    cantidad = int(s[162:164])
    items, total, total_os = "", 0, 0
    for i in range(cantidad):
        item = s[164 + 47 * i:211 + 47 * i]
        unidades, alfabeta, precio = int(item[0:3]), int(item[4:17]), int(item[22:31])
        porcentaje = COBERTURA.get(alfabeta, 0)
        monto = precio * unidades * porcentaje // 100
        total += precio * unidades
        total_os += monto
        items += "0" + ("0" if porcentaje else "1") + "00" + "%05d" % (porcentaje * 100) + "0" + "%09d" % precio \
            + "%09d" % monto + "0" + "000000"
    secuencia[0] += 1
    cabecera = "0000" + "0" * 16 + "%02d" % cantidad
    pie = "%09d%09d" % (total, total_os) + "%012d" % secuencia[0] + time.strftime("%Y%m%d%H%M%S") \
        + "%012d" % (540000000000 + secuencia[0])
    return cabecera + items + pie


def anulacion(s):
    afiliado = int(s[39:59].replace("*", ""))
    return "0000" + "0" * 9 + time.strftime("%d%m%Y%H%M%S") + AFILIADOS.get(afiliado, "").ljust(25) \
        + ("FARMACIA " + s[6:16].lstrip("0")).ljust(25) + s[60:72]


print("OSEP validator stand-in on", folder, flush=True)
while True:
    for name in os.listdir(ida):
        if name.upper() != "_OSEP.1":
            continue
        path = os.path.join(ida, name)
        with open(path, encoding="latin-1") as f:
            req = f.read()
        s = req[len("trama="):]
        res = anulacion(s) if s.startswith("61202") else autorizacion(s)
        os.remove(path)
        tmp = os.path.join(rta, name + ".tmp")
        with open(tmp, "w", encoding="latin-1") as f:
            f.write(res)
        os.rename(tmp, os.path.join(rta, name))
        print(time.strftime("%H:%M:%S"), s[:60], "->", res[:30], flush=True)
    time.sleep(0.3)
