#!/usr/bin/env bash
# Build-time Android glue for a Maven-only build (run by exec-maven-plugin in generate-sources).
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test}/ and copies its
#     classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test-only AARs such
#     as androidx.test:monitor): Maven puts no AAR on a class path, but the output dirs are on it;
#  2. unzips apklibs (target/apklib/NAME.apklib -> target/apklib/NAME/{src,res});
#  3. runs Debian's aapt once over the app res + every library res dir, writing R.java for the app
#     package and each library package (--extra-packages) and the binary resources apk that
#     Robolectric loads (android_resource_apk in com/android/tools/test_config.properties).
set -euo pipefail
BASE=${1:?basedir}
APP_PKG=${2:?app package}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T="$BASE/target"
mkdir -p "$T/classes" "$T/test-classes" "$T/android" "$T/generated-sources/r"
shopt -s nullglob

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

explode() { # $1 = archive, $2 = dir
  rm -rf "$2"; mkdir -p "$2"; unzip -q -o "$1" -d "$2"
}

extract_jars() { # $1 = unpacked aar dir, $2 = destination classes dir
  local d=$1 out=$2 j
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  rm -f "$out/META-INF/MANIFEST.MF"
}

RES_ARGS=(-S "$BASE/src/main/res")
EXTRA=()
for a in "$T"/aar/main/*.aar; do
  d="$T/aar/main/$(basename "$a" .aar)"; explode "$a" "$d"
  extract_jars "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then RES_ARGS+=(-S "$d/res"); fi
  # an R class for every library package: classes.jar references R fields that aapt must generate
  p=$(pkg_of "$d/AndroidManifest.xml"); if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then EXTRA+=("$p"); fi
done
for a in "$T"/aar/test/*.aar; do
  d="$T/aar/test/$(basename "$a" .aar)"; explode "$a" "$d"
  extract_jars "$d" "$T/test-classes"
done
for a in "$T"/apklib/*.apklib; do
  d="$T/apklib/$(basename "$a" .apklib)"; explode "$a" "$d"
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(pkg_of "$d/AndroidManifest.xml"); if [ -n "$p" ]; then EXTRA+=("$p"); fi
  # apklib libs/*.jar (e.g. ViewPagerIndicator's bundled support-v4 r7) are deliberately ignored
done
EXTRA_JOINED=$(IFS=:; echo "${EXTRA[*]:-}")
cp "$BASE/src/main/AndroidManifest.xml" "$T/android/AndroidManifest.xml"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  ${EXTRA_JOINED:+--extra-packages "$EXTRA_JOINED"} \
  -F "$T/android/resources.ap_"
# The app's permission class is checked in (src/main/java/.../Manifest.java): keep one copy.
rm -f "$T/generated-sources/r/${APP_PKG//.//}/Manifest.java"
