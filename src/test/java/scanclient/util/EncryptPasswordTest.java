package scanclient.util;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class EncryptPasswordTest {

    /**
     * EncryptUtils unpacks its strings from an empty packed literal, so the program stops in its
     * class initialisation before anything is encrypted or written.
     */
    @Test
    void stopsInEncryptUtilsClassInitialisation() {
        ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class,
                () -> EncryptPassword.main(new String[] { "secret" }));
        assertInstanceOf(StringIndexOutOfBoundsException.class, e.getCause());
    }
}
