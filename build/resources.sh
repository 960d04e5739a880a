#!/usr/bin/env bash
# Unpacks the AAR libraries, links the app's and the libraries' resources with Debian's aapt (v1)
# into R classes and target/app.ap_, and tells Robolectric where they are.
set -euo pipefail
T=${T:-target}
FW=/usr/share/android-framework-res/framework-res.apk
# Up to date: nothing under the inputs is newer than the last linked resources.
if [ -f $T/app.ap_ ] && [ -f $T/test-classes/com/android/tools/test_config.properties ] &&
   [ -z "$(find src/main/res src/main/AndroidManifest.xml $(ls -d src/main/assets 2>/dev/null) $T/aar -newer $T/app.ap_ -print -quit)" ]; then exit 0; fi
rm -rf $T/aar-x $T/aar-res $T/aar-classes $T/generated-sources/r
mkdir -p $T/aar-x $T/aar-res $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=() PKGS=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/aar-classes -x 'META-INF/*' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/aar-classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" $T/aar-res/$n; RES+=(-S $T/aar-res/$n)
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 reads what aapt2 wrote with three edits: format on android: attrs in declare-styleable,
# the short <id name=...> form, and @id forward references.
python3 - $T/aar-res <<'PY'
import os, re, sys
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if not f.endswith('.xml'): continue
        p = os.path.join(root, f); s = open(p, encoding='utf-8').read(); o = s
        s = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s)
        s = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s)
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = s.replace('"@id/', '"@+id/')
        if s != o: open(p, 'w', encoding='utf-8').write(s)
PY
(cd $T/aar-classes && jar cf ../aar-classes.jar .)
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd $T && pwd)/app.ap_
android_custom_package=com.zenbelix
P
