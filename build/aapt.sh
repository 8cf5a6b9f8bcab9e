#!/usr/bin/env bash
# Build step (called by Maven in generate-sources): unpacks the support library AARs onto the class path,
# makes R and the compiled resources with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
target=$1 framework=$2 root=$(pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/aar/$name"
  [ -d "$out" ] || { mkdir -p "$out" && unzip -qo "$aar" -d "$out"; }
  classes="$target/classes"
  case "$name" in monitor-*|espresso-*) classes="$target/test-classes" ;; esac
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$classes" -x 'META-INF/*'
done
rv=$(ls -d "$target"/aar/recyclerview-v7-*)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$rv/res" \
  --extra-packages android.support.v7.recyclerview -I "$framework" -A src/main/assets \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.belritro.ultra720
PROPS
