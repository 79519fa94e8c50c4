#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources (pom.xml):
# links src/main/res and the AndroidX AARs' res/ with Debian's aapt (v1) into target/resources.ap_
# and R.java, puts each AAR's classes.jar on the class path, and writes Robolectric's
# test_config.properties. Usage: android-build.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
target=$PWD/target

# Maven copies the AARs into target/aar and target/aar-test; each is unpacked beside itself.
for aar in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    if [ -f "$aar" ] && [ ! -d "${aar%.aar}" ]; then
        mkdir "${aar%.aar}" && (cd "${aar%.aar}" && jar xf "$aar")
    fi
done

# aapt v1 reads neither <id name="x"/> nor format= on android: attrs inside declare-styleable.
for f in "$target"/aar/*/res/values*/*.xml; do
    sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' "$f"
done

res_args=(-S src/main/res)
packages=()
for dir in "$target"/aar/*/; do
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# Maven puts no AAR on a class path: their classes go with the app's (and the tests').
unpack_classes() {
    mkdir -p "$2"
    for jar in "$target"/$1/*/classes.jar "$target"/$1/*/libs/*.jar; do
        if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
    done
}
unpack_classes aar "$target/classes"
unpack_classes aar-test "$target/test-classes"

config="$target/test-classes/com/android/tools/test_config.properties"
mkdir -p "$(dirname "$config")"
cat > "$config" <<CONFIG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mivolix.screenonpcviewer
CONFIG
