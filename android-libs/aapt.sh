#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to this module's
# target/classes (the app's class path), androidx.test's monitor stays apart for the tests.
# Debian's aapt then makes R (app and library packages) and the resource APK from the app's
# src/main/res, the AARs' res and src/main/assets; target/test-config tells Robolectric where
# they are. BuildConfig is written beside R.
set -euo pipefail
cd "$(dirname "$0")"
app=$(cd .. && pwd)
gen=target/generated-sources/r
rm -rf target/aar "$gen"
mkdir -p target/aar target/classes "$gen/com/syritix/ielts/essays" target/test-config/com/android/tools
res=()
pkgs=()
for aar in target/aars/*.aar; do
  dir="target/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  case "$dir" in */monitor-*) continue ;; esac
  unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M "$app/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$app/src/main/res" "${res[@]}" -A "$app/src/main/assets" \
  -J "$gen" --custom-package com.syritix.ielts.essays \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
cat > "$gen/com/syritix/ielts/essays/BuildConfig.java" <<JAVA
package com.syritix.ielts.essays;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.example.ielts.essays";
}
JAVA
cat > target/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$app/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.syritix.ielts.essays
PROPS
