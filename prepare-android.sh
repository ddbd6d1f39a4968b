#!/usr/bin/env bash
# Does what Gradle's Android plugin would, for the Maven build (pom.xml runs it in generate-sources):
# puts the classes of the AARs that Maven copied to target/aar on the class paths, and links the
# resources and assets with Debian's aapt2 into target/res/resources.ap_ and the library R classes.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
CAPACITOR=node_modules/@capacitor/android/capacitor/src/main
rm -rf "$T/aar/unpacked" "$T/res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/res/compiled" "$T/res/assets" "$T/generated-sources/r"

packages=com.getcapacitor.android
links=()
unpack() { # AARs' folder, folder their classes go to
    for aar in "$1"/*.aar; do
        dir=$T/aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
        if [ -d "$dir/res" ] && [ "$2" = "$T/classes" ]; then
            aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
            links+=(-R "$dir/res.zip")
        fi
        package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
        # androidx.viewpager's R is committed under src/main/java.
        if [ -s "$dir/R.txt" ] && [ "$package" != androidx.viewpager ]; then
            packages+=":$package"
        fi
    done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

aapt2 compile --dir "$CAPACITOR/res" -o "$T/res/compiled/capacitor.zip"
aapt2 compile --dir src/main/res -o "$T/res/compiled/app.zip"
cp -r "$CAPACITOR/assets/." src/main/assets/. "$T/res/assets/"

# The committed R.java is the app's R: its ids are kept, and aapt2's copy of it is not compiled.
awk '/static final class/ { type = $5 }
     /public static int/ { name = $4; if (type == "style") gsub(/_/, ".", name)
                           printf "com.telmetix.anihub:%s/%s = 0x%08x\n", type, name, $6 }' \
    src/main/java/com/telmetix/anihub/R.java > "$T/res/stable-ids.txt"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay "${links[@]}" -R "$T/res/compiled/capacitor.zip" -R "$T/res/compiled/app.zip" \
    --java "$T/generated-sources/r" --extra-packages "$packages" --stable-ids "$T/res/stable-ids.txt" \
    -A "$T/res/assets" -o "$T/res/resources.ap_"
rm -rf "$T/generated-sources/r/com/telmetix"

# Robolectric's default (binary) resource mode reads the linked resources from here.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/res/assets
android_resource_apk=$T/res/resources.ap_
android_custom_package=com.telmetix.anihub
PROPERTIES
