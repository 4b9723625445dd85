#!/usr/bin/env bash
# Instala (se faltar) e inicia o PostgreSQL 15; cria o papel meb (senha meb) e o banco meb. Idempotente.
set -e
if ! command -v pg_ctlcluster >/dev/null || [ ! -d /etc/postgresql/15/main ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 >/dev/null
fi
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
for i in $(seq 1 30); do pg_isready -q -h localhost && break; sleep 1; done
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='meb'\"" | grep -q 1 \
	|| su postgres -c "psql -qc \"CREATE ROLE meb LOGIN PASSWORD 'meb'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='meb'\"" | grep -q 1 \
	|| su postgres -c "createdb -O meb meb"
