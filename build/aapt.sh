#!/usr/bin/env bash
# Compiles the app's resources with those of the AARs (Debian's aapt), writes R for every
# package that reads one, and tells Robolectric where the manifest, resources and assets are.
set -eu
build=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
own=jp.co.weltalin.android.forceupdate:jp.co.weltalin.android.lib.powerconnect:jp.co.weltalin.android.voice.ui:jp.co.weltalin.yconnect.sdk
for file in "$build"/aar/files/*.aar; do
  dir="$build/aar/$(basename "$file" .aar)"
  # unpacked again when the AAR is newer (another version copied in)
  if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then rm -rf "$dir"; unzip -q -o "$file" -d "$dir"; fi
done
res=(-S "$root/src/main/res")
pkgs=$own
for aar in "$build"/aar/*/; do
  [ "$(basename "$aar")" = files ] && continue
  # the support library is there for Glide 3's classes only; androidx holds its resources
  case "$(basename "$aar")" in support-*) continue ;; esac
  [ -f "$aar/AndroidManifest.xml" ] || continue
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
mkdir -p "$build/generated-sources/r" "$build/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$build/generated-sources/r" \
  -F "$build/resources.ap_" --extra-packages "$pkgs"
cat > "$build/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=jp.co.weltalin.android.ychiebukuro
android_merged_assets=$root/src/main/assets
PROPS
