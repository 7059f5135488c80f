#!/usr/bin/env bash
# The program's start: calls one service method through the mtop gateway stand-in, on the
# database that scripts/db.sh started.   scripts/mtop.sh JlMtaskService queryMainTaskType '[{}]'
set -euo pipefail
cd "$(dirname "$0")/.."
if [ ! -f 002_impl/target/classpath.txt ] || [ -n "$(find . -newer 002_impl/target/classpath.txt -path '*/src/main/*' -type f | head -1)" ]; then
    mvn -q -B install -DskipTests >&2
    mvn -q -B dependency:build-classpath -pl 002_impl -Dmdep.outputFile=target/classpath.txt >&2
fi
exec java -cp "002_impl/target/classes:$(cat 002_impl/target/classpath.txt)" com.zenbeto.mtop.gateway.MtopGateway "$@"
