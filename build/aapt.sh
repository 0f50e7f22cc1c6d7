#!/bin/bash
# Unpacks the AARs that Maven copied (target/aar, target/aar-test), puts their classes on the
# class path (target/classes, target/test-classes) and runs aapt once over the app's and the
# AARs' resources: constant R classes in target/generated-sources/r, resources in target/resources.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

unpack() { # $1 AAR folder, $2 classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
  done
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes

RES=() PKGS=()
for aar in $T/aar/*.aar; do
  dir=$T/aar-unpacked/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${RES[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
