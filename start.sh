#!/usr/bin/env bash
# The start: the stand-in server on 127.0.0.1:<port> (8089 unless given), then, in Robolectric, the
# app's launcher as a device starts it, with every setting pointed at the server. Prints the screen
# that opens: its title and visible text.
set -eu
cd "$(dirname "$0")"
port=${1:-8089}
mkdir -p target
bash stubs/run-server.sh "$port" > target/standin.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until curl -s -o /dev/null "http://127.0.0.1:$port/static/update.json"; do sleep 0.5; done
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dstart.base="http://127.0.0.1:$port" \
  | sed -n '/screen: \|stand-in server: /,$p' | sed 's/^\x1b\[[0-9;]*m//'
