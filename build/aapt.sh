#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path
# and makes R (app and AAR packages) and the resource apk with Debian's aapt.
set -e
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/aapt
res=()
for scope in app test; do
	dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
	for a in $t/aars/$scope/*.aar; do
		[ -e "$a" ] || continue
		d=$t/aar/$(basename "$a" .aar)
		mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$a")
		for j in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -e "$j" ] && (cd $dest && jar xf "$OLDPWD/$j")
		done
		if [ $scope = app ] && [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then res+=(-S "$d/res"); fi
	done
done
rm -rf $t/classes/META-INF $t/test-classes/META-INF
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk \
	-S src/main/res "${res[@]}" "${assets[@]}" \
	--extra-packages android.support.v7.appcompat:com.getbase.floatingactionbutton:com.astuetz.pagerslidingtabstrip \
	-J $t/generated-sources/aapt -F $t/resources.ap_
