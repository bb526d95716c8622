#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after copy-dependencies has put every AAR in $1.
# Maven puts no AAR on a class path, so this script:
#  - unpacks the classes of the support library's AARs into target/classes (javac and surefire
#    both read that folder), and those of androidx.test's AARs into target/androidx-test-classes
#    (named in surefire's additionalClasspathElements);
#  - links src/main/res with the AARs' resources through Debian's aapt, which writes R.java for the
#    app and each AAR package, and the resource table target/resources.ap_ that Robolectric reads
#    through com/android/tools/test_config.properties.
set -euo pipefail
aars=$1
target=target
unpacked=$target/aar-unpacked
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "prepare-android: Debian's aapt is missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "prepare-android: $framework is missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$unpacked" "$target/androidx-test-classes" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/androidx-test-classes" "$target/generated-sources/r" \
    "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    case $name in
        androidx.test*) classes=$target/androidx-test-classes ;;
        *) classes=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    case $name in
        androidx.test*) continue ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$extra" -F "$target/resources.ap_"

# The manifest declares a permission, so aapt writes a Manifest.java per package; the app's own
# stands in src/main/java.
find "$target/generated-sources/r" -name Manifest.java -delete

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(pwd)/$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.belnevik.carmazic
EOF
