#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes into target/classes (the
# class path of both compilers and the tests), links src/main/res with their res folders into the
# resource package that Robolectric loads, and generates R for the app, its modules and the libraries.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes"
for file in "$out"/aars/*.aar; do
  dir="${file%.aar}"
  if [ ! -d "$dir" ] || [ "$file" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf ../"$(basename "$file")")
    for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$classes" ] && (cd "$out/classes" && jar xf "$OLDPWD/$classes" && find META-INF -type f ! -name "*.kotlin_module" -delete)
    done
  fi
done
framework=/usr/share/android-framework-res/framework-res.apk
# R packages the app's code imports besides its own; the given R classes of
# com.meltarix.davsync, io.jaldenia.debugdrawer.commons and me.dm7.barcodescanner.core get none.
packages=(com.meltarix.portal.android.onlinestorage.module
          com.meltarix.portal.android.onlinestorage.module.cloudcore
          com.meltarix.portal.mail
          com.meltarix.android.design)
res_dirs=()
for aar in "$out"/aars/*/; do
  [ -d "$aar/res" ] && res_dirs+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
assets=()
for dir in src/main/assets src/test/assets; do
  [ -d "$dir" ] && assets+=(-A "$dir")
done
mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_"
