package nkn

import (
	"crypto/aes"
	"crypto/cipher"
	"encoding/json"
	"errors"

	"golang.org/x/crypto/scrypt"
)

// walletVersion is the version of the keystore JSON that this package writes and reads.
const walletVersion = 1

var (
	errNilAccount     = errors.New("account is nil")
	errInvalidKeySize = errors.New("invalid iv or master key size")
)

// keystore is a wallet's JSON: the seed encrypted under the master key, which is encrypted under
// a key derived from the password with scrypt, both with AES-CBC and IV.
type keystore struct {
	Version       int
	Address       string
	IV            []byte
	MasterKey     []byte
	SeedEncrypted []byte
	Scrypt        ScryptConfig
}

// Wallet is an account with its keystore and its config, which also serves as its RPC config.
type Wallet struct {
	chain
	config   *WalletConfig
	keystore keystore
}

// cbc encrypts or decrypts data, whose size is a multiple of the block size, with AES-CBC.
func cbc(encrypt bool, key, iv, data []byte) ([]byte, error) {
	block, err := aes.NewCipher(key)
	if err != nil {
		return nil, err
	}
	if len(iv) != aes.BlockSize || len(data)%aes.BlockSize != 0 {
		return nil, errInvalidKeySize
	}
	out := make([]byte, len(data))
	if encrypt {
		cipher.NewCBCEncrypter(block, iv).CryptBlocks(out, data)
	} else {
		cipher.NewCBCDecrypter(block, iv).CryptBlocks(out, data)
	}
	return out, nil
}

func passwordKey(password string, sc *ScryptConfig) ([]byte, error) {
	return scrypt.Key([]byte(password), sc.Salt, sc.N, sc.R, sc.P, 32)
}

// open decrypts the keystore with password and returns its account and master key.
func (ks *keystore) open(password string) (*Account, []byte, error) {
	key, err := passwordKey(password, &ks.Scrypt)
	if err != nil {
		return nil, nil, err
	}
	masterKey, err := cbc(false, key, ks.IV, ks.MasterKey)
	if err != nil {
		return nil, nil, err
	}
	seed, err := cbc(false, masterKey, ks.IV, ks.SeedEncrypted)
	if err != nil {
		return nil, nil, err
	}
	account, err := NewAccount(seed)
	if err != nil || account.WalletAddress() != ks.Address {
		return nil, nil, ErrWrongPassword
	}
	return account, masterKey, nil
}

// NewWallet makes a wallet of account; config's unset fields take the defaults.
func NewWallet(account *Account, config *WalletConfig) (*Wallet, error) {
	if account == nil {
		return nil, errNilAccount
	}
	config, err := MergeWalletConfig(config)
	if err != nil {
		return nil, err
	}
	key, err := passwordKey(config.Password, config.ScryptConfig)
	if err != nil {
		return nil, err
	}
	ks := keystore{Version: walletVersion, Address: account.WalletAddress(), IV: config.IV, Scrypt: *config.ScryptConfig}
	if ks.MasterKey, err = cbc(true, key, config.IV, config.MasterKey); err != nil {
		return nil, err
	}
	if ks.SeedEncrypted, err = cbc(true, config.MasterKey, config.IV, account.Seed()); err != nil {
		return nil, err
	}
	return &Wallet{chain: chain{account, config}, config: config, keystore: ks}, nil
}

// WalletFromJSON opens a wallet's JSON with the password of config, whose other unset fields
// take the defaults.
func WalletFromJSON(jsonStr string, config *WalletConfig) (*Wallet, error) {
	var ks keystore
	if err := json.Unmarshal([]byte(jsonStr), &ks); err != nil {
		return nil, err
	}
	if ks.Version != walletVersion {
		return nil, ErrInvalidWalletVersion
	}
	config, err := MergeWalletConfig(config)
	if err != nil {
		return nil, err
	}
	account, masterKey, err := ks.open(config.Password)
	if err != nil {
		return nil, err
	}
	scryptConfig := ks.Scrypt
	config.IV, config.MasterKey, config.ScryptConfig = ks.IV, masterKey, &scryptConfig
	return &Wallet{chain: chain{account, config}, config: config, keystore: ks}, nil
}

// MarshalJSON returns the wallet's JSON.
func (w *Wallet) MarshalJSON() ([]byte, error) { return json.Marshal(&w.keystore) }

// ToJSON returns the wallet's JSON as text.
func (w *Wallet) ToJSON() (string, error) {
	b, err := w.MarshalJSON()
	return string(b), err
}

// VerifyPassword returns ErrWrongPassword unless password opens the wallet.
func (w *Wallet) VerifyPassword(password string) error {
	_, _, err := w.keystore.open(password)
	return err
}

// Address returns the wallet address.
func (w *Wallet) Address() string { return w.keystore.Address }
