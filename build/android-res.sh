#!/bin/bash
# Puts the support AARs' classes on the class path and makes R with Debian's aapt
# (Maven puts no AAR on a class path). Argument: the framework-res.apk to link against.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar && mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d $T/aar/$name ] && continue
    dest=$T/classes
    [[ $aar == $T/aars/test/* ]] && dest=$T/test-classes
    unzip -qo "$aar" -d $T/aar/$name
    for jar in $T/aar/$name/classes.jar $T/aar/$name/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $dest
    done
    [ -d $T/aar/$name/res ] && res+=(-S $T/aar/$name/res)
    if [ -s $T/aar/$name/R.txt ]; then
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$name/AndroidManifest.xml | head -1))
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$1" -J $T/generated-sources/r -F $T/resources.ap_ ${extra:+--extra-packages $extra}
