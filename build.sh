#!/bin/bash
set -e
[ -f /usr/share/java/ivy.jar ] && type aapt2 || { apt-get update; apt-get install -y aapt ivy; }
npm i --no-save @capacitor/android@6.2.2
rm -rf build; mkdir -p build/r
cd build
C=../node_modules/@capacitor/android/capacitor/src/main M=../src/main
sed -E 's|(\S+):(\S+):(\S+)|<dependency org="\1" name="\2" rev="\3"/>|g;1i<ivy-module version="2.0"><info organisation="b" module="b"/><dependencies defaultconfmapping="*->default">
$a</dependencies></ivy-module>' <<<'androidx.appcompat:appcompat:1.6.1 androidx.coordinatorlayout:coordinatorlayout:1.2.0 androidx.webkit:webkit:1.12.1 org.apache.cordova:framework:10.1.1 org.robolectric:android-all:14-robolectric-10818077 org.robolectric:robolectric:4.18.1 junit:junit:4.13.2' >ivy.xml
java -jar /usr/share/java/ivy.jar -ivy ivy.xml -retrieve 'l/[artifact]-[revision].[ext]'
P=br.org.rennorex.apprelatoriodigital
for a in l/*.aar; do d=${a%.aar}; unzip -qo $a -d $d; E=$E:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-); done
for d in l/*/res $C/res $M/res; do aapt2 compile --dir $d -o r/$(ls r | wc -l).zip; done
awk -v p=$P '/class/{t=$5} /=/{n=$4; if(t=="style") gsub("_",".",n); print p":"t"/"n" = "substr($6,1,10)}' $M/java/${P//.//}/R.java >ids
aapt2 link -I l/android-all-*.jar --manifest $M/AndroidManifest.xml -A $M/assets -A $C/assets --stable-ids ids r/*.zip --java g --custom-package com.getcapacitor.android --extra-packages ${E:1} -o app.apk
mkdir -p c/com/android/tools
printf "android_resource_apk=$PWD/app.apk\nandroid_merged_manifest=$PWD/$M/AndroidManifest.xml\n" >c/com/android/tools/test_config.properties
K=c:$(ls l/*.jar l/*/classes.jar | tr '\n' :)
javac -d c -cp $K $(find g ../src $C/java -name '*.java')
java -cp $K org.junit.runner.JUnitCore $P.MainActivityTest
