#!/bin/sh
# Builds and tests from a clean checkout: Debian's aapt (+ API 29 framework-res) if missing, then Maven.
# Extra arguments go to Maven, e.g. ./build.sh -Dtest=MainActivityTest
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  SUDO=; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq aapt android-framework-res >/dev/null
fi
exec mvn -B test "$@"
