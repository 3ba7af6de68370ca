#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, makes R with Debian's aapt
# and writes the resource apk and config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/r-new $T/libres
exec 9> $T/android.lock
flock 9

# The manifest with Gradle's placeholder filled in, for aapt and Robolectric alike.
sed 's/\${applicationId}/com.elrinia.avator/g' src/main/AndroidManifest.xml > $T/AndroidManifest.xml

ress=()
packages=()
unpack() { # $1 aar, $2 classes destination
    local aar=$1 name dir fresh=0
    name=$(basename "$aar" .aar)
    dir=$T/aars/x/$name
    if [ ! -f "$dir/.done" ] || [ ! -f "$2/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qq -o "$jar" -x "META-INF/*" -d "$2" 2>/dev/null || [ $? -eq 11 ]; fi
        done
        touch "$dir/.done"
        fresh=1
    fi
    # support-compat gives classes only: its resources are androidx.core's under old names.
    case $name in com.android.support.support-compat-*) return 0 ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        local res=$T/libres/$name
        if [ $fresh = 1 ] || [ ! -d "$res" ]; then
            rm -rf "$res" && cp -r "$dir/res" "$res"
            # aapt 1 does not know three aapt2-only forms.
            find "$res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[^>]*format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
            find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
        case $name in
            com.google.android.material.*|androidx.appcompat.appcompat-1*) ress=("-S" "$res" "${ress[@]}") ;;
            *) ress+=("-S" "$res") ;;
        esac
    fi
    local pkg
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$pkg" ]; then packages+=("$pkg"); fi
}

for aar in $T/aars/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aars/test/*.aar; do if [ -f "$aar" ]; then unpack "$aar" $T/test-classes; fi; done
touch $T/classes/.unpacked $T/test-classes/.unpacked

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M $T/AndroidManifest.xml -S src/main/res "${ress[@]}" -I $FRAMEWORK \
    --extra-packages "$extra" -J $T/r-new -F $T/resources.ap_
# Copy only changed R files, so that an unchanged build compiles nothing again.
(cd $T/r-new && find . -name R.java) | while read -r f; do
    cmp -s "$T/r-new/$f" "$T/generated-sources/r/$f" || install -D "$T/r-new/$f" "$T/generated-sources/r/$f"
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.elrinia.avator
EOF
