#!/bin/sh
# Puts the classes of every AAR dependency into target/classes and makes R (the SDK's and each
# AAR's) with Debian's aapt, since Maven does neither for AARs.
set -e
cd target
mkdir -p classes gen
packages=""
resources=""
for aar in aars/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d classes
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  if [ -d "$dir/res" ]; then
    # aapt 1 knows neither <id name="x"/> in values nor android:lStar (API 31).
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    resources="$resources -S $dir/res"
  fi
done
# aapt 1 rejects a Java keyword as an enum name (aapt2, which apps build with, takes it): rename
# the template attribute's "default" here only. The attribute's absence selects it too.
rm -rf res && cp -r ../src/main/res res && sed -i 's/<enum name="default"/<enum name="default_"/' res/values/values.xml
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M ../src/main/AndroidManifest.xml \
  -S res $resources -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_
javac -nowarn -d classes $(find gen -name R.java)
