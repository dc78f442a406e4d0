#!/usr/bin/env bash
# Build step run by the pom (generate-sources): Maven puts no AAR on a class path, so each AAR that
# dependency:copy-dependencies left in $1 is unpacked here; its classes.jar goes into $2 (the
# classes folder) and its res/ goes to Debian's aapt, which makes R for the app and for every
# AAR's package into $3 and links the resource apk $4 that Robolectric reads.
set -euo pipefail
aars=$1 classes=$2 rdir=$3 apk=$4
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$rdir" "$classes"
res=() pkgs=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar" classes.jar res AndroidManifest.xml)
    if [ -f "$dir/classes.jar" ]; then (cd "$classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then
        # this aapt knows no <id name=".."/> tag, only its older form
        find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$rdir" -F "$apk"
