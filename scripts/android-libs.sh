#!/usr/bin/env bash
# Run by Maven (generate-sources). Puts the classes of the libraries in target/libs on the class
# path (target/classes), merges the assets, and links the app's, Capacitor's and the AARs'
# resources with Debian's aapt: target/resources.ap_ and an R class for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf $t/aars $t/assets $t/generated-sources/r
mkdir -p $t/aars $t/assets $t/classes $t/generated-sources/r

res=(-S src/main/res -S $cap/res)
packages=()
for lib in $t/libs/*; do
  if [[ $lib == *.jar ]]; then
    unzip -qo "$lib" -d $t/classes
    continue
  fi
  aar=$t/aars/$(basename "$lib" .aar)
  unzip -qo "$lib" -d "$aar"
  unzip -qo "$aar/classes.jar" -d $t/classes
  [[ -d $aar/res ]] && res+=(-S "$aar/res")
  [[ -s $aar/R.txt ]] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
done

# This aapt (Android 10) reads neither <id name="x"/> nor API 31's android:lStar, nor
# core-splashscreen's values-v31: mend the unpacked copies.
sed -i -E -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"/d' \
  $t/aars/*/res/values*/*.xml
rm -rf $t/aars/core-splashscreen-*/res/values-v31

cp -r src/main/assets/. $cap/assets/. $t/assets/

# The app's R (com.garratro.app.R) is committed; the generated one goes to Capacitor's package.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/generated-sources/r \
  --custom-package com.getcapacitor.android --extra-packages "$(IFS=:; echo "${packages[*]}")"
