#!/usr/bin/env bash
# Puts each AAR's classes on the class path and runs Debian's aapt over the app's and AARs' res.
# Called by pom.xml in generate-sources with the framework package aapt links against.
set -euo pipefail
t=target
unpack() { # $1: folder of AARs, $2: classes folder
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    d=$t/aar/x/$(basename "$a" .aar)
    [ "$d/.done" -nt "$a" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }; done
    touch "$d/.done"
  done
}
unpack $t/aar/main $t/classes
for a in $t/aar/test/*.aar; do [ -f "$t/aar/main/$(basename "$a")" ] || { mkdir -p $t/aar/testonly; cp -p "$a" $t/aar/testonly/; }; done
[ -d $t/aar/testonly ] && unpack $t/aar/testonly $t/test-classes

res=() pkgs=()
for d in $t/aar/x/*/; do
  case "$d" in *androidx.*|*/aar/x/org.*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
if [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer $t/resources.ap_ 2>/dev/null | head -1)" ] && [ -f $t/resources.ap_ ]; then
  :
else
  mkdir -p $t/generated-sources/r
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
fi
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ixlefen.meeting
P
