#!/usr/bin/env bash
# Links src/main/res, the manifest and the assets into target/resources.ap_ with Debian's aapt2,
# giving every resource the number that the committed R.java holds (aapt2's --stable-ids), and
# points Robolectric at the result through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aapt
rm -rf "$out" && mkdir -p "$out" target/test-classes/com/android/tools
pkg=com.priridex.android.myplaychef
# R.java lines "class TYPE {" and "int NAME=0x7f...;" become "PKG:TYPE/NAME = 0x7f..."; style names
# with '_' stand for dotted names (Theme_Blue is Theme.Blue).
awk -v pkg="$pkg" '
  /static final class/ { type = $5 }
  /static final int/ { split($5, kv, "="); name = kv[1]; id = kv[2]; sub(";", "", id)
                       if (type == "style") gsub("_", ".", name)
                       print pkg ":" type "/" name " = " id }' \
  src/main/java/com/priridex/android/myplaychef/R.java > "$out/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --stable-ids "$out/stable-ids.txt" --auto-add-overlay --no-version-vectors \
  -o target/resources.ap_ "$out/res.zip"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$pkg
PROPS
# androidx.test's .aar files (copied by maven-dependency-plugin) hold the classes.jar that Robolectric needs.
for aar in target/aar/*.aar; do
  dir="${aar%.aar}" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")" classes.jar)
done
