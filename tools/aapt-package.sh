#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): puts the classes of the unpacked AARs on the class
# paths, makes R for the app and for every library package with Debian's aapt, packs the
# resources into target/yabadoo.ap_ and writes the config Robolectric reads it by.
# Usage: tools/aapt-package.sh <framework-res.apk>
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
unpack() { # <aar> <classes dir>
  local dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$1" -d "$dir" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || [ $? = 11 ] # 11: no such entry
  if [ -e "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/test-aars/*.aar; do [ -e "$aar" ] && unpack "$aar" "$target/test-classes"; done
res=() packages=()
for dir in "$target"/aars/*/; do
  [ -d "$dir/res" ] || continue
  res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F "$target/yabadoo.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/yabadoo.ap_
android_custom_package=apli.tv.yabadoo
PROPS
