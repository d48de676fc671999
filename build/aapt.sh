#!/bin/bash
# Puts each AAR's classes on the class path and makes R and target/resources.apk with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar-x $T/test-classes/com/android/tools
RES=""
PKGS=""
for aar in $T/aar/*.aar; do
    dir=$T/aar-x/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && RES="$RES -S $dir/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
# R.java is replaced only when it changes, so an unchanged tree is not compiled again.
rm -rf $T/r-new && mkdir -p $T/r-new
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/r-new -F $T/resources.apk --extra-packages "${PKGS#:}"
(cd $T/r-new && find . -name R.java) | while read -r f; do
    cmp -s "$T/r-new/$f" "$T/generated-sources/r/$f" || { mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$T/r-new/$f" "$T/generated-sources/r/$f"; }
done
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.valsario.coin
PROPS
