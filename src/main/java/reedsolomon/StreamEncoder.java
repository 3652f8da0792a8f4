package reedsolomon;

/**
  Encoder type, a streaming one. */
public interface StreamEncoder {
}
