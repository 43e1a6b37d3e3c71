#!/bin/sh
# Maven puts no AAR on a class path: this unpacks each AAR that target/aars.txt lists (written by
# dependency:build-classpath), puts its classes into target/classes, and links its resources with
# the app's by Debian's aapt into target/app.ap_ and the R classes in target/generated-sources/r.
set -e
cd "$(dirname "$0")/../target"
rm -rf aars generated-sources/r
mkdir -p aars classes generated-sources/r
res="-S ../src/main/res"
packages=""
for aar in $(tr ':' ' ' < aars.txt); do
    dir=aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ "$package" != androidx.lifecycle.runtime ]; then packages="$packages:$package"; fi
    if [ -d "$dir/res" ]; then
        # Each edit mends one thing that aapt 1 (Android 10) can't read.
        rm -rf "$dir"/res/*-v31
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
            -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
        res="$res -S $dir/res"
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $res -A ../src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J generated-sources/r \
    --extra-packages "$(echo "${packages#:}" | tr ':' '\n' | sort -u | paste -sd ':')"
# The committed R.java holds the app's ids; public.xml pins them to the same values.
rm generated-sources/r/com/android/sportflare/R.java
