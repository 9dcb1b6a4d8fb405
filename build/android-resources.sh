#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources).
# Needs: bash, unzip, and Debian's aapt + android-framework-res packages.
set -euo pipefail

: "${AAR_MAIN_DIR:?}" "${AAR_TEST_DIR:?}" "${EXPLODED_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"
: "${MANIFEST:?}" "${APP_RES:?}" "${FRAMEWORK_RES:?}" "${GEN_DIR:?}" "${RES_APK:?}"

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# When the set of AARs changes (a version bump), stale classes would stay behind: start over.
shopt -s nullglob
aar_set=$(cd "$AAR_MAIN_DIR" && ls; echo --; cd "$AAR_TEST_DIR" && ls)
if [ "$aar_set" != "$(cat "$EXPLODED_DIR/.aar-set" 2>/dev/null)" ]; then
  rm -rf "$EXPLODED_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR"
  mkdir -p "$EXPLODED_DIR"
  printf '%s' "$aar_set" > "$EXPLODED_DIR/.aar-set"
fi

# explode AAR -> sets $dir; re-extracts only when the .aar is newer than its folder
explode() {
  local aar=$1
  dir="$EXPLODED_DIR/$(basename "$aar" .aar)"
  if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt (v1) does not know the aapt2 shorthand <id name="x"/>: rewrite it to <item type="id" name="x"/>
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -type f -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.exploded"
  fi
}

# add_classes EXPLODED_DIR DEST: extract classes.jar + libs/*.jar into DEST (once per DEST)
add_classes() {
  local src=$1 dest=$2 jar stamp
  stamp="$dest/META-INF/aar-stamps/$(basename "$src")"
  [ -f "$stamp" ] && [ "$stamp" -nt "$src/.exploded" ] && return 0
  mkdir -p "$dest"
  for jar in "$src/classes.jar" "$src"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  mkdir -p "$(dirname "$stamp")" && touch "$stamp"
}

res_args=()
pkgs=()
for aar in "$AAR_MAIN_DIR"/*.aar; do
  explode "$aar"
  add_classes "$dir" "$CLASSES_DIR"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
for aar in "$AAR_TEST_DIR"/*.aar; do
  [ -f "$AAR_MAIN_DIR/$(basename "$aar")" ] && continue   # already on the main class path
  explode "$aar"
  add_classes "$dir" "$TEST_CLASSES_DIR"
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
mkdir -p "$GEN_DIR" "$(dirname "$RES_APK")"
cmd=(aapt package -f -m --auto-add-overlay
  -M "$MANIFEST"
  -I "$FRAMEWORK_RES"
  -S "$APP_RES" "${res_args[@]}"
  --extra-packages "$extra"
  -J "$GEN_DIR"
  -F "$RES_APK")
printf '%q ' "${cmd[@]}" > "$(dirname "$RES_APK")/aapt-command.txt"
"${cmd[@]}"
