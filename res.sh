#!/bin/sh
# Unpacks the library AARs, links the app's resources with theirs (aapt writes R) and builds the art-pack reader.
set -e
T=${1:-target}
for f in $T/aar/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$T/aar/$n"; unzip -qo "$f" -d "$T/aar/$n"
  [ -f "$T/aar/$n/classes.jar" ] && unzip -qo "$T/aar/$n/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
done
S=""; P=""
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
mkdir -p $T/generated-sources/r
aapt package -f -m -A src/main/assets --auto-add-overlay --extra-packages "${P#:}" \
  -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p $T/native
if ls src/main/c/*.c >/dev/null 2>&1; then
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/libartcore-lib.so src/main/c/*.c
fi
