#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied to target/aar: unpacks each AAR's
# classes onto the class paths (androidx.test's monitor onto the tests' only), links the app's res
# with theirs by Debian's aapt 1 into target/resources.ap_ and their R classes, and makes the
# portal stand-in's self-signed key for portal.example.
set -euo pipefail
cd "$(dirname "$0")/target"
gen=generated-sources/aapt
rm -rf aar-x "$gen"
mkdir -p aar-x "$gen" classes test-classes
res=() pkgs=()
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=aar-x/$name
    unzip -qo "$aar" -d "$dir"
    out=classes
    [[ $name == monitor-* ]] && out=test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ -d "$dir/res" ] || continue
    # aapt 1 reads neither <id name="x"/> nor a format on a redefined android: attr.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
    "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F resources.ap_
# R.java of com.soldara is the hand-written one in src/main/java.
rm "$gen/com/soldara/R.java"
[ -f portal.p12 ] || keytool -genkeypair -alias portal -keyalg RSA -validity 3650 \
    -dname CN=portal.example -ext SAN=dns:portal.example -storetype PKCS12 \
    -keystore portal.p12 -storepass portal -keypass portal
