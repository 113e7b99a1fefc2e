#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources).
#
#  1. unpacks every AAR that Maven resolved (lists written by dependency:build-classpath
#     to target/aar/main.path and target/aar/test.path) into target/aar/{main,test}/NAME;
#  2. copies the classes of main AARs (classes.jar + libs/*.jar) into target/classes and
#     those of test-only AARs (androidx.test:monitor, ...) into target/test-classes,
#     because Maven puts no AAR on a class path (again only when the AAR list changed,
#     after deleting the files the previous list had put there);
#  3. runs aapt (v1) once over src/main/res + every AAR's res/ (app first, so it wins),
#     linking against framework-res.apk, which writes R.java for the app and for every
#     library package that has resources (--extra-packages) and the resource apk;
#  4. writes com/android/tools/test_config.properties into target/test-classes, which
#     points Robolectric (binary resource mode) at that apk and at the manifest.
#
# Usage: android-res.sh BASEDIR BUILD_DIR
# Env:   AAPT (default aapt), ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk),
#        MAVEN_LOCAL_REPO (default ~/.m2/repository; only used to name the unpacked folders)
set -euo pipefail

BASEDIR=$(cd "$1" && pwd)
mkdir -p "$2"
BUILD=$(cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
LOCAL_REPO=${MAVEN_LOCAL_REPO:-$HOME/.m2/repository}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
AARS=$BUILD/aar
GEN=$BUILD/generated-sources/r
APK=$BUILD/robolectric/resources.ap_
TEST_CONFIG=$BUILD/test-classes/com/android/tools/test_config.properties

die() { echo "android-res.sh: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null || die "$AAPT not found: apt-get install -y aapt android-framework-res"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES not found: apt-get install -y android-framework-res"
[ -f "$MANIFEST" ] || die "no $MANIFEST"
command -v unzip >/dev/null || die "unzip not found: apt-get install -y unzip"

# unpack LIST DEST: unpack each AAR of the path list LIST into DEST/NAME and print the
# folders, in Maven's order. NAME is groupId_artifactId-version (artifactIds alone clash:
# android.arch.core:runtime and android.arch.lifecycle:runtime are both runtime-1.1.1.aar).
unpack() {
  local list=$1 dest=$2 aar name dir rel
  [ -f "$list" ] || die "missing $list (written by maven-dependency-plugin build-classpath)"
  mkdir -p "$dest"
  # the list has no final newline: "|| [ -n ... ]" keeps its last entry
  tr ':' '\n' < "$list" | while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    rel=${aar#"$LOCAL_REPO"/}                     # g/r/o/u/p/artifact/version/artifact-version.aar
    if [ "$rel" != "$aar" ]; then
      rel=$(dirname "$(dirname "$(dirname "$rel")")")   # g/r/o/u/p
      name=${rel//\//.}_$(basename "$aar" .aar)
    else
      name=$(basename "$aar" .aar)_$(printf %s "$aar" | cksum | cut -d' ' -f1)
    fi
    dir=$dest/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.unpacked"
    fi
    echo "$dir"
  done
}

# copy_classes TAG CLASSES: copy classes.jar + libs/*.jar of the AARs listed in
# $AARS/TAG.dirs into CLASSES, unless that was done for the same AAR list already (and
# its first file is still there). $AARS/TAG.entries remembers what was copied, so that
# a changed list (an AAR dropped, up- or downgraded) first removes the old files.
copy_classes() {
  local tag=$1 classes=$2 dir jar first
  local stamp=$AARS/$tag.copied entries=$AARS/$tag.entries
  first=$(head -n1 "$entries" 2>/dev/null || true)
  if [ -f "$stamp" ] && [ ! "$AARS/$tag.path" -nt "$stamp" ] && { [ -z "$first" ] || [ -e "$classes/$first" ]; }; then
    return 0
  fi
  mkdir -p "$classes"
  if [ -f "$entries" ]; then
    (cd "$classes" && tr '\n' '\0' < "$entries" | xargs -0 rm -f --)
  fi
  : > "$entries"
  while IFS= read -r dir; do
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -d "$classes"
      unzip -Z1 "$jar" | grep -v '/$' >> "$entries" || true
    done
  done < "$AARS/$tag.dirs"
  touch "$stamp"
}

unpack "$AARS/main.path" "$AARS/main" > "$AARS/main.dirs"
unpack "$AARS/test.path" "$AARS/test" > "$AARS/test.dirs"
mapfile -t MAIN_AARS < "$AARS/main.dirs"
mapfile -t TEST_AARS < "$AARS/test.dirs"
copy_classes main "$BUILD/classes"
copy_classes test "$BUILD/test-classes"

# aapt arguments: app res first (first -S wins), then each library in Maven's order.
args=(package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_RES" -J "$GEN" -F "$APK")
inputs=("$MANIFEST" "$AARS/main.path" "$0")
[ -d "$RES" ] && { args+=(-S "$RES"); inputs+=("$RES"); }
[ -d "$ASSETS" ] && { args+=(-A "$ASSETS"); inputs+=("$ASSETS"); }
pkgs=()
for dir in "${MAIN_AARS[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
  if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then
    args+=(-A "$dir/assets")
  fi
done
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
fi

# Up to date? (apk newer than every input)
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -z "$(find "${inputs[@]}" -newer "$APK" -print -quit)" ]; then
  echo "android-res.sh: resources up to date"
else
  rm -rf "$GEN" && mkdir -p "$GEN" "$(dirname "$APK")"
  echo "android-res.sh: $AAPT ${args[*]}" | sed "s#$BASEDIR/##g" >&2
  "$AAPT" "${args[@]}"
fi

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
mkdir -p "$(dirname "$TEST_CONFIG")"
cat > "$TEST_CONFIG" <<CFG
# written by tools/android-res.sh; read by Robolectric (binary resources mode)
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
CFG
echo "android-res.sh: ${#MAIN_AARS[@]} main AARs, ${#TEST_AARS[@]} test AARs, R for $APP_PKG + ${#pkgs[@]} library packages"
