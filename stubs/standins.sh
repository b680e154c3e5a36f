#!/usr/bin/env bash
# Starts what a service on this machine needs: the RabbitMQ broker (when it is down) and the
# stand-ins (the service registry with the file store, the cache service), each its own JVM; "stop" stops what "start" started.
# Usage: bash stubs/standins.sh start|stop   (from the project root; logs and pids in target/standins)
set -euo pipefail
cd "$(dirname "$0")/.."
run=target/standins
mkdir -p "$run"

broker_up() { (echo > /dev/tcp/127.0.0.1/5672) 2>/dev/null; }

start_java() { # name ready-line main-class args...
	local name=$1 ready=$2; shift 2
	java -cp "target/classes:$(cat "$run/classpath")" "$@" > "$run/$name.log" 2>&1 &
	echo $! > "$run/$name.pid"
	for _ in $(seq 1 60); do
		grep -qs "$ready" "$run/$name.log" && return 0
		kill -0 "$(cat "$run/$name.pid")" 2>/dev/null || break
		sleep 1
	done
	echo "$name did not start, see $run/$name.log"; return 1
}

case "${1:-}" in
start)
	if ! broker_up; then
		rabbitmq-server -detached
		touch "$run/broker.started"
		for _ in $(seq 1 60); do broker_up && break; sleep 2; done
	fi
	mvn -B -q compile dependency:build-classpath -Dmdep.outputFile="$run/classpath"
	start_java serviceregistry "ServiceRegistryService started" com.dorvitra.service.ServiceRegistryService \
		stubs/config/serviceregistry/PCA_Configuration.xml
	start_java rsstore "RsStoreService started" com.dorvitra.service.RsStoreService stubs/config/rsstore/PCA_Configuration.xml
	start_java rbac "AccessControlService started" com.dorvitra.service.AccessControlService stubs/config/rbac/PCA_Configuration.xml
	;;
stop)
	for pid in "$run"/*.pid; do
		[ -e "$pid" ] || continue
		kill "$(cat "$pid")" 2>/dev/null || true
		rm -f "$pid"
	done
	if [ -e "$run/broker.started" ]; then
		rabbitmqctl stop
		rm -f "$run/broker.started"
	fi
	;;
*)
	echo "usage: $0 start|stop"; exit 2
	;;
esac
