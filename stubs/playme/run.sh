#!/bin/bash
# Starts the PlayMe box stand-in (Box.java) with Apache MINA SSHD from ~/.m2 (fetched with mvn if missing).
# Ports 22 and 80 need root: run it inside the run's own network namespace (unshare -n). Arguments go to Box.
here=$(cd "$(dirname "$0")" && pwd)
m2=${M2_REPO:-$HOME/.m2/repository}
v=2.20.1
jars="$m2/org/apache/sshd/sshd-core/$v/sshd-core-$v.jar:$m2/org/apache/sshd/sshd-common/$v/sshd-common-$v.jar:$m2/org/apache/sshd/sshd-sftp/$v/sshd-sftp-$v.jar:$m2/org/slf4j/slf4j-api/2.0.17/slf4j-api-2.0.17.jar:$m2/org/slf4j/slf4j-nop/2.0.17/slf4j-nop-2.0.17.jar"
for a in org.apache.sshd:sshd-core:$v org.apache.sshd:sshd-common:$v org.apache.sshd:sshd-sftp:$v org.slf4j:slf4j-api:2.0.17 org.slf4j:slf4j-nop:2.0.17; do
  IFS=: read -r g n ver <<< "$a"
  [ -f "$m2/${g//.//}/$n/$ver/$n-$ver.jar" ] || mvn -q dependency:get -Dtransitive=false -Dartifact="$a" > /dev/null 2>&1
done
exec java -cp "$jars" "$here/Box.java" "$@"
