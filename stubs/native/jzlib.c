/*
 * Stand-in for the maker's JNI library "jzlib", which is not to be had.
 * It is built only so that PlayerFrame's System.loadLibrary("jzlib") succeeds;
 * nothing calls into it (the inflating is done by control.InflaterEx).
 */
int jzlib_standin(void) { return 0; }
