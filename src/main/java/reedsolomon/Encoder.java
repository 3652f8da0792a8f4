package reedsolomon;

/**
 *  Reed-Solomon encoder backed by Go code.  */
public interface Encoder {
    
    // Encode parity for a set of data shards.
    void encodeBytesArray(BytesArray shards) throws Exception;
    
    // Join the shards and write the data segment to dst.
    void joinBytesArray(byte[] dst, BytesArray shards) throws Exception;
    
    // Reconstruct all shards.
    void reconstructBytesArray(BytesArray shards) throws Exception;
    
    // ReconstructData reconstructs only the data shards.
    void reconstructDataBytesArray(BytesArray shards) throws Exception;
    
    // Split a data slice into the number of shards given to the encoder.
    BytesArray splitBytesArray(byte[] data) throws Exception;
    
    // Update the parity after a few data shards have changed.
    void updateBytesArray(BytesArray shards, BytesArray newInputs) throws Exception;
    
    // Verify returns true if the parity shards contain correct data.
    boolean verifyBytesArray(BytesArray shards) throws Exception;
    
}
