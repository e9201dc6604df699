#!/usr/bin/env python3
"""Stand-in for the status-and-log server that the app's base-URL setting names.
GET /checker answers the status JSON in the file given on the command line (Entities.Status shape);
each POST to /install_logs/create is printed and answered with {}.
Usage: python3 stubs/status_server.py STATUS_JSON_FILE [PORT]  (port 8765 by default)"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path.split("?")[0] != "/checker":
            return self.answer(404, b"{}")
        with open(sys.argv[1], "rb") as status:
            self.answer(200, status.read())

    def do_POST(self):
        if self.path != "/install_logs/create":
            return self.answer(404, b"{}")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        print("install log:", body.decode(), flush=True)
        self.answer(200, b"{}")


HTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 8765), Handler).serve_forever()
