#!/bin/sh
# Run by Maven in generate-sources: puts the AARs' classes on the class path, then makes R and
# the resource apk that Robolectric reads.
set -e
T="$PWD/target"
for aar in "$T"/aars/*.aar; do
    dir="${aar%.aar}"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$T/classes"
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res \
    -S "$T/aars/com.android.support.appcompat-v7/res" \
    -S "$T/aars/com.android.support.support-compat/res" \
    -S "$T/aars/com.android.support.coordinatorlayout/res" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garlerio.singkaraokesimulator
PROPS
