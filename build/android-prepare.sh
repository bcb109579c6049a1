#!/usr/bin/env bash
# Build step run by the pom (generate-sources): puts the classes of every AAR on the class path,
# builds the "Winston" database asset from src/main/db/Winston.sql, and has Debian's aapt make R
# and target/resources.ap_ (read by Robolectric through test_config.properties).
set -euo pipefail
base=$1; target=$2
aars=$target/aar; x=$target/aar-x; classes=$target/classes; gen=$target/generated-sources/r; assets=$target/assets
mkdir -p "$x" "$classes" "$gen" "$assets"
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); d=$x/$name
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; touch "$d/.done"
  fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/*' >/dev/null 2>&1 || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$classes" -x 'META-INF/*' >/dev/null 2>&1 || true; done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  # androidx.core 1.0.0's attributes clash with support-compat 26.1.0's; its R still comes through --extra-packages
  case "$name" in core-1.0.0) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
# the asset folder, plus the database asset made from its SQL (one source of truth)
rm -rf "$assets"; mkdir -p "$assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
python3 - "$base/src/main/db/Winston.sql" "$assets/Winston" <<'PY'
import sqlite3, sys
c = sqlite3.connect(sys.argv[2])
c.executescript(open(sys.argv[1], encoding="utf-8").read())
c.commit(); c.close()
PY
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.quatatra.jti.app' | paste -sd: -)
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$target/resources.ap_"
