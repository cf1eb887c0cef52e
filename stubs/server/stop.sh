#!/usr/bin/env bash
# Stops the stand-in server started by start.sh (by its pid file).
ROOT=$(cd "$(dirname "$0")/../.." && pwd)
PID=$ROOT/target/server/server.pid
if [ -f "$PID" ]; then
  kill "$(cat "$PID")" 2>/dev/null && while kill -0 "$(cat "$PID")" 2>/dev/null; do sleep 0.1; done
  rm -f "$PID"
fi
