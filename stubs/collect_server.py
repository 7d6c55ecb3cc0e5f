#!/usr/bin/env python3
"""Stand-in for the SDK's collection server, which can't be had here.

Listens on 127.0.0.1 at the port given on the command line. A POST whose body is a JSON array
gets each record printed on its own line and a 200 answer that counts them; any other body
gets 400. Usage: python3 stubs/collect_server.py 8090
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            records = json.loads(body.decode("utf-8"))
        except ValueError:
            records = None
        if not isinstance(records, list):
            self.answer(400, {"error": "the body is not a JSON array"})
            return
        for record in records:
            print(json.dumps(record, ensure_ascii=False), flush=True)
        self.answer(200, {"received": len(records)})

    def answer(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
