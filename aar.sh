#!/bin/sh
# Args: app package, extra R packages (':'-separated), framework jar for aapt -I. Run from the project root.
set -e
P=$1 EXTRA=$2 FW=$3 T=$PWD/target A=$PWD/target/aar
for f in $A/files/*.aar; do
  n=$(basename $f .aar) s=main c=$T/classes
  case $n in androidx.test.*) s=test c=$T/test-classes;; esac
  d=$A/$s/$n; mkdir -p $d $c; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $c; fi; done
done
sed -i -E 's#<id +name="([^"]+)" */>#<item type="id" name="\1"/>#g' $A/main/*/res/values*/*.xml
# Debian's framework-res.apk (API 29) lacks android:lStar (API 31): drop it from the AAR res (androidx.core)
sed -i '/<attr name="android:lStar"\/>/d' $A/main/*/res/values*/*.xml
PKGS=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' $A/main/*/AndroidManifest.xml | sort -u | paste -sd: -)
RES=$(for r in $A/main/*/res; do if [ -d $r ]; then printf -- '-S %s ' $r; fi; done)
mkdir -p $T/generated-sources/r src/main/assets $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I $FW --extra-packages $PKGS:$EXTRA -J $T/generated-sources/r -F $T/resources.ap_
# core reads R.styleable.ColorStateListItem_android_lStar on API >= 31: alias it to the app:lStar index
find $T/generated-sources/r -name R.java -exec sed -i -E \
  's/^( *public static final int ColorStateListItem_)lStar = ([0-9]+);/&\n\1android_lStar = \2;/' {} +
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$P
EOT
