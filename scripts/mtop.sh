#!/usr/bin/env bash
# The program's start: calls one service method through the mtop gateway stand-in, on the
# database that scripts/db.sh started.   scripts/mtop.sh JlMtaskService queryMainTaskType '[{}]'
set -euo pipefail
cd "$(dirname "$0")/.."
cp="impl/target/classpath.txt"
if [ ! -f "$cp" ] || [ -n "$(find . -newer "$cp" -path '*/src/main/*' -type f | head -1)" ]; then
    mvn -q -B compile dependency:build-classpath -pl impl -am -Dmdep.outputFile="$(pwd)/$cp" >&2
fi
exec java -cp "impl/target/classes:$(cat "$cp")" com.zenbeto.mtop.gateway.MtopGateway "$@"
