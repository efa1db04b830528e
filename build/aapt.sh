#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): puts the classes of the AARs that Maven copied on the
# class path (test-only AARs: target/test-aar-classes) and makes R and the compiled resources with Debian's aapt for the app and Robolectric.
set -euo pipefail
t=target
unpack() { # $1 = folder of .aar files, $2 = classes folder, $3 = folder to skip names already in
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -n "$3" ] && [ -e "$3/$name.aar" ] && continue
    d=$t/aar/$name
    if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "../../../$aar"); fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
    done
  done
  rm -rf "$2/META-INF"
}
unpack $t/aar-compile $t/classes ""
unpack $t/aar-test $t/test-aar-classes $t/aar-compile

res=(-S src/main/res)
pkgs=()
for f in $t/aar-compile/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_

mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lorranix.freeringtones
PROPS
