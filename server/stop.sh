#!/usr/bin/env bash
# Stops the parse-server that start.sh started (PostgreSQL keeps running).
cd "$(dirname "$0")"
[ -f parse-server.pid ] && kill "$(cat parse-server.pid)" 2>/dev/null; rm -f parse-server.pid
