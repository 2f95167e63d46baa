#!/bin/sh
# Maven neither puts AARs' classes on the class path nor makes R: unzip the classes into
# target/classes and make R (the SDK's and each AAR's) with Debian's aapt.
set -e
cd target
mkdir -p classes gen
for aar in aars/*.aar; do
  dir="${aar%.aar}"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d classes
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  if [ -d "$dir/res" ]; then
    # aapt 1 knows neither <id name="x"/> in values nor android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
    resources="$resources -S $dir/res"
  fi
done
# aapt 1 rejects the Java keyword "default" as an enum name, which aapt2 (apps' builds) takes.
rm -rf res && cp -r ../src/main/res res && sed -i 's/<enum name="default"/<enum name="default_"/' res/values/values.xml
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" -M ../src/main/AndroidManifest.xml \
  -S res $resources -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_
javac -nowarn -d classes $(find gen -name R.java)
