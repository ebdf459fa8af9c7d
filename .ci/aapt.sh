#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts each classes.jar on the
# class path (target/classes), and runs Debian's aapt over the app's res and the AARs' res: R.java for
# the app and each AAR package, and the resource apk that Robolectric reads.
# Run by the build from target/: aapt.sh <project dir> <framework-res.apk>
set -e
base="$1"; framework="$2"
rm -rf aar-x generated-sources/r; mkdir -p aar-x classes generated-sources/r test-classes/com/android/tools
res=(); pkgs=()
for a in aars/*.aar; do
  n=$(basename "$a" .aar); mkdir -p "aar-x/$n"; unzip -qo "$a" -d "aar-x/$n"
  [ -f "aar-x/$n/classes.jar" ] && unzip -qo "aar-x/$n/classes.jar" -d classes -x 'META-INF/*' || true
  [ -d "aar-x/$n/res" ] && [ -n "$(ls -A "aar-x/$n/res")" ] && res+=(-S "aar-x/$n/res")
  pkgs+=("$(tr '\n' ' ' < "aar-x/$n/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -I "$framework" -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.car.slave
PROPS
