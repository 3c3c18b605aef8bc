package daltetec.util;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import scanclient.util.StringUtils;

public class NetworkUtils {

    /**
     * Check if an IP address is within a CIDR subnet range
     * @param ipAddress The IP address to check (e.g., "127.0.0.1")
     * @param subnet The subnet in CIDR notation (e.g., "127.0.0.0/24")
     * @return true if the IP is within the subnet, false otherwise
     * @throws UnknownHostException if an IP address is invalid
     */
    public static boolean ipInSubnet(String ipAddress, String subnet) throws UnknownHostException {
        BigInteger[] subnetInfo = parseCIDR(subnet);
        BigInteger networkAddress = subnetInfo[0];
        BigInteger subnetMask = subnetInfo[1];

        InetAddress inetAddress = InetAddress.getByName(ipAddress.trim());
        InetAddress subnetAddress = InetAddress.getByName(subnet.split("/")[0].trim());
        if ((inetAddress instanceof Inet4Address) != (subnetAddress instanceof Inet4Address)) {
            return false;
        }
        BigInteger ip = new BigInteger(inetAddress.getAddress());

        // Check if IP is in subnet: (ip XOR network) AND mask == 0
        return ip.xor(networkAddress).and(subnetMask).equals(BigInteger.ZERO);
    }

    /**
     * Parse a CIDR notation like "127.0.0.0/24" or "2001:db8::/32" into network address and subnet mask
     * @param cidr CIDR string
     * @return BigInteger array where index 0 is the network address and index 1 is the subnet mask
     * @throws UnknownHostException if the IP address is invalid
     */
    public static BigInteger[] parseCIDR(String cidr) throws UnknownHostException {
        String[] parts = cidr.split("/");
        // getByName may perform a DNS lookup when given a host name instead of a literal address.
        InetAddress inetAddress = InetAddress.getByName(parts[0].trim());

        int totalBits = (inetAddress instanceof Inet4Address) ? 32 : 128;
        // Without "/" the prefix is the full address length (a single address). A non-numeric
        // prefix throws NumberFormatException.
        int maskSize = parts.length > 1 ? Integer.parseInt(parts[1]) : totalBits;
        if (maskSize < 0 || maskSize > totalBits) {
            throw new IllegalArgumentException("Invalid subnet mask size: " + maskSize);
        }

        BigInteger networkAddress = new BigInteger(inetAddress.getAddress());
        // Sets the top maskSize bits: /24 of 32 gives 0xFFFFFF00, and /0 gives 0, which matches
        // every address.
        BigInteger subnetMask = BigInteger.ONE
                .shiftLeft(maskSize)
                .subtract(BigInteger.ONE)
                .shiftLeft(totalBits - maskSize);

        return new BigInteger[]{networkAddress, subnetMask};
    }


    /**
     * Any parse failure, including a bad prefix, gives false, as do null and empty tokens.
     */
    public static boolean isCIDR(String token) {
        boolean bRet = false;

        if (!StringUtils.nullOrEmpty(token)) {
            try {
                NetworkUtils.parseCIDR(token);
                bRet = true;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }

        return(bRet);
    } // isCIDR()

    public static boolean isCIDRs(String val, String delim) {
        boolean bRet = false;

        try {
            if (!StringUtils.nullOrEmpty(val)) {
                bRet = true;
                // delim is a regular expression; trailing empty tokens are dropped, but an empty
                // token between two delimiters makes the result false.
                String[] tokens = val.split(delim);
                for (String token : tokens) {
                    if(!isCIDR(token)) {
                        bRet = false;
                        break;
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            throw e;
        }

        return(bRet);
    } // isCIDRs()
}
