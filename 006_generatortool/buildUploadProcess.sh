#!/usr/bin/env bash
# Starts the command-line generation tool: buildUploadProcess.sh -configFile <configFilePath> | -help
# Needs the built jar: mvn -B package (it lands with its lib/ folder in 006_generatortool/target).
exec java -jar "$(dirname "$0")/target/talrero-generatortool.jar" "$@"
