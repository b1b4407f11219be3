#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied the
# AARs to target/aar/main/*.aar (compile/runtime scope) and target/aar/test/*.aar (test scope).
#  1. unzips each AAR and puts its classes.jar (+ libs/*.jar) into target/classes or target/test-classes
#  2. runs Debian's aapt (aapt1) over the app's res/assets/manifest and all libraries' res:
#     R.java for the app and for every library package, and target/resources.apk
#  3. writes com/android/tools/test_config.properties so that Robolectric uses that apk
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # API 29
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "android-res.sh: needs Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
MANIFEST=src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)

# Library resources go through a copy, fixed up for aapt1:
#  - aapt1 doesn't know android:lStar (API 31). androidx.core's styleable ColorStateListItem lists it:
#    declare a local attr "android_lStar" in its place, so R.styleable.ColorStateListItem_android_lStar,
#    which core's code reads, still exists (it just never has a value). Drop android:lStar="..." uses.
#  - aapt1 doesn't know aapt2's <id name="x"/>: write <item name="x" type="id"/>.
rm -rf "$T/aar-res"; mkdir -p "$T/aar-res" "$T/classes" "$T/test-classes"
res_args=() pkgs=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case $aar in */aar/test/*) dest=$T/test-classes ;; *) dest=$T/classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$jar" -d "$dest"; done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    out=$T/aar-res/$(basename "$d")
    cp -r "$d/res" "$out"
    { grep -rlE 'android:lStar|<id ' "$out" || true; } | xargs -r sed -i -E \
      -e 's|<attr name="android:lStar" */>|<attr name="android_lStar" format="float"/>|' \
      -e 's/ android:lStar="[^"]*"//g' \
      -e 's|<id name="([^"]*)" */>|<item name="\1" type="id"/>|g'
    res_args+=(-S "$out")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vxF "$APP_PKG" | sort -u | paste -sd: -)

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
# aapt1 knows no foregroundServiceType "specialUse" (API 34): it reads a copy without it.
mkdir -p "$T/aapt"; sed 's/ android:foregroundServiceType="specialUse"//' "$MANIFEST" > "$T/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -M "$T/aapt/AndroidManifest.xml" -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.apk"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.apk
android_custom_package=$APP_PKG
EOF
