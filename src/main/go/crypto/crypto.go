// Package crypto holds the Ed25519 key and signature helpers and the AES-GCM encryption that the
// rest of the library builds on.
package crypto

import (
	"crypto/aes"
	"crypto/cipher"
	"crypto/ed25519"
	"crypto/rand"
	"errors"
)

// GetPrivateKeyFromSeed returns the Ed25519 private key of a 32-byte seed.
func GetPrivateKeyFromSeed(seed []byte) []byte {
	return ed25519.NewKeyFromSeed(seed)
}

// GetPublicKeyFromPrivateKey returns the public half of an Ed25519 private key.
func GetPublicKeyFromPrivateKey(privateKey []byte) []byte {
	return append([]byte(nil), privateKey[ed25519.SeedSize:]...)
}

// GetSeedFromPrivateKey returns the seed an Ed25519 private key was made from.
func GetSeedFromPrivateKey(privateKey []byte) []byte {
	return append([]byte(nil), privateKey[:ed25519.SeedSize]...)
}

// Sign signs data with an Ed25519 private key.
func Sign(privateKey []byte, data []byte) ([]byte, error) {
	if len(privateKey) != ed25519.PrivateKeySize {
		return nil, errors.New("invalid private key size")
	}
	// A key passed from Java lives in JNI memory, which ed25519 cannot cache: sign with a copy.
	return ed25519.Sign(append([]byte(nil), privateKey...), data), nil
}

// Verify returns an error unless signature is the signature of data under publicKey.
func Verify(publicKey []byte, data []byte, signature []byte) error {
	if len(publicKey) != ed25519.PublicKeySize {
		return errors.New("invalid public key size")
	}
	if !ed25519.Verify(publicKey, data, signature) {
		return errors.New("invalid signature")
	}
	return nil
}

func newGCM(key []byte, nonceSize int) (cipher.AEAD, error) {
	block, err := aes.NewCipher(key)
	if err != nil {
		return nil, err
	}
	return cipher.NewGCMWithNonceSize(block, nonceSize)
}

// GcmEncrypt encrypts plaintext with AES-GCM under key with a random nonce of nonceSize bytes,
// and returns the nonce followed by the ciphertext.
func GcmEncrypt(key []byte, plaintext []byte, nonceSize int) ([]byte, error) {
	aead, err := newGCM(key, nonceSize)
	if err != nil {
		return nil, err
	}
	nonce := make([]byte, nonceSize, nonceSize+len(plaintext)+aead.Overhead())
	if _, err := rand.Read(nonce); err != nil {
		return nil, err
	}
	return aead.Seal(nonce, nonce, plaintext, nil), nil
}

// GcmDecrypt reverses GcmEncrypt; a wrong key or a changed byte makes it fail.
func GcmDecrypt(key []byte, ciphertext []byte, nonceSize int) ([]byte, error) {
	aead, err := newGCM(key, nonceSize)
	if err != nil {
		return nil, err
	}
	if len(ciphertext) < nonceSize {
		return nil, errors.New("ciphertext too short")
	}
	return aead.Open(nil, ciphertext[:nonceSize], ciphertext[nonceSize:], nil)
}
