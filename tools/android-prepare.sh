#!/usr/bin/env bash
# Does the Android build steps Maven has no plugin for: unpacks the AARs that
# maven-dependency-plugin copied to target/aars (classes into target/classes,
# resources beside them), fixes their values.xml for aapt v1, runs Debian's
# aapt v1 once over the app's and the AARs' resources to write every R.java
# and target/resources.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-res $T/generated-sources/r

res_args=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects a format on attrs that name an android: attribute
      # and writes ids as <item type="id">.
      find "$dir/res" -name '*.xml' -path '*values*' -exec perl -pi -e \
        's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g; s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g; s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.apk \
  ${extra:+--extra-packages "$extra"}
exit 0
