#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs copied to target/aar (main) and
# target/aar-test (test), puts their classes beside ours and makes R with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
res=() pkgs=()
for aar in aar/*.aar aar-test/*.aar; do
  dir=${aar%.aar} out=classes
  [[ $aar == aar-test/* ]] && out=test-classes
  unzip -qo "$aar" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  [[ $out == classes ]] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  [[ -n $(ls -A "$dir/res" 2>/dev/null) ]] && res+=(-S "$dir/res")
done
mkdir -p generated-sources/r
IFS=:
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
  --extra-packages "${pkgs[*]}" -J generated-sources/r -F resources.ap_
