#!/usr/bin/env bash
# Unpacks the support AARs onto the class path and builds R and the resource apk with aapt.
# Called by Maven in generate-sources: resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")" && pwd)
pkg=com.gallazo.navicarnausers
mkdir -p "$target/exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() packages=com.jaygoo.widget
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/exploded/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" -A "$base/src/main/assets" -I "$framework" -J "$target/generated-sources/r" \
  -F "$target/navicarnausers.ap_" --extra-packages "$packages"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/navicarnausers.ap_
android_custom_package=$pkg
PROPS
