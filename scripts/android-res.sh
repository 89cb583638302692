#!/bin/bash
# Unpacks the AARs Maven resolved (classes onto the class paths) and runs Debian's aapt over the app's and the
# libraries' res/: R classes for every package, and the resource apk that Robolectric reads.
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1 path file, $2 unpack dir, $3 class dir
  rm -rf "$2"; mkdir -p "$2" "$3"; local aars=() i=0 aar d j
  [ -s "$1" ] && IFS=: read -r -a aars < "$1" || true
  shopt -s nullglob
  for aar in "${aars[@]}"; do
    d=$(printf '%s/%03d-%s' "$2" "$i" "$(basename "$aar" .aar)"); i=$((i + 1))
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$3"; done
  done; shopt -u nullglob; }
unpack "$OUT/aars-main.path" "$OUT/aars" "$OUT/classes"
unpack "$OUT/aars-test.path" "$OUT/test-aars" "$OUT/test-classes"
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=()
for d in "$OUT"/aars/*/; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
done
mkdir -p "$OUT/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$OUT/generated-sources/aapt" -F "$OUT/resources.ap_"
