#!/bin/bash
# Helpers' compile check: links the current res with aapt into a temp dir and compiles the whole tree
# (src/main/java + stubs + R) with javac; prints errors, filtered to paths containing $1 if given.
cd "$(dirname "$0")/.."
W=$(mktemp -d /tmp/check.XXXX)
M=src/main/AndroidManifest.xml
if [ ! -f $M ]; then M=$W/AndroidManifest.xml; echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.sybeto.yidingdong"/>' > $M; fi
if ! MANIFEST=$M R_OUT=$W/r AP_OUT=$W/res.ap_ bash scripts/android-resources.sh > $W/aapt.log 2>&1; then
  echo "== aapt failed:"; grep -v '^$' $W/aapt.log | head -40
fi
find src/main/java stubs $W/r -name '*.java' 2>/dev/null | grep -v '/RCManager\.[2-8]\.java$' > $W/files
CP="$(cat target/classpath.txt):target/aar-classes"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none -d $W/classes -cp "$CP" @$W/files > $W/javac.log 2>&1
grep -E '^[^ ].*\.java:[0-9]+: error' $W/javac.log | grep -F -- "${1:-.java}" | sort | uniq > $W/errors
echo "== $(wc -l < $W/errors) errors${1:+ in paths containing '$1'} (all: $(grep -c ': error' $W/javac.log)); full log: $W/javac.log"
head -${2:-200} $W/errors
