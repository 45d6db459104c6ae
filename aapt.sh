#!/usr/bin/env bash
# Called by the pom: aapt.sh <target dir> <framework-res.apk> <AAR files, one a line>.
# Unpacks each AAR into a numbered folder (two share a file name), puts its classes.jar into
# target/classes, and links its res/ beside the app's: R.java for both app packages and for
# appcompat, and target/resources.ap_ for Robolectric.
set -e
out=$1
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/classes" "$out/generated-sources/r"
n=0
res=()
while read -r aar; do
    n=$((n + 1))
    mkdir -p "$out/aar/$n"
    (cd "$out/aar/$n" && jar xf "$aar")
    if [ -f "$out/aar/$n/classes.jar" ]; then (cd "$out/classes" && jar xf "$out/aar/$n/classes.jar"); fi
    if [ -d "$out/aar/$n/res" ]; then res+=(-S "$out/aar/$n/res"); fi
done <<< "$3"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$2" \
    --extra-packages com.norrofen.baldisbasics:android.support.v7.appcompat \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
