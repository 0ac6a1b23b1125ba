#!/usr/bin/env bash
# Starts the local Virtuoso server (Debian's virtuoso-opensource-7-bin) in the background on
# 127.0.0.1:11111 (user dba, password dba) and waits until it listens.
# Database files go to $VIRTUOSO_DIR (default /tmp/annosys-virtuoso); stop it with
#   kill $(cat $VIRTUOSO_DIR/virtuoso.pid)
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
dir="${VIRTUOSO_DIR:-/tmp/annosys-virtuoso}"
mkdir -p "$dir"
cp "$here/virtuoso.ini" "$dir/virtuoso.ini"
cd "$dir"

listening() { (exec 3<>/dev/tcp/127.0.0.1/11111) 2>/dev/null; }

if listening; then
	echo "Virtuoso already listens on 127.0.0.1:11111"
	exit 0
fi
virtuoso-t +configfile virtuoso.ini +foreground >virtuoso.out 2>&1 &
echo $! >virtuoso.pid
for _ in $(seq 1 60); do
	if listening; then
		echo "Virtuoso listens on 127.0.0.1:11111 (pid $(cat virtuoso.pid), files in $dir)"
		exit 0
	fi
	sleep 1
done
echo "Virtuoso did not start; see $dir/virtuoso.log" >&2
exit 1
