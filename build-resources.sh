#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the Android libraries (AARs) that copy-dependencies
# fetched, puts their classes into target/classes, and builds R and target/resources.ap_
# from src/main/res and the libraries' res with Debian's aapt.
set -euo pipefail
target=$1 rdir=$2
mkdir -p "$target/classes" "$rdir"
res=() pkgs=()
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" -F "$target/resources.ap_"
