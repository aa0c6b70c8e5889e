#!/usr/bin/env bash
# Build stages: lays the staged sources (pom.xml's staged.sources: a folder stands for the files
# directly in it, a file for itself) as links into target/staged, the one source root that both
# compilers read, so that packages keep their folders.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/staged
for entry in $1; do
  for file in $( [ -d "src/main/java/$entry" ] && find "src/main/java/$entry" -maxdepth 1 -type f || echo "src/main/java/$entry"); do
    [ -f "$file" ] || { echo "staged source not found: $file" >&2; exit 1; }
    mkdir -p "target/staged/$(dirname "${file#src/main/java/}")"
    ln -sf "$PWD/$file" "target/staged/${file#src/main/java/}"
  done
done
