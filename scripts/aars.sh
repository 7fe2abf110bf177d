#!/usr/bin/env bash
# Unpacks the AARs Maven resolved onto the class paths and runs aapt over the app's and the AARs' resources.
# $1 = the build directory; it holds aars-compile.txt and aars-test.txt (class paths written by maven-dependency-plugin).
set -e
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$out/aar" && mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/aapt"
compile=$(tr ':' '\n' < "$out/aars-compile.txt")
res=(-S "$base/src/main/res")
pkgs=()
n=0
unpack() { # aar, destination of its classes
    n=$((n + 1)); dir="$out/aar/$n"; mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
}
for aar in $compile; do
    unpack "$aar" "$out/classes"
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [[ " ${pkgs[*]} " == *" $pkg "* ]] || pkgs+=("$pkg")
    fi
done
for aar in $(tr ':' '\n' < "$out/aars-test.txt"); do
    if ! grep -qxF "$aar" <<< "$compile"; then unpack "$aar" "$out/test-classes"; fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "${MANIFEST:-$base/src/main/AndroidManifest.xml}" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$extra" \
    -J "$out/generated-sources/aapt" -F "$out/resources.ap_"
# the app keeps its own Manifest.java
rm -f "$out/generated-sources/aapt/com/tallario/video/Manifest.java"
