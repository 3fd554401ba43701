#!/usr/bin/env bash
# Prepares the Android side of the Maven build:
#  1. puts classes of unpacked AARs on the class path (main AARs -> target/classes, test-only -> target/test-classes)
#  2. compiles resources (app + AARs) with aapt into target/resources.ap_ and generates library R classes
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE="$1"; TARGET="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$TARGET/classes" "$TARGET/test-classes"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)

# 1. unpack AARs (copied by maven-dependency-plugin) and put their classes on the class path
unpack() { # aar-file dest-dir
  local out="$2"
  if [ ! -f "$out/.stamp" ] || [ "$1" -nt "$out/.stamp" ]; then
    rm -rf "$out"; mkdir -p "$out"; unzip -qo "$1" -d "$out"
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$out/.stamp"
  fi
}
for a in "$TARGET"/aars/main/*.aar; do
  d="$TARGET/aars/x/$(basename "$a" .aar)"; unpack "$a" "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$TARGET/classes" -x 'META-INF/MANIFEST.MF'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/classes" -x 'META-INF/MANIFEST.MF'; done
done
for a in "$TARGET"/aars/all/*.aar; do
  n=$(basename "$a"); [ -f "$TARGET/aars/main/$n" ] && continue
  d="$TARGET/aars/x/$(basename "$a" .aar)"; unpack "$a" "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$TARGET/test-classes" -x 'META-INF/MANIFEST.MF'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$TARGET/test-classes" -x 'META-INF/MANIFEST.MF'; done
done

# 2a. Manifest for Robolectric: the app's, plus the <application> children of androidx.compose.ui:ui-test-manifest
#     (androidx.activity.ComponentActivity, needed by createComposeRule()). Robolectric reads activities from the
#     manifest compiled into the resource apk, so this merged manifest is what aapt compiles.
TEST_MANIFEST="$TARGET/test-manifest/AndroidManifest.xml"
mkdir -p "$(dirname "$TEST_MANIFEST")"
EXTRA_APP_NODES="$TARGET/test-manifest/extra-nodes.xml"; : > "$EXTRA_APP_NODES"
for a in "$TARGET"/aars/all/ui-test-manifest-*.aar; do
  [ -f "$a" ] || continue
  m="$TARGET/aars/x/$(basename "$a" .aar)/AndroidManifest.xml"
  [ -f "$m" ] && awk '/<\/application>/{f=0} f==2{print} f==1&&/>/{f=2} /<application/&&!/\/>/{f=/>/?2:1}' "$m" >> "$EXTRA_APP_NODES"
done
awk -v extra="$EXTRA_APP_NODES" '/<\/application>/{while((getline l < extra)>0) print l} {print}' \
  "$BASE/src/main/AndroidManifest.xml" > "$TEST_MANIFEST"
# 2b. resources
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for a in "$TARGET"/aars/main/*.aar; do
  d="$TARGET/aars/x/$(basename "$a" .aar)"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
# Debian's framework-res.apk is API 29; AndroidX (core) refers to android:lStar (API 31, id 0x01010647).
# Give aapt a tiny extra "android" package that declares it at its real id.
EXT="$TARGET/android-ext"
mkdir -p "$EXT/res/values"
cat > "$EXT/AndroidManifest.xml" <<'XML'
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android" />
XML
cat > "$EXT/res/values/attrs.xml" <<'XML'
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <attr name="lStar" format="float" />
    <public type="attr" name="lStar" id="0x01010647" />
</resources>
XML
aapt package -f -x -M "$EXT/AndroidManifest.xml" -S "$EXT/res" -F "$EXT/android-ext.apk"

GEN="$TARGET/generated-sources/aapt"
rm -rf "$GEN" "$TARGET/aapt-r-app"; mkdir -p "$GEN" "$TARGET/aapt-r-app"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$TEST_MANIFEST" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -I "$EXT/android-ext.apk" -F "$TARGET/resources.ap_" -J "$GEN" \
  ${EXTRA:+--extra-packages "$EXTRA"} 2>&1 | { grep -v '^ResourceType W' || true; }
[ "${PIPESTATUS[0]}" = 0 ] || { echo "aapt failed" >&2; exit 1; }
# the app's own R class is the committed, hand-written one: keep aapt's copy out of the build
APP_R="$GEN/${APP_PKG//.//}/R.java"
[ -f "$APP_R" ] && mv "$APP_R" "$TARGET/aapt-r-app/R.java"

# 3. Robolectric test config (read from the test class path)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$TEST_MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(ls "$TARGET"/aars/main/*.aar | wc -l) main AARs, ${#PKGS[@]} resource packages, resources.ap_ $(stat -c %s "$TARGET/resources.ap_") bytes"
