#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of the AARs in target/aar on the
# class path (target/classes) and links the app's resources with theirs through Debian's aapt,
# which writes the R classes and the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(-S src/main/res)
PACKAGES=()
for aar in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ]; then
        # aapt and the framework it links against are Android 10's: drop the resources for later
        # versions and rewrite what they lack
        # (android:lStar, API 31; top-level <id> tags; android attributes given a format again;
        # ids used before the line that declares them; fractions written as dimen tags)
        rm -rf "$d"/res/*-v3[0-9]
        find "$d/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
            -e '/<attr [^>]*name="android:lStar"[^>]*\/>/d' -e 's/ android:lStar="[^"]*"//g' \
            -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/"@id\//"@+id\//g' \
            -e 's/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item name="\1" type="dimen">\2<\/item>/g'
        RES+=(-S "$d/res")
    fi
    PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -F "$T/resources.ap_"
# core reads ColorStateListItem_android_lStar, which the dropped attribute would have given: put it back
# (android.R.attr.lStar) at the end of that styleable, where the lookup finds no value for it
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 perl -0pi -e \
    's/(int\[\] ColorStateListItem = \{)([^}]*)\};/my ($h, $b) = ($1, $2); my $n = () = $b =~ m{0x}g; "$h$b, 0x01010647 };\n        public static final int ColorStateListItem_android_lStar = $n;"/e'
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
EOF
