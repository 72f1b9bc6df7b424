#!/bin/bash
# Makes R.java and the resource table from src/main/res and the res of each aar, unpacks the aars'
# classes, and tells Robolectric where the resources are. Run by Maven in generate-sources.
set -e
FRAMEWORK="$1"
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-x $T/gen $T/classes $T/test-classes/com/android/tools
exec 9>$T/.aapt.lock
flock 9
RES=() PKGS=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  mark=$T/classes/.$(basename "$aar")
  if [ ! -f "$mark" ]; then
    rm -rf "$d" && unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    touch "$mark"
  fi
  if [ -d "$d/res" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" --auto-add-overlay \
  --extra-packages "$EXTRA" -I "$FRAMEWORK" -A src/main/assets -J $T/gen -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renritia.coderead
P
