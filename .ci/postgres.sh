#!/usr/bin/env bash
# PostgreSQL for LoginServlet (JNDI jdbc/callavel, see WEB-INF/jetty-env.xml): installs Debian's postgresql
# when missing, starts its cluster without systemd, creates user and database callavel (password callavel)
# and loads WEB-INF/db/callavel.sql. Idempotent; run as root from the repository root (or pass the SQL file).
set -euo pipefail
sql="$(realpath "${1:-002_com/src/main/webapp/WEB-INF/db/callavel.sql}")"

export DEBIAN_FRONTEND=noninteractive
if ! command -v pg_ctlcluster >/dev/null 2>&1 || ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
  apt-get update -qq && apt-get install -y -qq postgresql >/dev/null
fi
pgver="$(ls /usr/lib/postgresql | sort -V | tail -1)"
pg_lsclusters -h | awk -v v="$pgver" '$1 == v && $2 == "main"' | grep -q . || pg_createcluster "$pgver" main >/dev/null
pg_lsclusters -h | awk -v v="$pgver" '$1 == v && $2 == "main" && $4 == "online"' | grep -q . || pg_ctlcluster "$pgver" main start
for _ in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
pg_isready -h localhost

pgsu() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(pgsu -c "select 1 from pg_roles where rolname = 'callavel'")" = 1 ] \
  || pgsu -c "create role callavel login password 'callavel'"
[ "$(pgsu -c "select 1 from pg_database where datname = 'callavel'")" = 1 ] \
  || pgsu -c "create database callavel owner callavel"
PGOPTIONS="-c client_min_messages=warning" PGPASSWORD=callavel psql -v ON_ERROR_STOP=1 -q -h localhost -U callavel -d callavel -f "$sql"
