#!/bin/sh
# Builds the stand-ins for the Miura reader's native libraries (see the comment at the top of
# each .c file) into <outdir>: libgnustl_shared.so, libmiura.so, libMiuraLibraryWrapper.so.
# Put <outdir> on java.library.path. Uses the machine's gcc (or $CC) and the JNI headers of the
# JDK that provides javac (or $JAVA_HOME); works on x86_64 and arm64 Linux.
set -eu

if [ $# -ne 1 ]; then
    echo "usage: $0 <outdir>" >&2
    exit 2
fi
OUT=$1
SRC=$(cd "$(dirname "$0")" && pwd)
CC=${CC:-gcc}

if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    echo "$0: no jni.h under $JAVA_HOME/include" >&2
    exit 1
fi

mkdir -p "$OUT"
CFLAGS="-O2 -fPIC -shared -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"

$CC $CFLAGS -o "$OUT/libgnustl_shared.so" "$SRC/gnustl_shared.c"
$CC $CFLAGS -o "$OUT/libmiura.so" "$SRC/miura.c"
$CC $CFLAGS -o "$OUT/libMiuraLibraryWrapper.so" "$SRC/miura_library_wrapper.c" -lpthread
