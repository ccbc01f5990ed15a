/*
 * Stand-in for libmiura.so, the Miura reader's protocol library that libMiuraLibraryWrapper.so
 * wrapped. de.talnetec.emv.MiuraCardReader loads it with System.loadLibrary; the stand-in wrapper
 * (miura_library_wrapper.c) speaks to the simulated reader itself, so this library is empty apart
 * from one marker symbol.
 */
const char miura_stub_miura[] = "miura stand-in";
