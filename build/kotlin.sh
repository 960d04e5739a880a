#!/usr/bin/env bash
# Compiles the app (main: src/main/java, stubs/lib, R and Glide's generated API) or the tests
# (test: src/test/java, stubs/server) with Kotlin 1.7.21, its Android extensions (synthetic views) and kapt.
set -euo pipefail
T=${T:-$PWD/target}
KOTLINC=(java -Xss8m -Xmx3g -cp "$(echo $T/tools/*.jar | tr ' ' :)")
for p in code comp file jvm main model parser processing tree util; do
  KOTLINC+=(--add-opens=jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED)
done
KOTLINC+=(org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -jvm-target 1.8 -no-stdlib -no-reflect -nowarn
  -Xskip-metadata-version-check -Xjsr305=ignore
  -Xnullability-annotations=@android.annotation:warn -Xnullability-annotations=@androidx.annotation:warn)
EXT=(-Xplugin=$T/plugins/kotlin-android-extensions-1.7.21.jar
  -P "plugin:org.jetbrains.kotlin.android:package=com.zenbelix,plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res")
if [ "$1" = main ]; then
  CP="$(cat $T/cp-main.txt):$T/aar-classes.jar"
  SRC=(src/main/java); [ -d stubs/lib ] && SRC+=(stubs/lib)
  KAPT=plugin:org.jetbrains.kotlin.kapt3
  if [ -f $T/classes/.built ] && [ -z "$(find "${SRC[@]}" $T/generated-sources/r -newer $T/classes/.built -print -quit)" ]; then exit 0; fi
  rm -rf $T/kapt && mkdir -p $T/kapt/{sources,classes,stubs,incr} $T/classes
  "${KOTLINC[@]}" "${EXT[@]}" -Xplugin=$T/plugins/kotlin-annotation-processing-embeddable-1.7.21.jar \
    -P "$KAPT:sources=$T/kapt/sources,$KAPT:classes=$T/kapt/classes,$KAPT:stubs=$T/kapt/stubs,$KAPT:incrementalData=$T/kapt/incr,$KAPT:aptMode=stubsAndApt,$KAPT:correctErrorTypes=true,$KAPT:apclasspath=$T/apt/compiler-4.11.0.jar,$KAPT:apclasspath=$T/apt/annotations-4.11.0.jar" \
    -classpath "$CP" -d $T/kapt/out "${SRC[@]}" $T/generated-sources/r 2>&1 | { grep -v 'note:\|Wrote GeneratedAppGlideModule' || true; }
  [ -f $T/kapt/sources/com/zenbelix/tools/GlideApp.java ] || { echo "kapt made no GlideApp"; exit 1; }
  "${KOTLINC[@]}" "${EXT[@]}" -classpath "$CP" -d $T/classes "${SRC[@]}" $T/generated-sources/r $T/kapt/sources
  javac -nowarn -encoding UTF-8 -source 8 -target 8 -proc:none -cp "$CP:$T/classes" -d $T/classes \
    $(find $T/generated-sources/r $T/kapt/sources -name '*.java') 2>&1 | { grep -v '^warning\|^Note:\|^1 warning' || true; }
  [ ${PIPESTATUS[0]} -eq 0 ]
  touch $T/classes/.built
else
  CP="$(cat $T/cp-test.txt):$T/aar-classes.jar:$T/classes"
  mkdir -p $T/test-classes
  SRC=(); for d in src/test/java stubs/server; do [ -d $d ] && SRC+=($d); done
  [ ${#SRC[@]} -gt 0 ] || exit 0
  "${KOTLINC[@]}" "${EXT[@]}" -classpath "$CP" -d $T/test-classes "${SRC[@]}"
  [ ! -d stubs/server ] || (cd stubs/server && find . -type f ! -name '*.kt' -exec cp --parents {} $T/test-classes/ \;)
fi
