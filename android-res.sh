#!/usr/bin/env bash
# Run by Maven at generate-sources, after maven-dependency-plugin copied every AAR to target/aars.
# 1) unzip each AAR, 2) put its classes.jar (+ libs/*.jar) classes into target/classes,
# 3) one aapt run over app res + all AAR res -> R.java for app + every AAR package, and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target R=target/generated-sources/r
mkdir -p $T/classes $R
res=(-S src/main/res) pkgs=()
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -q "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
  [ ! -d "$d/assets" ] || res+=(-A "$d/assets")
  [ -d "$d/res" ] || continue
  # aapt v1 rejects three aapt2-isms: <id name=".."/>, an android: attr re-declared with a format,
  # and "@id/x" used in a layout before the "@+id/x" that defines it
  find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' -e 's/"@id\//"@+id\//g' {} +
  res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J $R -F $T/resources.ap_
