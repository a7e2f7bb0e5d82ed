#!/usr/bin/env python3
"""A plain stand-in for the LaPos card terminal's software, a device.

The POS writes each request as a Java properties file into <folder>/ida (tx Purchase, Void or BatchClose)
and waits for the answer of the same name in <folder>/rta. This stand-in logs each request it finds and
answers it as a terminal in good order: codigoRespuesta 0 and the terminal's message, with an
authorization number for a purchase; the card it reads has 5000.00 available, so a purchase over that is
declined (codigoRespuesta 51, FONDOS INSUFICIENTES). Usage: lapos-terminal.py [folder] (default /tmp/ftpos-lapos).
"""
import os
import sys
import time

folder = sys.argv[1] if len(sys.argv) > 1 else "/tmp/ftpos-lapos"
ida, rta = os.path.join(folder, "ida"), os.path.join(folder, "rta")
for d in ("ida", "rta", "bak"):
    os.makedirs(os.path.join(folder, d), exist_ok=True)


def read(path):
    props = {}
    with open(path, encoding="latin-1") as f:
        for line in f:
            line = line.strip()
            if line and line[0] not in "#!" and "=" in line:
                k, v = line.split("=", 1)
                props[k.strip()] = v.strip().replace("\\:", ":").replace("\\=", "=")
    return props


MESSAGES = {"Purchase": "APROBADA", "Void": "ANULACION APROBADA", "BatchClose": "CIERRE DE LOTE OK"}
print("LaPos terminal stand-in on", folder, flush=True)
while True:
    for name in sorted(os.listdir(ida)):
        answer = os.path.join(rta, name)
        if not name.endswith(".txt") or os.path.exists(answer):
            continue
        req = read(os.path.join(ida, name))
        tx = req.get("tx", "")
        lines = ["codigoRespuesta=0", "mensajeRespuesta=" + MESSAGES.get(tx, tx)]
        if tx == "Purchase" and int(req.get("amount", "0") or 0) > 500000:
            lines = ["codigoRespuesta=51", "mensajeRespuesta=FONDOS INSUFICIENTES"]
        elif tx == "Purchase":
            lines.append("codigoAutorizacion=%06d" % (int(req.get("amount", "0") or 0) % 1000000))
        print(time.strftime("%H:%M:%S"), name, req, "->", lines, flush=True)
        tmp = answer + ".tmp"
        with open(tmp, "w", encoding="latin-1") as f:
            f.write("\n".join(lines) + "\n")
        os.rename(tmp, answer)
    time.sleep(0.3)
