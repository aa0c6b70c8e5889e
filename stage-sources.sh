#!/usr/bin/env bash
# Lays the sources of src/main/java out as links in target/staged, the one source root that both
# compilers read, leaving out the files that pom.xml's excluded.sources names (README, "Left out").
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/staged
excluded=" $(echo $1) "
for file in $(cd src/main/java && find . -type f | sed 's|^\./||'); do
  [[ "$excluded" == *" $file "* ]] && continue
  mkdir -p "target/staged/$(dirname "$file")"
  ln -sf "$PWD/src/main/java/$file" "target/staged/$file"
done
