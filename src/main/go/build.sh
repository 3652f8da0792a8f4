#!/bin/sh
# Builds target/lib/libgojni.so: gobind writes the JNI glue for the Go packages into
# target/gobind, its Android files are renamed so a linux build takes them, and cgo compiles it
# against the JDK's headers (a workspace joins the glue to this module). Then the stand-ins
# under stubs/ are built into target/stubs/.
# Usage: build.sh JAVA_HOME
set -e
go_dir=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$go_dir/../../.." && pwd)
out=$root/target/gobind
lib=$root/target/lib
rm -rf "$out" && mkdir -p "$out" "$lib"
cd "$go_dir"
go tool gobind -lang=go,java -outdir="$out" \
    braterel braterel/nkn braterel/crypto braterel/ncp braterel/reedsolomon \
    braterel/dnsresolver braterel/evbeto braterel/ixrator braterel/transaction
cd "$out/src/gobind"
for f in *_android.go *_android.c; do mv "$f" "${f%_android.*}_linux.${f##*.}"; done
printf 'module gobind\n' > go.mod
cd "$out" && go work init "$go_dir" ./src/gobind
ar rc "$lib/liblog.a"
cd "$out/src/gobind"
CGO_CFLAGS="-D__GOBIND_ANDROID__ -Wno-incompatible-pointer-types -I$1/include -I$1/include/linux -I$root/stubs" CGO_LDFLAGS="-L$lib" \
    go build -buildvcs=false -buildmode=c-shared -o "$lib/libgojni.so" .
mkdir -p "$root/target/go-runtime/go"
cp "$out/java/go/Seq.java" "$out/java/go/Universe.java" "$out/java/go/error.java" "$root/target/go-runtime/go/"
cd "$root/stubs" && go build -buildvcs=false -o "$root/target/stubs/" ./...
