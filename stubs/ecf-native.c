/*
 * Stand-in for the native libraries of the ECF makers (Daruma: lebin_x64, LeituraMFDBin_x64, DarumaFrameWork;
 * Bematech: libbemafiscal), device-side software that no registry serves. ECFController loads them by name
 * before it drives an ECF; the calls themselves go to the Java stand-ins of the makers' JNI classes
 * (stubs/br/com/daruma/jni, stubs/daruma, stubs/bemajava). ./pos.sh builds this empty file into each
 * library's name (target/ecf-lib) and puts that folder on the POS's java.library.path.
 */
