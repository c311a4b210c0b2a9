#!/bin/sh
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/dependency/<scope>/ (their classes into target/classes, or target/test-classes for the
# test scope), then has Debian's aapt build R and target/app.ap_ (resources, assets, manifest).
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=""
pkgs=""
for scope in compile test; do
    dest=$T/classes
    [ $scope = test ] && dest=$T/test-classes
    for aar in $T/dependency/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $dest
        done
        if [ $scope = compile ]; then
            [ -d "$dir/res" ] && res="$res -S $dir/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            pkgs="$pkgs${pkgs:+:}$pkg"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/app.ap_
