#!/bin/sh
# Starts the built game (mvn -B package) in MicroEmulator's default 176x220 phone, with the stand-ins on the
# classpath: target/gladiator-stubs.jar (stubs/, the MascotCapsule renderer) and BlueCove on its emulator stack.
# Extra JVM options go in JAVA_OPTS; extra MicroEmulator options (e.g. --id, --rms memory) after the script name.
cd "$(dirname "$0")/target" || exit 1
exec java -Dbluecove.stack=emulator $JAVA_OPTS \
    -cp lib/microemulator.jar:lib/bluecove.jar:lib/bluecove-emu.jar:gladiator-stubs.jar \
    org.microemu.app.Main "$@" --appclasspath gladiator.jar Main.MainMIDlet --propertiesjad gladiator.jad
