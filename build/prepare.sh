#!/usr/bin/env bash
# Runs at generate-sources: unpacks the AAR libraries onto the class paths, makes R and the
# resource package with aapt (after zipping the offline viewer into its asset), and builds the
# native stand-ins of stubs/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r $T/native

unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar)
  local dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$1")
  fi
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "../../$j" && rm -rf META-INF/MANIFEST.MF)
  done
  return 0
}

res=() pkgs=()
for a in $T/aar/*.aar; do
  unpack "$a" $T/classes
  d=$T/aar-x/$(basename "$a" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $T/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$a")" ] || unpack "$a" $T/test-classes
done

# The offline tour viewer's files (src/main/viewer) ship as the asset viewer_v1.6.zip.
rm -f src/main/assets/viewer_v1.6.zip
(cd src/main/viewer && jar cfM ../assets/viewer_v1.6.zip .)

extra=$(IFS=:; echo "${pkgs[*]}:io.almetec.android.sdk")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -A src/main/assets -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_ 2>&1 |
  { grep -v -e 'nothing matches overlay' -e 'has no default translation' || true; }
[ "${PIPESTATUS[0]}" -eq 0 ]

# Robolectric reads the resources from the package that aapt made.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
EOF

# Native stand-ins (stubs/native/<library>/*.c) become lib<library>.so on java.library.path.
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for d in stubs/native/*/; do
  [ -d "$d" ] || continue
  lib=$(basename "$d")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o $T/native/lib$lib.so "$d"*.c -lm -ljpeg
done
