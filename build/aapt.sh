#!/bin/bash
# Packages src/main/res into target/resources.ap_ (the file Robolectric reads) with Debian's aapt.
# Every resource keeps the id that the committed R.java gives it: a values file of <public> entries,
# made here from R.java for the resources that exist, pins them. R.java stays the R class.
set -e
res=src/main/res
pinned=target/pinned-ids/values
mkdir -p $pinned
{
	echo '<resources>'
	sed -n 's/.*class \([a-z]*\) {.*/T \1/p; s/.*int \([A-Za-z0-9_]*\)=\(0x[0-9a-f]*\);.*/R \1 \2/p' \
		src/main/java/cn/evnefen/tomotopaper/R.java | while read kind name id; do
		if [ $kind = T ]; then type=$name; continue; fi
		if [ $type = id ]; then
			echo "<item type=\"id\" name=\"$name\"/>"
		elif ! ls $res/$type/$name.* > /dev/null 2>&1 && ! grep -qs "<$type name=\"$name\"" $res/values/*.xml; then
			continue
		fi
		echo "<public type=\"$type\" name=\"$name\" id=\"$id\"/>"
	done
	echo '</resources>'
} > $pinned/public.xml
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S $res -S ${pinned%/values} \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
