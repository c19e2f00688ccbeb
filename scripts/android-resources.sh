#!/bin/bash
# Unzips the AARs that Maven copied to target/aars (target/aars-test for test scope): their classes go
# to target/classes (test-classes), their res to aapt, which links the app's resources against
# Debian's framework-res.apk and writes R for the app, com.yl.filemodule, com.galtedex.updatemanager and each AAR's package.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
OUT=${R_OUT:-$T/generated-sources/r}
mkdir -p $T/aar $T/aar-classes $T/classes $T/test-classes/com/android/tools "$OUT"
RES=(-S src/main/res)
PKGS=com.yl.filemodule:com.galtedex.updatemanager
unpack() { # aar, classes dir: the AAR is unzipped once, its classes whenever the dir lacks them
  local d=$T/aar/$(basename "$1" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -q -o "$1" -d "$d"; }
  [ -f "$2/.$(basename "$1")" ] && return 0
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -q -o "$j" -d "$2" -x "META-INF/*" >/dev/null 2>&1 || true; }
  done
  touch "$2/.$(basename "$1")"
}
for a in $T/aars/*.aar; do
  [ -f "$a" ] || continue
  unpack "$a" $T/aar-classes
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS=$PKGS:$p
done
for a in $T/aars-test/*.aar; do
  [ -f "$a" ] && [ ! -f "$T/aars/$(basename "$a")" ] && unpack "$a" $T/test-classes
done
cp -r $T/aar-classes/. $T/classes/
aapt package -f -m --auto-add-overlay -M ${MANIFEST:-src/main/AndroidManifest.xml} "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$OUT" --extra-packages "$PKGS" \
  -F ${AP_OUT:-$T/resources.ap_}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.sybeto.yidingdong
P
