#!/usr/bin/env bash
# Installs MariaDB when it is missing, starts it on 127.0.0.1:3306, creates the database and its
# user from the settings file, and loads the schema and the seed rows. Running it again does no harm.
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
res="$here/dao/src/main/resources"
setting() { sed -n "s/^jdbc\.$1=//p" "$res/jdbc.properties"; }
db=$(setting url | sed 's#.*/\([^?]*\).*#\1#')
user=$(setting username)
password=$(setting password)

if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
    for _ in $(seq 60); do
        mariadb-admin ping --silent >/dev/null 2>&1 && break
        sleep 1
    done
fi

mariadb -uroot <<SQL
CREATE DATABASE IF NOT EXISTS $db DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$user'@'127.0.0.1' IDENTIFIED BY '$password';
CREATE USER IF NOT EXISTS '$user'@'localhost' IDENTIFIED BY '$password';
GRANT ALL ON $db.* TO '$user'@'127.0.0.1';
GRANT ALL ON $db.* TO '$user'@'localhost';
SQL
mariadb -uroot "$db" < "$res/db/schema.sql"
mariadb -uroot "$db" < "$res/db/seed.sql"
echo "MariaDB ready: database $db on 127.0.0.1:3306"
