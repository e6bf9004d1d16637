#!/usr/bin/env bash
# Stops the site stand-in that stubs/start-sites.sh started, by the pid it wrote.
cd "$(dirname "$0")/.."
pidfile=target/stand-in/pid
[ -f "$pidfile" ] || exit 0
pid=$(cat "$pidfile")
kill "$pid" 2>/dev/null || true
for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
rm -f "$pidfile"
