#!/usr/bin/env bash
# Run by Maven (initialize phase): puts the Android libraries of android-libs.txt on the class
# path (their classes unzipped into target/classes, test ones into target/test-classes), builds
# the resources apk and the R classes with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD; t=$top/target; libs=$t/android-libs
if [ ! -f "$libs/packages" ] || [ scripts/android-libs.txt -nt "$libs/packages" ]; then
rm -rf "$libs"; mkdir -p "$libs/dl" "$libs/res" "$t/classes" "$t/test-classes"
deps=$(grep -v '^#' scripts/android-libs.txt | awk -F'[: ]' 'NF>=4 { printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>", $1, $2, $3, $4 }')
cat > "$libs/pom.xml" <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>local</groupId><artifactId>android-libs</artifactId><version>1</version><packaging>pom</packaging>
<dependencies>$deps</dependencies></project>
POM
mvn -q -B -f "$libs/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$libs/dl"
while read -r coord scope; do
  IFS=: read -r g a v type <<< "$coord"
  f=$libs/dl/$a-$v.$type; dest=$t/classes; [ "$scope" = test ] && dest=$t/test-classes
  if [ "$type" = jar ]; then unzip -qo "$f" -x 'META-INF/MANIFEST.MF' -d "$dest"; continue; fi
  x=$libs/x/$a; mkdir -p "$x"; unzip -qo "$f" -d "$x"
  for j in "$x/classes.jar" "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$dest"; done
  [ "$scope" = test ] && continue
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # Debian's aapt: <id name=".."/> must be an <item type="id">; android:lStar is an API 31 attr.
    cp -r "$x/res" "$libs/res/$a"
    find "$libs/res/$a" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g; /<attr name="android:lStar"\/>/d' {} +
  fi
  grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2 >> "$libs/packages.part"
done < <(grep -v '^#' scripts/android-libs.txt)
mv "$libs/packages.part" "$libs/packages"
fi
resdirs=(); for d in "$libs"/res/*; do resdirs+=(-S "$d"); done
mkdir -p "$t/assets" "$t/generated-sources/r"
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$t/assets" -J "$t/generated-sources/r" -m \
  --extra-packages "$(paste -sd: "$libs/packages")" -F "$t/resources.ap_"
rm "$t/generated-sources/r/com/example/R.java"   # the first commit's R.java stands
mkdir -p "$t/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.example\n' \
  "$top/src/main/AndroidManifest.xml" "$t/resources.ap_" "$t/assets" > "$t/test-classes/com/android/tools/test_config.properties"
