#!/usr/bin/env python3
"""Stand-in for the servers api-core talks to, which cannot be had here: the login server and user
centre, the operation-log service and an Elasticsearch node. Not the real services: a small table of
users and what the callers need of each, speaking api-core's protocol:
POST {"params": {...}, "signature": md5(key + paramsJson)} -> {"msgCode", "message", "data"}.

  python3 stubs/stand_in.py [--port 9090] [--signature-key dravobex] [--es-version 7.17.29]

POST /user/internal/authenticate          {"token"}                      -> the user, or null data
POST /authorization/internal/user/have    {"userId", "authorizationCode"} -> {"result": bool}
POST /log/addLog                          {"logRecord"}                  -> kept, printed; GET /log/list
GET  /                                    an Elasticsearch node of --es-version
"""
import argparse
import hashlib
import json
from collections import OrderedDict
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

RESP_OK, SIGN_ERROR, BAD_REQUEST = 200, 1002, 400

# token -> user; the user's authorisation codes
USERS = {
    'token-alice': {'userId': 1, 'alias': 'alice', 'codes': ['order:read', 'order:write']},
    'token-bob': {'userId': 2, 'alias': 'bob', 'codes': ['order:read']},
}

LOGS = []


def user_by_id(user_id):
    return next((u for u in USERS.values() if u['userId'] == user_id), None)


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, headers=None):
        data = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def result(self, code, data=None, message=''):
        self.answer({'msgCode': code, 'message': message, 'data': data})

    def do_GET(self):
        if self.path == '/log/list':
            return self.answer(LOGS)
        if self.path == '/':
            v = self.server.es_version
            return self.answer({
                'name': 'stand-in', 'cluster_name': 'stand-in', 'cluster_uuid': 'stand-in',
                'version': {'number': v, 'build_flavor': 'default', 'build_type': 'tar', 'build_hash': 'stand-in',
                            'build_date': '2020-01-01T00:00:00.000Z', 'build_snapshot': False,
                            'lucene_version': '8.11.3', 'minimum_wire_compatibility_version': '6.8.0',
                            'minimum_index_compatibility_version': '6.0.0-beta1'},
                'tagline': 'You Know, for Search'}, {'X-Elastic-Product': 'Elasticsearch'})
        self.send_error(404)

    def do_POST(self):
        length = int(self.headers.get('Content-Length') or 0)
        try:
            body = json.loads(self.rfile.read(length) or b'{}', object_pairs_hook=OrderedDict)
        except ValueError:
            return self.result(BAD_REQUEST)
        params = body.get('params') or OrderedDict()
        signed = json.dumps(params, separators=(',', ':'), ensure_ascii=False)
        if hashlib.md5((self.server.signature_key + signed).encode('utf-8')).hexdigest() != body.get('signature'):
            return self.result(SIGN_ERROR, message='签名错误')
        if self.path == '/user/internal/authenticate':
            user = USERS.get(params.get('token'))
            return self.result(RESP_OK, user and {'userId': user['userId'], 'alias': user['alias']})
        if self.path == '/authorization/internal/user/have':
            user = user_by_id(params.get('userId'))
            return self.result(RESP_OK, {'result': bool(user) and params.get('authorizationCode') in user['codes']})
        if self.path == '/log/addLog':
            LOGS.append(params.get('logRecord'))
            print('log:', json.dumps(params.get('logRecord'), ensure_ascii=False), flush=True)
            return self.result(RESP_OK, {'result': None})
        self.send_error(404)

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--port', type=int, default=9090)
    parser.add_argument('--signature-key', default='dravobex')
    parser.add_argument('--es-version', default='7.17.29')
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.signature_key = args.signature_key
    server.es_version = args.es_version
    print('stand-in listening on 127.0.0.1:%d' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
