#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml): puts each unpacked AAR's classes where javac and
# surefire see them, then makes R (app and library packages) and the resource APK with Debian's aapt,
# and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
# target/aars.txt lists the AAR files Maven resolved (see pom.xml); each is unpacked once
for a in $(tr ':' ' ' < $T/aars.txt); do
    v=$(dirname "$a"); n=$(basename "$(dirname "$v")"); g=$(dirname "$(dirname "$v")")
    d=$T/aars/$(basename "$(dirname "$g")").$(basename "$g").$n
    [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
done
for d in $T/aars/*/; do
    out=$T/classes
    case "$d" in *androidx.test.*|*test.espresso*) out=$T/test-classes ;; esac
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $out
    done
    [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res+=(-S "${d%/}/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dralador.mobile.android
PROPS
