#!/bin/sh
# Packages the manifest and res/ into target/app.ap_, each resource at its id in R.java.
set -e
rm -rf target/res && mkdir -p target && cp -r src/main/res target/res
awk 'BEGIN { print "<resources>" }
  /static final class/ { type = $5 }
  /static int/ { sub(";", "", $6); print "  <public type=\"" type "\" name=\"" $4 "\" id=\"" $6 "\"/>" }
  END { print "</resources>" }' src/main/java/py/com/abcsystem/app/R.java > target/res/values/public.xml
aapt package -f -M src/main/AndroidManifest.xml -S target/res -I "$1" -F target/app.ap_
