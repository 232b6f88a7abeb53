#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path,
# builds the course databases from their SQL and links all resources with aapt into R.java
# and a resource package that Robolectric reads.
set -euo pipefail
shopt -s nullglob
target=${1:-target}
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Assets: the files kept in src/main/assets and the databases made from src/main/sql.
cp -r src/main/assets/. "$target/assets/"
for sql in src/main/sql/*.sql; do
  db="$target/assets/$(basename "$sql" .sql).db"
  if [ ! -f "$db" ] || [ "$sql" -nt "$db" ]; then
    rm -f "$db"
    sqlite3 "$db" < "$sql"
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  -A "$target/assets" \
  --extra-packages "$extra"
