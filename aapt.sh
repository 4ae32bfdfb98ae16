#!/bin/sh
# Unpacks the support libraries' classes and resources and compiles the app resources with aapt.
set -e
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r
RES_DIRS=""; PACKAGES=""
for f in $(cat $T/aar-list.txt | tr ':' ' '); do
  case $f in *.aar) n=$(basename $f .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -q -o $f)
    [ -f $T/aar/$n/classes.jar ] && (cd $T/classes && unzip -q -o ../aar/$n/classes.jar -x 'META-INF/*')
    if [ -d $T/aar/$n/res ] && [ -n "$(ls $T/aar/$n/res)" ]; then RES_DIRS="$RES_DIRS -S $T/aar/$n/res"; PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml)"; fi;;
  esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res $RES_DIRS -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PACKAGES#:}
