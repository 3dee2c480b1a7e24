#!/usr/bin/env bash
# Fetches the AAR libraries and takes out their classes.jar into target/aar/<artifact>.jar,
# where pom.xml names them (system scope). Maven puts no AAR on a class path itself.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aar
for gav in \
  androidx.room:room-runtime:2.6.1 \
  androidx.sqlite:sqlite:2.4.0 \
  androidx.sqlite:sqlite-framework:2.4.0 \
  androidx.arch.core:core-runtime:2.2.0 \
  androidx.localbroadcastmanager:localbroadcastmanager:1.1.0 \
  androidx.multidex:multidex:2.0.1 \
  androidx.core:core:1.6.0 \
  androidx.lifecycle:lifecycle-runtime:2.2.0 \
  androidx.test:monitor:1.8.0 \
  io.reactivex:rxandroid:1.2.1 \
  com.google.android.exoplayer:exoplayer-core:2.14.2 \
  com.google.android.exoplayer:exoplayer-common:2.14.2 \
  com.google.android.exoplayer:exoplayer-extractor:2.14.2 \
  com.google.android.exoplayer:exoplayer-ui:2.14.2 \
  ; do
  a=$(echo "$gav" | cut -d: -f2)
  [ -s "target/aar/$a.jar" ] && continue
  mvn -q dependency:copy -Dartifact="$gav:aar" -DoutputDirectory=target/aar -Dmdep.stripVersion=true
  unzip -p "target/aar/$a.aar" classes.jar > "target/aar/$a.jar"
done
# exoplayer-ui's resources: aapt builds its R (PlayerView inflates its own layouts)
if [ ! -d target/aar/res/exoplayer-ui ]; then
  mkdir -p target/aar/res/exoplayer-ui
  (cd target/aar/res/exoplayer-ui && unzip -q ../../exoplayer-ui.aar 'res/*' && mv res/* . && rmdir res)
fi
