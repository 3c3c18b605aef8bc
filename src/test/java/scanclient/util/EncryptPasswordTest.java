package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EncryptPasswordTest {

    /**
     * EncryptUtils unpacks its strings from an empty packed literal, so the program stops in its
     * class initialisation before anything is encrypted or written. When an earlier test in the
     * same JVM already tried, the class is reported as not initialisable instead.
     */
    @Test
    void stopsInEncryptUtilsClassInitialisation() {
        LinkageError e = assertThrows(LinkageError.class,
                () -> EncryptPassword.main(new String[] { "secret" }));
        assertTrue(e instanceof ExceptionInInitializerError
                ? e.getCause() instanceof StringIndexOutOfBoundsException
                : e.getMessage().contains("scanclient.util.EncryptUtils"));
    }
}
