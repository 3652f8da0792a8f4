package nkn

import (
	"bytes"
	"crypto/ed25519"
	"crypto/rand"
	"crypto/sha256"
	"encoding/hex"
	"errors"
	"strings"

	"github.com/mr-tron/base58"

	"braterel/crypto"
)

// A wallet address is the base58 text of addressVersion, the first 20 bytes of the SHA-256 of
// the public key, and the first 4 bytes of the double SHA-256 of those two as checksum.
var addressVersion = []byte{0x35}

const (
	programHashSize = 20
	checksumSize    = 4
)

var (
	errInvalidSeedSize = errors.New("invalid seed size")
	errInvalidAddress  = errors.New("invalid wallet address")
	errNegativeSize    = errors.New("negative size")
)

// Account is an Ed25519 key pair.
type Account struct {
	privateKey []byte
	publicKey  []byte
}

// NewAccount makes the account of a 32-byte seed.
func NewAccount(seed []byte) (*Account, error) {
	if len(seed) != ed25519.SeedSize {
		return nil, errInvalidSeedSize
	}
	privateKey := crypto.GetPrivateKeyFromSeed(seed)
	return &Account{privateKey: privateKey, publicKey: crypto.GetPublicKeyFromPrivateKey(privateKey)}, nil
}

// PubKey returns the public key.
func (a *Account) PubKey() []byte { return a.publicKey }

// PrivKey returns the private key.
func (a *Account) PrivKey() []byte { return a.privateKey }

// Seed returns the seed the account was made from.
func (a *Account) Seed() []byte { return crypto.GetSeedFromPrivateKey(a.privateKey) }

// WalletAddress returns the wallet address of the account.
func (a *Account) WalletAddress() string {
	addr, _ := PubKeyToWalletAddr(a.publicKey)
	return addr
}

func checksum(data []byte) []byte {
	h := sha256.Sum256(data)
	h = sha256.Sum256(h[:])
	return h[:checksumSize]
}

// PubKeyToWalletAddr returns the wallet address of a public key.
func PubKeyToWalletAddr(pubKey []byte) (string, error) {
	if len(pubKey) != ed25519.PublicKeySize {
		return "", ErrInvalidPubkeySize
	}
	h := sha256.Sum256(pubKey)
	data := append(append([]byte(nil), addressVersion...), h[:programHashSize]...)
	return base58.Encode(append(data, checksum(data)...)), nil
}

// addressToProgramHash returns the 20-byte public key hash that a wallet address holds.
func addressToProgramHash(address string) ([]byte, error) {
	data, err := base58.Decode(address)
	v := len(addressVersion)
	if err != nil || len(data) != v+programHashSize+checksumSize || !bytes.Equal(data[:v], addressVersion) {
		return nil, errInvalidAddress
	}
	body := data[:v+programHashSize]
	if !bytes.Equal(checksum(body), data[len(body):]) {
		return nil, errInvalidAddress
	}
	return body[v:], nil
}

// VerifyWalletAddress returns an error unless address is a well-formed wallet address.
func VerifyWalletAddress(address string) error {
	_, err := addressToProgramHash(address)
	return err
}

// splitClientAddr splits a client address "identifier.pubkeyhex" (or a bare "pubkeyhex") into
// its identifier and public key hex.
func splitClientAddr(addr string) (identifier, pubKeyHex string) {
	i := strings.LastIndexByte(addr, '.')
	return addr[:max(i, 0)], addr[i+1:]
}

// ClientAddrToPubKey returns the public key of a client address.
func ClientAddrToPubKey(addr string) ([]byte, error) {
	_, pubKeyHex := splitClientAddr(addr)
	pubKey, err := hex.DecodeString(pubKeyHex)
	if err != nil {
		return nil, ErrInvalidPubkey
	}
	if len(pubKey) != ed25519.PublicKeySize {
		return nil, ErrInvalidPubkeySize
	}
	return pubKey, nil
}

// ClientAddrToWalletAddr returns the wallet address of the public key of a client address.
func ClientAddrToWalletAddr(addr string) (string, error) {
	pubKey, err := ClientAddrToPubKey(addr)
	if err != nil {
		return "", err
	}
	return PubKeyToWalletAddr(pubKey)
}

// ClientAddr is the address of a client, as a network address.
type ClientAddr struct {
	addr string
}

// NewClientAddr makes a ClientAddr of a client address.
func NewClientAddr(addr string) *ClientAddr { return &ClientAddr{addr: addr} }

// Network returns the name of the network.
func (ca *ClientAddr) Network() string { return "nkn" }

// String returns the client address.
func (ca *ClientAddr) String() string { return ca.addr }

// RandomBytes returns size random bytes.
func RandomBytes(size int) ([]byte, error) {
	if size < 0 {
		return nil, errNegativeSize
	}
	b := make([]byte, size)
	if _, err := rand.Read(b); err != nil {
		return nil, err
	}
	return b, nil
}
