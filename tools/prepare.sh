#!/bin/sh
# Build step that Maven cannot do alone (run by exec-maven-plugin in generate-sources, from the project root):
#  1. copies src/main/java, less the files listed in pending.txt, into target/src;
#  2. unpacks each AAR from target/aars, puts its classes into target/aar-classes (copied into a fresh target/classes each build) and fixes what Debian's old aapt rejects;
#  3. links src/main/res with every AAR's res/ through aapt into one R class per package and the resource table
#     (target/resources.ap_) that Robolectric reads.
set -e
T=target
FW=/usr/share/android-framework-res/framework-res.apk
# R packages that the code imports, besides those of the AARs
CODE_PACKAGES="res auth authui auth.resources resources search app app.auth authres coreui superapp.browser cs.nk app.browser oauth2 com.vk.lists bottomsheet"

mkdir -p $T/src
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > $T/all-sources.txt
grep -v '^\s*#' pending.txt | grep -v '^\s*$' > $T/pending-clean.txt || true
grep -vxFf $T/pending-clean.txt $T/all-sources.txt > $T/included.txt || true
tar -C src/main/java -cf - -T $T/included.txt | tar -C $T/src -xf -
# drop what is no longer included, keeping the rest untouched for the incremental compiler
(cd $T/src && find . -type f | sed 's|^\./||' | sort) | comm -23 - $T/included.txt | (cd $T/src && xargs -r rm -f)

if [ "$(ls $T/aars)" != "$(cat $T/aar/.done 2>/dev/null)" ]; then
  rm -rf $T/aar $T/aar-classes && mkdir -p $T/aar $T/aar-classes
  for f in $T/aars/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/aar-classes >/dev/null 2>&1
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/aar-classes >/dev/null 2>&1; done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item name="\1" type="id"/>|g' {} +
    fi
  done
  ls $T/aars > $T/aar/.done
fi
# fresh class outputs: no class of a file that left the build may linger
rm -rf $T/classes $T/test-classes && mkdir -p $T/classes && cp -r $T/aar-classes/. $T/classes/

PKGS=$CODE_PACKAGES
RES=""
for d in $T/aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS $p"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES="$RES -S $d/res"
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $RES -I $FW \
  -J $T/generated-sources/r --extra-packages "$(echo $PKGS | tr ' ' '\n' | sort -u | tr '\n' ':' | sed 's/:$//')" \
  -F $T/resources.ap_
echo "prepare: $(wc -l < $T/included.txt) of $(wc -l < $T/all-sources.txt) source files included"
