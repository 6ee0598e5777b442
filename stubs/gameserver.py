#!/usr/bin/env python3
"""Stand-in for the H5 game's server, which can't be had here.

Answers the app's three form POSTs on localhost:
  /conf         app_id  -> {"ret":0,"data":{"h5url":...}} for --app-id, else {"ret":1,"msg":...}
  /start        the start report -> {"ret":0}, printing what it got
  /check_order  game_order_id -> ret 0 for a --paid order, ret 2 for a --failed one,
                ret 1 (still paying) for any other; data.game_order_id names the order
Usage: python3 stubs/gameserver.py [PORT] [--app-id ID] [--h5url URL] [--paid ID ...] [--failed ID ...]
"""
import argparse
import json
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

parser = argparse.ArgumentParser()
parser.add_argument("port", nargs="?", type=int, default=8088)
parser.add_argument("--app-id", default="10001")
parser.add_argument("--h5url", default="http://localhost:8088/game/index.html")
parser.add_argument("--paid", nargs="*", default=[])
parser.add_argument("--failed", nargs="*", default=[])
args = parser.parse_args()


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode()).items()}
        print(self.path, form, flush=True)
        if self.path == "/conf":
            if form.get("app_id") == args.app_id:
                answer = {"ret": 0, "data": {"h5url": args.h5url}}
            else:
                answer = {"ret": 1, "msg": "unknown app_id " + form.get("app_id", "")}
        elif self.path == "/start":
            answer = {"ret": 0}
        elif self.path == "/check_order":
            order = form.get("game_order_id", "")
            ret = 0 if order in args.paid else 2 if order in args.failed else 1
            answer = {"ret": ret, "data": {"game_order_id": order}}
        else:
            self.send_error(404)
            return
        body = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", args.port), Handler).serve_forever()
