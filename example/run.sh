#!/usr/bin/env bash
# Runs the example: starts the stand-ins, the example as replier in the background, then the example
# as requester asking the replier for the sum of 2 and 3; stops everything again at the end.
# Usage: bash example/run.sh   (from anywhere; the services' logs go to target/example)
set -euo pipefail
cd "$(dirname "$0")/.."
run=target/example
mkdir -p "$run"
replier_pid=

cleanup() {
	if [ -n "$replier_pid" ]; then
		kill "$replier_pid" 2>/dev/null || true
		wait "$replier_pid" 2>/dev/null || true
	fi
	local registry
	registry=$(cat target/standins/serviceregistry.pid 2>/dev/null || true)
	bash stubs/standins.sh stop
	# The registry stops its SDK before it ends; wait for that.
	for _ in $(seq 1 30); do
		[ -n "$registry" ] && kill -0 "$registry" 2>/dev/null || break
		sleep 1
	done
}
trap cleanup EXIT

bash stubs/standins.sh start
cp="target/classes:$(cat target/standins/classpath)"

java -cp "$cp" com.dorvitra.example.ExampleService com.dorvitra.example.replier \
	example/config/replier/PCA_Configuration.xml > "$run/replier.log" 2>&1 &
replier_pid=$!
for _ in $(seq 1 60); do
	grep -q "^com.dorvitra.example.replier ready" "$run/replier.log" && break
	kill -0 "$replier_pid" 2>/dev/null && sleep 1 || break
done
grep -q "^com.dorvitra.example.replier ready" "$run/replier.log" \
	|| { echo "replier did not start, see $run/replier.log"; exit 1; }

java -cp "$cp" com.dorvitra.example.ExampleService com.dorvitra.example.requester \
	example/config/requester/PCA_Configuration.xml com.dorvitra.example.replier 2> "$run/requester.log" \
	|| { echo "requester failed, see $run/requester.log"; exit 1; }
