#!/usr/bin/env bash
# Called by Maven (antrun, phase generate-sources) from the module dir:
#   tools/android-res.sh <build-dir> <framework-res.apk>
# Input: <build-dir>/aar/main/*.aar and <build-dir>/aar/test/*.aar (dependency:copy-dependencies).
#  1. unzips each AAR; classes.jar + libs/*.jar go into target/classes (test-scoped AARs: target/test-classes)
#  2. aapt v1 links src/main/res + every AAR's res/ into <build-dir>/resources.ap_ (read by Robolectric)
#     and writes R.java for every library package (--extra-packages)
#  3. deletes the generated R.java of the app's own package: the hand-kept src/main/java/.../R.java is used
set -euo pipefail
T=$1
FW=$2
MANIFEST=src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "missing aapt or $FW (run tools/setup.sh)" >&2; exit 1; }

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }

rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
S=(); PKGS=()
for scope in main test; do
  out="$T/classes"; [ $scope = test ] && out="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qqo "$j" -d "$out"; fi
    done
    if [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      # aapt v1 rejects the short form <id name="x"/> used by lifecycle/savedstate/activity AARs
      { grep -rlZ '<id ' "$d/res" || true; } |
        xargs -0r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
      S+=(-S "$d/res"); PKGS+=("$(pkg_of "$d/AndroidManifest.xml")")
    fi
  done
done
APP_PKG=$(pkg_of "$MANIFEST")
# R classes that the project's own code imports beside the AARs' (tools/r-packages.txt)
PKGS+=($(grep -v '^#' tools/r-packages.txt))
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd:)
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
echo "aapt: app + ${#PKGS[@]} AAR res dirs; R classes for $EXTRA"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S src/main/res "${S[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$EXTRA"
# the hand-kept R classes in src/main/java are the ones compiled
for p in "$APP_PKG" com.ixtafen.policy com.zaldelia.download; do rm -f "$T/generated-sources/r/${p//.//}/R.java"; done
