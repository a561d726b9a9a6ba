#!/usr/bin/env bash
# Starts PostgreSQL (with the app's role, database and PostGIS) and parse-server in the background,
# then waits until /parse/health answers. Installs nothing; safe to run again while running.
set -euo pipefail
cd "$(dirname "$0")"
pg_ctlcluster 15 main start 2>/dev/null || pg_ctlcluster 15 main status >/dev/null
for i in $(seq 1 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
psql_su() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA $*"; }
[ "$(psql_su "-c \"SELECT 1 FROM pg_roles WHERE rolname='dortaren'\"")" = 1 ] ||
  psql_su "-c \"CREATE ROLE dortaren LOGIN PASSWORD 'dortaren'\""
[ "$(psql_su "-c \"SELECT 1 FROM pg_database WHERE datname='dortaren'\"")" = 1 ] ||
  psql_su "-c \"CREATE DATABASE dortaren OWNER dortaren\""
psql_su "-d dortaren -c \"CREATE EXTENSION IF NOT EXISTS postgis\""
health() { curl -sf http://127.0.0.1:1337/parse/health >/dev/null; }
if ! health; then
  nohup node index.js > parse-server.log 2>&1 &
  echo $! > parse-server.pid
  for i in $(seq 1 60); do health && break; sleep 1; done
fi
health && echo "parse-server is up on http://127.0.0.1:1337/parse"
