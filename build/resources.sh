#!/usr/bin/env bash
# Links the app's resources with those of every AAR it uses (Debian's aapt), writes R for the app
# and each library package, puts the AARs' classes on the class path (target/classes, or
# target/test-aar-classes for test AARs) and tells Robolectric where the linked resources are.
# It also gives the tests a copy of android-all without android.os.Build (see pom.xml).
# Called by Maven in generate-sources, from the project root:
#   build/resources.sh <framework-res.apk> <android-all jar>
set -euo pipefail
shopt -s nullglob
framework=$1
android_all=$2
target=target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # <aar file> <class dir>: unzips the AAR beside itself, its classes into the class dir
  local dir=${1%.aar}
  [ -d "$dir" ] && return 0
  unzip -qo "$1" -d "$dir.part"
  for jar in "$dir.part"/classes.jar "$dir.part"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
  done
  rm -rf "$2/META-INF"
  mv "$dir.part" "$dir"
}

# stubs/ holds stand-ins for libraries that can't be had, with their resources and assets
res_args=(-S src/main/res)
[ -d stubs/res ] && res_args+=(-S stubs/res)
[ -d stubs/assets ] && res_args+=(-A stubs/assets)
packages=()
for file in "$target"/aar/*.aar; do
  unpack "$file" "$target/classes"
  aar=${file%.aar}
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_args+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)")
done
for file in "$target"/test-aar/*.aar; do
  unpack "$file" "$target/test-aar-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$target/resources.ap_
android_custom_package=com.zenneza.c12student
PROPS

if [ ! -f "$target/android-all-test.jar" ]; then
  cp "$android_all" "$target/android-all-test.jar.part"
  zip -qd "$target/android-all-test.jar.part" 'android/os/Build.class' 'android/os/Build$*.class'
  mv "$target/android-all-test.jar.part" "$target/android-all-test.jar"
fi
