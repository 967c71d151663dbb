#!/usr/bin/env bash
# SQL Server stand-in (stubs/): starts H2's TCP server on 127.0.0.1:${PUERTO:-1433} and loads the
# stand-in's schema and seed into the in-memory database EMPRESA_PRUEBA (user sa, password
# CHANGE_ME, as the app's default configuration row holds). Stops with the shell that started it.
set -euo pipefail
cd "$(dirname "$0")/.."
puerto=${PUERTO:-1433}
h2=$(ls ~/.m2/repository/com/h2database/h2/2.3.232/h2-2.3.232.jar 2>/dev/null) ||
  { mvn -B -q dependency:get -Dartifact=com.h2database:h2:2.3.232 >/dev/null && h2=~/.m2/repository/com/h2database/h2/2.3.232/h2-2.3.232.jar; }
java -cp "$h2" org.h2.tools.Server -tcp -tcpPort "$puerto" -ifNotExists &
servidor=$!
trap 'kill $servidor 2>/dev/null' EXIT
url="jdbc:h2:tcp://127.0.0.1:$puerto/mem:EMPRESA_PRUEBA;MODE=MSSQLServer;DB_CLOSE_DELAY=-1"
for intento in $(seq 1 50); do
  java -cp "$h2" org.h2.tools.RunScript -url "$url" -user sa -password CHANGE_ME -script stubs/sql/esquema.sql 2>/dev/null && break
  sleep 0.2
done
java -cp "$h2" org.h2.tools.RunScript -url "$url" -user sa -password CHANGE_ME -script stubs/sql/datos.sql
echo "SQL Server stand-in listening on 127.0.0.1:$puerto, database EMPRESA_PRUEBA"
wait $servidor
