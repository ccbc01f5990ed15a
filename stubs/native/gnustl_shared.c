/*
 * Stand-in for libgnustl_shared.so, the GNU C++ runtime the Miura reader library was linked
 * against on Android. de.talnetec.emv.MiuraCardReader loads it with System.loadLibrary before
 * libmiura.so and libMiuraLibraryWrapper.so; nothing calls into it, so this library is empty
 * apart from one marker symbol.
 */
const char miura_stub_gnustl_shared[] = "gnustl_shared stand-in";
