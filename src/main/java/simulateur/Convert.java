package simulateur;

/**
 * Conversions entre les valeurs du simulateur et les octets des messages
 * (code opération + paramètre de 16 bits, octet de poids fort en premier).
 */
public class Convert {
    // les 16 bits de poids faible lus sans signe : 0..65535
    public static int short2UnsignedInt(int s) {
        return s & 0xFFFF;
    }

    public static short int2param(int i) {
        return (short) i;
    }

    public static byte short2HighByte(short s) {
        return (byte) (s >> 8);
    }

    public static byte short2LowByte(short s) {
        return (byte) s;
    }

    public static short bytebyte2short(byte high, byte low) {
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    public static String byte2Hexa(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    public static String short2Hexa(short s) {
        return String.format("%04X", s & 0xFFFF);
    }

    public static String bytes2Hexa(byte[] b) {
        String r = "";
        for (int i = 0; i < b.length; i++)
            r += byte2Hexa(b[i]);
        return r;
    }
}
