#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (classes onto the class paths, res/ for aapt),
# then runs Debian's aapt over the app's and the AARs' resources to make R and the resource package,
# and writes Robolectric's test_config.properties.
set -euo pipefail
base="$1"; t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"
res_args=(); pkgs=()
for scope in main test; do
  dest="$t/classes"; [ "$scope" = test ] && dest="$t/test-classes"
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); x="$t/aar-x/$name"
    [ "$scope" = test ] && [ -e "$t/aars/main/$name.aar" ] && continue
    if [ ! -d "$x" ]; then
      mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    fi
    if [ ! -e "$x/.unpacked-$scope" ]; then
      for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
      done
      touch "$x/.unpacked-$scope"
    fi
    if [ "$scope" = main ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
      if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        res_args+=(-S "$x/res"); pkgs+=("$pkg")
      elif [ -s "$x/R.txt" ]; then
        pkgs+=("$pkg")
      fi
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.hibaby
PROPS
