#!/usr/bin/env bash
# Builds the app and starts it in MicroEmulator 2.0.4: in a window where there is a display,
# headless where there is none. The memory card is data/.microemulator/filesystem (its folder
# b/MemoDict/ holds dict.dat and voice.dat), and the record stores are kept in files beside it.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
main=org.microemu.app.Main headless=false
[ -n "${DISPLAY:-}" ] || { main=org.microemu.app.Headless; headless=true; }
exec java -Djava.awt.headless=$headless \
  -Duser.home="$PWD/data" -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
  $main --appclassloader system --impl org.microemu.cldc.file.FileSystem --rms file MemoDictMIDlet
