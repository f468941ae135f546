#!/usr/bin/env bash
# Android build steps that Maven has no plug-in for, run by pom.xml in generate-sources:
# unpacks the AARs' classes where javac and surefire see them, runs Debian's aapt to make R and
# the resource apk, and writes the test config through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar-res"

for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  # The support library is the app's own; the rest (androidx.test) only the tests need.
  case "$name" in com.android.support.*) dest=$target/classes ;; *) dest=$target/test-classes ;; esac
  rm -rf "$target/aar-res/$name" && mkdir -p "$target/aar-res/$name"
  (cd "$target/aar-res/$name" && jar xf "$aar" classes.jar res)
  if [ -f "$target/aar-res/$name/classes.jar" ]; then (cd "$dest" && jar xf "$target/aar-res/$name/classes.jar"); fi
done

# Only appcompat-v7 has resources of its own.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res -S "$(echo "$target"/aar-res/com.android.support.appcompat-v7-*/res)" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=torvedor.psalms
PROPS
