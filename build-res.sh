#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that copy-dependencies put in target/aar and
# target/aar-test, puts their classes on the class path, and has Debian's aapt make R and the
# resource apk that Robolectric loads.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
top=$PWD
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # folder of AARs, classes folder
    for aar in "$1"/*.aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir" "$2"
        (cd "$dir" && jar xf "$aar")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            (cd "$2" && jar xf "$j")
        done
    done
}
unpack "$top/target/aar" "$top/target/classes"
unpack "$top/target/aar-test" "$top/target/test-classes"

res=() packages=()
for dir in target/aar/*/; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.ap_
