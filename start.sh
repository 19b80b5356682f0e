#!/bin/bash
# Starts the Pathway Editor from the install that `mvn -B verify` assembles in product/target/install.
# On a machine without a display it installs and starts Xvfb (and GTK 3) first.
# Usage: bash start.sh [workspace folder]   (default: ~/pathway-workspace)
cd "$(dirname "$0")" || exit 1
INSTALL=${INSTALL:-$PWD/product/target/install}
WORKSPACE=${1:-$HOME/pathway-workspace}
if [ ! -f "$INSTALL/plugins/org.eclipse.osgi.jar" ]; then
	# the build compiles the stand-in of the native library storeWMF against cairo
	if ! pkg-config --exists cairo 2> /dev/null; then
		apt-get update -qq && apt-get install -y -qq pkg-config libcairo2-dev > /dev/null || exit 1
	fi
	mvn -B -q verify -DskipTests || exit 1
fi
if ! ldconfig -p | grep -q libgtk-3.so.0 || { [ -z "$DISPLAY" ] && ! command -v Xvfb > /dev/null; }; then
	apt-get update -qq && apt-get install -y -qq xvfb libgtk-3-0 > /dev/null || exit 1
fi
if [ -z "$DISPLAY" ]; then
	export DISPLAY=:99
	Xvfb :99 -screen 0 1280x1024x24 -nolisten tcp > /dev/null 2>&1 &
	XVFB=$!
	sleep 1
fi
java --add-opens java.base/java.util=ALL-UNNAMED -Dosgi.install.area=file:$INSTALL/ -Dosgi.noShutdown=false -jar "$INSTALL/plugins/org.eclipse.osgi.jar" \
	-configuration "$INSTALL/configuration" -data "$WORKSPACE" -consoleLog "${@:2}"
rc=$?
[ -n "$XVFB" ] && kill $XVFB
exit $rc
