#!/bin/sh
# Starts MED-Office in the Eclipse runtime of this folder, with ~/.medoffice as instance area.
# The launcher stand-in is put beside the instance area (~/launcher), under both of its names.
HERE=$(cd "$(dirname "$0")" && pwd)
JAVA=${JAVA:-java}
DATA="$HOME/.medoffice"
mkdir -p "$DATA" "$DATA/../launcher"
cp "$HERE/launcher/MedoLauncher.jar" "$DATA/../launcher/MedoLauncher.jar"
cp "$HERE/launcher/MedoLauncher.jar" "$DATA/../launcher/OfysLauncher.jar"
LANGUE=$(cat "$DATA/../launcher/langue" 2>/dev/null || echo fr)
export MEDO_START="$HERE/medoffice.sh"
OSGI=$(cd "$HERE/plugins" && ls org.eclipse.osgi-*.jar)
exec "$JAVA" -Duser.home="$HOME" $MEDO_VMARGS -jar "$HERE"/plugins/org.eclipse.equinox.launcher-*.jar \
  -install "$HERE" -framework "$OSGI" -configuration "$HERE/configuration" -data "$DATA" \
  -product ca.ralvivio.intro.product -nl "$LANGUE" -consoleLog -clean "$@"
