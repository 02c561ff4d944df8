#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class paths, and makes R.java and the resource package with Debian's aapt.
set -euo pipefail
aapt=$1; framework=$2
t=target
rm -rf "$t/aar-x" "$t/gen" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/gen" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res=()
for scope in compile test; do
  for a in "$t/aar/$scope"/*.aar; do
    [ -e "$a" ] || continue
    d="$t/aar-x/$scope/$(basename "$a" .aar)"
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    dest=$t/classes; [ "$scope" = test ] && dest=$t/test-classes
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
    [ "$scope" = compile ] && [ -d "$d/res" ] && res+=(-S "$d/res")
  done
done
"$aapt" package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -F "$t/app.ap_" -J "$t/gen"
r=$(find "$t/gen" -name R.java | head -1)
pkgs="com.talvovan.speed.meter.lite"
for m in "$t"/aar-x/compile/*/AndroidManifest.xml; do
  pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)"
done
for p in $pkgs; do
  out="$t/generated-sources/r/${p//.//}"
  mkdir -p "$out"
  sed "s/^package .*;/package $p;/" "$r" > "$out/R.java"
done
