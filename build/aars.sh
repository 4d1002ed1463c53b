#!/bin/sh
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs that
# the dependency plugin copied to target/aars: their classes go to target/classes (main scope) or
# target/test-classes (test scope). Then Debian's aapt compiles our res with the AARs' res: once for
# the main R classes, once with src/test/res for the test R classes and the apk Robolectric loads.
set -e
T=target
RES=""
for scope in main test; do
    out=$T/classes
    if [ $scope = test ]; then out=$T/test-classes; fi
    mkdir -p $out
    for aar in $T/aars/$scope/*.aar; do
        dir=$T/aars/unpacked/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $out -x 'META-INF/*'; fi
        if [ $scope = main ] && [ -d "$dir/res" ]; then RES="$RES -S $dir/res"; fi
    done
done

aapt_package() {
    aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
        -I /usr/share/android-framework-res/framework-res.apk \
        --extra-packages android.support.v7.appcompat:android.support.compat:android.support.v7.recyclerview:android.support.coordinatorlayout \
        "$@"
}
mkdir -p $T/generated-sources/r $T/generated-test-sources/r $T/test-classes/com/android/tools
aapt_package -S src/main/res $RES -J $T/generated-sources/r
aapt_package -S src/main/res -S src/test/res $RES -J $T/generated-test-sources/r -F $T/resources.apk

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=org.dortedex.architecture\n' \
    "$PWD/$T/resources.apk" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
