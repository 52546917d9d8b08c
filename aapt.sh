#!/usr/bin/env bash
# Run by mvn at generate-sources, after maven-dependency-plugin copied the AARs to
# target/aar-files (main) and target/test-aar-files (test only). It
#  1. unpacks each AAR to target/aars/NAME/ and its classes into target/classes (test-only AARs:
#     target/test-aars/, target/test-classes);
#  2. runs Debian's aapt on src/main/res and every AAR's res/ against framework-res.apk, writing
#     R.java for the app and every AAR package to target/generated-sources/aapt and the binary
#     resources with the manifest to target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, where Robolectric finds the app.
# Needs the Debian packages aapt, android-framework-res and unzip.
set -euo pipefail
cd "$(dirname "$0")"
BASE=$PWD
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$BASE/src/main/AndroidManifest.xml

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

unpack_aars() { # $1 dir of .aar files, $2 dir to unpack each to, $3 class output dir
  rm -rf "$2" && mkdir -p "$2" "$3"
  local aar dir jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$2/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$3"; fi
    done
  done
  rm -f "$3/META-INF/MANIFEST.MF"
  # aapt v1 rejects the short form <id name="x"/>.
  find "$2" -path '*/res/values*' -name '*.xml' -exec \
    sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
}
unpack_aars "$T/aar-files" "$T/aars" "$T/classes"
unpack_aars "$T/test-aar-files" "$T/test-aars" "$T/test-classes"

APP_PACKAGE=$(manifest_package "$MANIFEST")
res_dirs=(-S "$BASE/src/main/res")
packages=()
for aar in "$T"/aars/*/; do
  if [ -d "$aar/res" ]; then res_dirs+=(-S "$aar/res"); fi
  pkg=$(manifest_package "$aar/AndroidManifest.xml")
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

GEN=$T/generated-sources/aapt
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${res_dirs[@]}" \
  -J "$GEN" --extra-packages "$extra" -F "$T/resources.ap_"

CONF=$T/test-classes/com/android/tools
mkdir -p "$CONF"
cat > "$CONF/test_config.properties" <<EOT
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOT
