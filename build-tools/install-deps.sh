#!/bin/sh
# One-time machine setup (Debian 12, x86_64 or arm64; run as root): Debian's aapt + Android 10 framework-res.apk.
set -e
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res
fi
