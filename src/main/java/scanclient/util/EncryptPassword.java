/*
 * Command-line tool that encrypts its first argument with EncryptUtils.encryptString and writes
 * the Base64 result to encpass.txt in the working directory, exiting with status 1 when no
 * argument is given.
 */
package scanclient.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class EncryptPassword
{
    public static void main(String[] args) throws FileNotFoundException
    {
    	
        if (true)
        {
            if (args.length == 0)
            {
                System.out.println("Please, give string to encrypt");
                System.exit(1);
            }
        }
        String pwd = EncryptUtils.encryptString(args[0]);

        // redirect standard output so the encrypted value ends up in the file
        PrintStream out;
        // An existing encpass.txt is overwritten.
        FileOutputStream fos = new FileOutputStream("encpass.txt");
        out = new PrintStream(fos);
        System.setOut(out);
        System.out.println(pwd);

        if (true)
        {
            System.exit(0);
        }
    }
}
