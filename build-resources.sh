#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of the AARs in target/aars.txt into target/classes and
# links src/main/res with the AARs' resources into the R classes and target/resources.ap_ (Debian's aapt).
set -euo pipefail
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "needs: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

mkdir -p target/classes target/r
res_dirs=() packages=()
for aar in $(tr ':' ' ' < target/aars.txt); do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    res_dirs+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res \
  "${res_dirs[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J target/r -F target/resources.ap_
javac --release 8 -nowarn -d target/classes $(find target/r stubs -name '*.java')
