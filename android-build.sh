#!/usr/bin/env bash
# Build step run by Maven: unpacks the AAR dependencies copied to target/aars/<scope> onto the
# class path, and (main) makes R.java and the resource APK that Robolectric loads with aapt.
#   android-build.sh main FRAMEWORK_RES_APK
#   android-build.sh test
set -euo pipefail
cd "$(dirname "$0")"
scope=$1
out=target/classes
[ "$scope" = test ] && out=target/test-classes
mkdir -p "$out" target/aars/x
for aar in target/aars/"$scope"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  [ "$scope" = test ] && [ -e target/aars/main/"$name".aar ] && continue
  dir=target/aars/x/$name
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "../../../../$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$j" ] && (cd "$out" && jar xf "../../$j")
  done
  rm -rf "$out"/META-INF
done
[ "$scope" = main ] || exit 0

args=(-S src/main/res)
packages=()
for dir in target/aars/x/*/; do
  name=$(basename "$dir")
  [ -e target/aars/main/"$name".aar ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads no aapt2 shorthand for ids
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${args[@]}" \
  -I "$2" -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
