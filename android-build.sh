#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; pom.xml calls them.
#   resources <target dir> <framework-res.apk>: unpacks the AARs that Maven copied, puts their
#     classes on the class path, rewrites the aapt2-only syntax of their resources and links all
#     resources and assets with aapt, which writes R for the app and each library package.
#   test-config <target dir>: unpacks the test AARs and tells Robolectric where the manifest and
#     the linked resources are.
set -euo pipefail
step=$1 out=$2

unpack() { # <aar folder> <classes dir>
    local aar dir jar
    for aar in "$1"/*/*.aar; do
        [ -f "$aar" ] || continue
        dir=${aar%.aar}
        [ -d "$dir" ] && continue
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'
        done
        [ -d "$dir/res" ] || continue
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"#\1#g' \
            -e 's#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    done
}

case $step in
resources)
    mkdir -p "$out/classes" "$out/generated-sources/r"
    unpack "$out/aars/main" "$out/classes"
    res=() packages=()
    for dir in "$out"/aars/main/*/*/; do
        [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
        res+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$3" \
        -S src/main/res "${res[@]}" -A src/main/assets \
        --extra-packages "$(IFS=:; echo "${packages[*]}")" \
        -J "$out/generated-sources/r" -F "$out/resources.ap_"
    ;;
test-config)
    mkdir -p "$out/test-classes/com/android/tools"
    unpack "$out/aars/test" "$out/test-classes"
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
        "$PWD/src/main/AndroidManifest.xml" "$out/resources.ap_" com.qualelia.footballplayer \
        > "$out/test-classes/com/android/tools/test_config.properties"
    ;;
esac
