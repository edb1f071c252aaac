#!/usr/bin/env bash
# Build helper, run by Maven in generate-sources. Maven puts no AAR on a class path, so this
# unzips each AAR's classes (main ones into target/classes, test-only ones into
# target/test-classes), links src/main/res with the libraries' res through Debian's aapt into
# the app's R class and the resources file Robolectric loads, and writes each library's R class
# from the names in its R.txt with the values of that link.
# Arguments: the target folder and the framework jar aapt links against.
set -euo pipefail
target=$1
link_jar=$2
work=$target/aar
gen=$target/generated-sources/r
rm -rf "$work" "$gen" "$target/r-txt"
mkdir -p "$work/pkgs" "$gen" "$target/r-txt" "$target/classes" "$target/test-classes"

# $1: a list of AAR paths from dependency:build-classpath, $2: where their classes go
unpack() {
    [ -f "$1" ] || return 0
    { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        dir=$work/$2/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/$2"; fi
        done
    done
}
unpack "$target/aars-main.txt" classes
unpack "$target/aars-test.txt" test-classes

# aapt v1 rejects three forms these libraries use; the copies under target are rewritten.
res_args=()
for res in "$work"/classes/*/res; do
    [ -d "$res" ] || continue
    find "$res" -path '*/values*/*.xml' -exec sed -i \
        -e 's/<id name="\([^"]*\)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
    find "$res" -name '*.xml' ! -path '*/values*/*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res_args+=(-S "$res")
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$link_jar" \
    -F "$target/resources.ap_" -J "$gen" --output-text-symbols "$target/r-txt" \
    -S src/main/res "${res_args[@]}"

# Library classes read their own R at run time: one R per library package.
for dir in "$work"/classes/*; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    cat "$dir/R.txt" >> "$work/pkgs/$pkg"
done
for names in "$work"/pkgs/*; do
    pkg=$(basename "$names")
    mkdir -p "$gen/${pkg//.//}"
    awk -v pkg="$pkg" '
        NR == FNR { wanted[$2 " " $3]; next }
        ($2 " " $3) in wanted {
            if ($1 == "int[]") { value = $0; sub(/^[^{]*/, "", value) } else { value = $4 }
            fields[$2] = fields[$2] "        public static " $1 " " $3 " = " value ";\n"
        }
        END {
            print "package " pkg ";\n\npublic final class R {"
            for (type in fields) printf "    public static final class %s {\n%s    }\n", type, fields[type]
            print "}"
        }' "$names" "$target/r-txt/R.txt" > "$gen/${pkg//.//}/R.java"
done
