#!/bin/sh
# Starts the assembled Eclipse workbench (Equinox, application org.eclipse.ui.ide.workbench) with the
# editor, deployer and generator plug-ins on the workspace given. Build it first: mvn -pl eclipse-host -am package -DskipTests
# Usage: eclipse-host/run-eclipse.sh <workspace> [more Eclipse arguments, e.g. -consoleLog]
# ECLIPSE_VMARGS adds Java options; ECLIPSE_CONFIGURATION names another configuration folder (the tests' one).
eclipse="$(cd "$(dirname "$0")" && pwd)/target/eclipse"
if [ $# -lt 1 ]; then echo "usage: $0 <workspace> [eclipse arguments]" >&2; exit 2; fi
workspace="$1"; shift
framework=$(basename "$eclipse"/plugins/org.eclipse.osgi-*.jar)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" $ECLIPSE_VMARGS -cp "$eclipse"/plugins/org.eclipse.equinox.launcher-*.jar \
  org.eclipse.equinox.launcher.Main -framework "$framework" -install "$eclipse" \
  -configuration "${ECLIPSE_CONFIGURATION:-$eclipse/configuration}" -data "$workspace" "$@"
