/*
 * Integer constants that TransferManager inherits by implementing this interface. Some names share
 * a value, such as VALUE_2 and VALUE_2_ALT.
 */
package qnext.external.services.file.client.logic;

public interface TransferFlags {

    int VALUE_1 = 0x00000001;
    int VALUE_2 = 0x00000002;
    int VALUE_3 = 0x00000003;
    int VALUE_4 = 0x00000004;
    int VALUE_5 = 0x00000005;
    int VALUE_6 = 0x00000006;
    int VALUE_7 = 0x00000007;
    int VALUE_2_ALT = 2;
    int VALUE_4_ALT = 4;
    int VALUE_8 = 8;
    int VALUE_16 = 16;
    int VALUE_32 = 32;
    int VALUE_64 = 64;
    int VALUE_128 = 128;
}
