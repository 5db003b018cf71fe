set -e
cd target
for a in aar/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
done
mkdir -p r
m=../../src/main
aapt package -f -m --auto-add-overlay -M $m/AndroidManifest.xml -S $m/res $S -A $m/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:) -J r -F app.apk
javac -d classes $(find r -name R.java)
