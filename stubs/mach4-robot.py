#!/usr/bin/env python3
"""Stand-in for the Mach4 picking robot (a device, not the program): a TCP server on MACH4_PORT (default
14004) that takes the Mach4 dialogues framed by STX/ETX, logs each one, and answers from a stock of its own:
StartRecovery (R) with its response (r), StockCheck (K) with the items after the request's product code (k),
SystemState (S) with state 0 (s). Other dialogues are only logged. ./pos.sh starts it; the seed's Mach4
ente validador points at it (http://localhost:14004)."""
import os, socketserver, sys

STOCK = {"7794001": 30, "7794002": 18}  # the robot's own stock: product code -> packs
STX, ETX = "\x02", "\x03"


def answer(msg):
    kind, loc = msg[0], msg[1:4]
    if kind == "R":  # r + location + protocol version + length + dialogues + NUL
        return "r" + loc + msg[4:8] + "006RAPISK\0"
    if kind == "K":  # k + location + product code (20) + lines (2) + lines of code (20) and quantity (5)
        cursor, lines = msg[4:24].strip(), int(msg[24:26])
        items = [c for c in sorted(STOCK) if c > cursor][:lines]
        return "k" + loc + msg[4:24] + "%02d" % len(items) + "".join("%-20s%05d" % (c, STOCK[c]) for c in items)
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
