#!/bin/bash
# Stand-in for the shop's network between two player devices on one machine (not part of the app).
# Run as root inside the run's own network namespace (unshare -n), before the app starts:
#   stubs/lan/lan.sh up [DIR]     a veth pair 10.77.0.1/24 (this device, brd 10.77.0.255) <-> 10.77.0.2/24,
#                                 whose far end is in a namespace of its own where stubs/lan/Peer.java (the
#                                 other device) writes what reaches its UDP port 8888 to DIR/received.log
#   stubs/lan/lan.sh send MESSAGE [DIR]   the other device broadcasts MESSAGE to 10.77.0.255:8888
#   stubs/lan/lan.sh down [DIR]   ends the other device (its namespace goes with it)
# DIR defaults to target/lan. Both addresses exist only inside namespaces the run made itself.
set -e
here=$(cd "$(dirname "$0")" && pwd)
case "$1" in
  up)
    dir=${2:-target/lan}; mkdir -p "$dir"; dir=$(cd "$dir" && pwd); : > "$dir/received.log"
    ip link add pu0 type veth peer name pu1
    ip addr add 10.77.0.1/24 brd + dev pu0
    ip link set pu0 up
    unshare -n java "$here/Peer.java" listen "$dir/received.log" > "$dir/peer.out" 2>&1 &
    echo $! > "$dir/peer.pid"
    sleep 0.5
    ip link set pu1 netns "$(cat "$dir/peer.pid")"
    nsenter -t "$(cat "$dir/peer.pid")" -n sh -c 'ip link set lo up; ip addr add 10.77.0.2/24 brd + dev pu1; ip link set pu1 up'
    ;;
  send)
    dir=${3:-target/lan}
    nsenter -t "$(cat "$dir/peer.pid")" -n java "$here/Peer.java" send 10.77.0.255 "$2"
    ;;
  down)
    dir=${2:-target/lan}
    kill "$(cat "$dir/peer.pid")" 2>/dev/null || true
    ;;
  *) echo "usage: $0 up [DIR] | send MESSAGE [DIR] | down [DIR]"; exit 2 ;;
esac
