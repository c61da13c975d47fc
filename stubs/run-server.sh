#!/usr/bin/env bash
# Starts the stand-in server on 127.0.0.1 (port 8089 unless one is given), with the data of stubs/data.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
out=$(mktemp -d)
javac -d "$out" $(find "$here/server" -name '*.java')
exec java -cp "$out" standin.StandInServer "${1:-8089}" "${2:-$here/data}"
