#!/usr/bin/env bash
# Makes sure the audit database (PostgreSQL) answers and loads its tables; safe to run again.
# Settings: PGHOST (127.0.0.1), PGPORT (5432), PGUSER (postgres), PGDATABASE (test).
set -euo pipefail
export PGHOST="${PGHOST:-127.0.0.1}" PGPORT="${PGPORT:-5432}" PGUSER="${PGUSER:-postgres}" PGDATABASE="${PGDATABASE:-test}"
schema="$(dirname "$0")/src/main/resources/com/talrero/process/metadatadeployer/db/processaudit-postgresql.sql"

if ! psql -qtAc 'select 1' >/dev/null 2>&1 && command -v pg_ctlcluster >/dev/null; then
  pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql | head -1)" main start || true
fi
for i in $(seq 1 30); do
  psql -qtAc 'select 1' >/dev/null 2>&1 && break
  [ "$i" = 30 ] && { echo "audit database at $PGHOST:$PGPORT/$PGDATABASE does not answer" >&2; exit 1; }
  sleep 1
done
PGOPTIONS='--client-min-messages=warning' psql -q -v ON_ERROR_STOP=1 -f "$schema"
echo "audit database ready at $PGHOST:$PGPORT/$PGDATABASE"
