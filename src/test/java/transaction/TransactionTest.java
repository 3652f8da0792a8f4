/*
 * Builds transactions from hand-written protobuf bytes and checks that signing, marshalling,
 * signature checks and fee comparisons hold. Helpers concatenate byte arrays and wrap them as
 * length-delimited fields, so each test spells out the exact wire bytes it feeds to
 * Transaction_.unmarshal.
 */
package transaction;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import crypto.Crypto;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class TransactionTest {
    // Payload{Type: DeleteName, Data: DeleteName{Name: "alice"}}, as field 1 of an UnsignedTx.
    static final byte[] PAYLOAD = field(1, new byte[] {8, 2}, field(2, field(1, "alice".getBytes(UTF_8))));

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    // A length-delimited protobuf field (short).
    static byte[] field(int num, byte[]... parts) {
        byte[] b = cat(parts);
        // The tag is num<<3|2 and the length a single byte, so this holds only for field numbers
        // up to 15 and contents under 128 bytes; field(1, "alice") gives 10, 5, then the five
        // letters.
        return cat(new byte[] {(byte) (num << 3 | 2), (byte) b.length}, b);
    }

    static Transaction_ unsigned(byte[] fee) throws Exception {
        Transaction_ tx = new Transaction_();
        // The fee bytes follow PAYLOAD inside the unsigned transaction: 0x10 tags the nonce varint
        // and 0x18 the fee varint.
        tx.unmarshal(field(1, PAYLOAD, fee));
        return tx;
    }

    @Test
    void signedRoundTrip() throws Exception {
        byte[] priv = Crypto.getPrivateKeyFromSeed(new byte[32]);
        byte[] msg = unsigned(new byte[] {0x10, 5, 0x18, 10}).getMessage(); // nonce 5, fee 10
        // The program is field 2 of the transaction, holding the public key as field 1 and the
        // signature over msg as field 2.
        byte[] program = field(2, field(1, Crypto.getPublicKeyFromPrivateKey(priv)), field(2, Crypto.sign(priv, msg)));
        Transaction_ tx = new Transaction_();
        tx.unmarshal(cat(field(1, msg), program));
        byte[] data = tx.marshal();
        Transaction_ back = new Transaction_();
        back.unmarshal(data);
        back.verifySignature();
        assertArrayEquals(data, back.marshal());
        assertTrue(new String(back.getInfo(), UTF_8).contains("\"DeleteName\""));
        // The data starts with tag and length of the unsigned part, then PAYLOAD, then the 0x10
        // tag, so this index is the nonce value 5; flipping its low bit makes it 4 and the
        // signature no longer matches.
        data[2 + PAYLOAD.length + 1] ^= 1; // the nonce
        back.unmarshal(data);
        assertThrows(Exception.class, back::verifySignature);
    }

    @Test
    void errors() {
        Transaction_ tx = new Transaction_();
        assertThrows(Exception.class, tx::verifySignature);
        assertThrows(Exception.class, tx::marshal);
        assertThrows(Exception.class, () -> tx.unmarshal("no transaction".getBytes(UTF_8)));
        // Field 1 claims 5 bytes but only 1 follows.
        assertThrows(Exception.class, () -> tx.unmarshal(new byte[] {10, 5, 10}));
    }

    @Test
    void feeComparisons() throws Exception {
        Transaction_ low = unsigned(new byte[] {0x18, 10});
        // The varint A0 8D 06 is 32 + 13*128 + 6*16384 = 100000.
        Transaction_ high = unsigned(new byte[] {0x18, (byte) 0xA0, (byte) 0x8D, 6}); // fee 100000
        assertEquals(-1, Transaction.compareTxnsByFee(low, high));
        assertEquals(1, Transaction.compareTxnsByFeePerSize(high, low));
        // A fee of 10 counts as low under all three checks, while 100000 counts as low under none.
        assertTrue(Transaction.isLowFeeTxn(low) && Transaction.isLowFeePerSizeTxn(low) && Transaction.defaultIsLowFeeTxn(low));
        assertFalse(Transaction.isLowFeeTxn(high) || Transaction.isLowFeePerSizeTxn(high) || Transaction.defaultIsLowFeeTxn(high));
    }
}
