#!/usr/bin/env bash
# README's start command: starts the backend stand-in (stubs/backend, port API_PORT, default 8765) and the
# live stand-in (stubs/live, port 8000, where stubs/hosts points the app's live server), runs the app in its
# host (AppHost under Robolectric) against them, and stops both at the end. Stand-ins' output: $logs.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${API_PORT:-8765}
logs=$(mktemp -d)
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT

[ -d stubs/live/node_modules ] || (cd stubs/live && npm ci --no-audit --no-fund)
python3 stubs/backend/server.py --port "$port" > "$logs/backend.log" 2>&1 & pids+=($!)
node stubs/live/server.js --port 8000 > "$logs/live.log" 2>&1 & pids+=($!)
for log in backend live; do
    for _ in $(seq 100); do grep -q '^PORT' "$logs/$log.log" && break; sleep 0.1; done
    grep -q '^PORT' "$logs/$log.log" || { echo "$log stand-in did not start:"; cat "$logs/$log.log"; exit 1; }
done
echo "stand-ins up (backend :$port, live :8000; logs in $logs)"

mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dapi.url="http://127.0.0.1:$port"
