#!/usr/bin/env bash
# Runs in target/: unpacks the AARs that copy-dependencies left in aars/ (classes into classes/,
# res folders for aapt), makes R for the app and the libraries, the resources apk with the assets,
# and Robolectric's test config. Arguments: the project's root, framework-res.apk.
set -e
root=$1
mkdir -p aar classes/com/android/tools generated-sources/r
res=
for a in aars/*.aar; do
  n=aar/$(basename "$a" .aar)
  mkdir -p "$n"
  unzip -qo "$a" -d "$n"
  if [ -f "$n/classes.jar" ]; then unzip -qo "$n/classes.jar" -d classes -x 'META-INF/*'; fi
  if [ -n "$(ls "$n/res" 2>/dev/null)" ]; then res="$res -S $n/res"; fi
done
aapt package -f -m -J generated-sources/r -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" $res -A "$root/src/main/assets" -0 jpg -I "$2" --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout \
  -F resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.garreza.nature.wallpaper\n' \
  "$root/src/main/AndroidManifest.xml" "$PWD/resources.apk" > classes/com/android/tools/test_config.properties
