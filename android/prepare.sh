#!/usr/bin/env bash
# Prepares what Maven cannot: fetches the AARs of android/aars.txt one by one (no transitive
# resolution), merges their classes into .android-build/android-libs.jar (a system-scope dependency
# of pom.xml), and runs Debian's aapt over the app's res/ and every library's res/ to make R (constant
# ids for the app), the resources apk (with the libraries' assets/) and the test_config.properties
# that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=.android-build
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$OUT"

if [ ! -f "$OUT/android-libs.jar" ] || [ android/aars.txt -nt "$OUT/android-libs.jar" ]; then
  rm -rf "$OUT/aars" "$OUT/libs" "$OUT/classes"
  items=""
  while read -r coord; do
    case "$coord" in ''|\#*) continue;; esac
    IFS=: read -r g a v <<<"$coord"
    items+="<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><destFileName>$g.$a.aar</destFileName></artifactItem>"
  done < android/aars.txt
  cat > "$OUT/fetch-pom.xml" <<POM
<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>local</groupId><artifactId>aar-fetch</artifactId><version>1</version><packaging>pom</packaging>
<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId>
<version>3.6.1</version><configuration><outputDirectory>\${project.basedir}/aars</outputDirectory>
<artifactItems>$items</artifactItems></configuration></plugin></plugins></build></project>
POM
  mvn -q -B -f "$OUT/fetch-pom.xml" dependency:copy
  mkdir -p "$OUT/libs" "$OUT/classes"
  for aar in "$OUT"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$OUT/libs/$name"
    for jar in "$OUT/libs/$name/classes.jar" "$OUT"/libs/"$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$OUT/classes" -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
    done
  done
  rm -f "$OUT/android-libs.jar"
  (cd "$OUT/classes" && jar cf ../android-libs.jar .)
fi

python3 android/fix-res.py "$OUT/libs"

# Resources: the app's res/ first, then every library's, merged into the app's package, with the
# libraries' assets/ (fonts).
res_args=(-S src/main/res)
packages=()
for lib in "$OUT"/libs/*/; do
  [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ] && res_args+=(-S "$lib/res")
  [ -d "$lib/assets" ] && res_args+=(-A "$lib/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$OUT/gen" && mkdir -p "$OUT/gen" "$OUT/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
  -J "$OUT/gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$OUT/resources.ap_"
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$OUT/resources.ap_
android_custom_package=com.sellelor.podcast.studio
PROPS
