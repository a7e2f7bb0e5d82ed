#!/usr/bin/env python3
"""Stand-in for the Mach4 picking robot (a device, not the program): a TCP server on MACH4_PORT (default
14004) that takes the Mach4 dialogues framed by STX/ETX, logs each one, and answers from a stock of its own:
StartRecovery (R) with its response (r), StockCheck (K) with the items after the request's product code (k),
Dispense (A) with what it gives of each article from its stock (a: acknowledged, quantity changed when it had
less, cancelled when it had none), SystemState (S) with state 0 (s). Other dialogues are only logged. ./pos.sh starts it; the seed's Mach4
ente validador points at it (http://localhost:14004)."""
import os, socketserver, sys

STOCK = {"4001": 30, "4002": 18}  # the robot's own stock: article code (the program's product id) -> packs
STX, ETX = "\x02", "\x03"


def answer(msg):
    kind, loc = msg[0], msg[1:4]
    if kind == "R":  # r + location + protocol version + length + dialogues + NUL
        return "r" + loc + msg[4:8] + "006RAPISK\0"
    if kind == "K":  # k + location + product code (20) + lines (2) + lines of code (20) and quantity (5)
        cursor, lines = msg[4:24].strip(), int(msg[24:26])
        items = [c for c in sorted(STOCK) if c > cursor][:lines]
        return "k" + loc + msg[4:24] + "%02d" % len(items) + "".join("%-20s%05d" % (c, STOCK[c]) for c in items)
    if kind == "A":  # a + order (8), location, port + state (2) + articles (2) + code (20), given (5), id (10)
        arts = [msg[18 + 36 * i:54 + 36 * i] for i in range(int(msg[16:18]))]
        given = [min(int(a[20:25]), STOCK.get(a[:20].strip(), 0)) for a in arts]
        for a, g in zip(arts, given):
            if g:
                STOCK[a[:20].strip()] -= g
        state = "04" if all(g == int(a[20:25]) for a, g in zip(arts, given)) else "05" if any(given) else "03"
        return ("a" + msg[1:15] + state + "%02d" % len(arts)
                + "".join("%20s%05d%10s" % (a[:20].strip(), g, a[26:36].strip()) for a, g in zip(arts, given)))
    if kind == "S":
        return "s" + loc + "00014MACH4 STAND-IN"
    return None


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        buf = ""
        while True:
            data = self.request.recv(4096)
            if not data:
                return
            buf += data.decode("latin-1")
            while STX in buf and ETX in buf[buf.index(STX):]:
                start = buf.index(STX)
                end = buf.index(ETX, start)
                msg, buf = buf[start + 1:end], buf[end + 1:]
                print("<- " + msg.replace("\0", "<NUL>"), flush=True)
                reply = answer(msg)
                if reply:
                    print("-> " + reply.replace("\0", "<NUL>"), flush=True)
                    self.request.sendall((STX + reply + ETX).encode("latin-1"))


if __name__ == "__main__":
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    port = int(os.environ.get("MACH4_PORT", "14004"))
    print("Mach4 stand-in on port %d, stock %s" % (port, STOCK), flush=True)
    socketserver.ThreadingTCPServer(("", port), Handler).serve_forever()
