// Package evbeto resolves names such as "ETH:alice" through a resolver contract on an EVM chain:
// an eth_call of addressOf(string) with the name returns the address as a string.
package evbeto

import (
	"bytes"
	"encoding/binary"
	"encoding/hex"
	"encoding/json"
	"errors"
	"fmt"
	"net/http"
	"strings"
	"time"

	"braterel/ixrator"

	"golang.org/x/crypto/sha3"
)

// DefaultDialTimeout is the default DialTimeout in milliseconds.
const DefaultDialTimeout = 5000

var (
	errNotFound  = errors.New("name not found")
	errBadResult = errors.New("invalid eth_call result")
)

// selector is the ABI selector of the contract's addressOf(string).
var selector = func() []byte {
	h := sha3.NewLegacyKeccak256()
	h.Write([]byte("addressOf(string)"))
	return h.Sum(nil)[:4]
}()

// Config is the configuration of a Resolver: the prefix of its names, the chain's JSON-RPC URL,
// the resolver contract's address and the timeout of each call in milliseconds.
type Config struct {
	Prefix          string
	RpcServer       string
	ContractAddress string
	DialTimeout     int
}

// preset returns a chain's preset: its own prefix, and no RpcServer or ContractAddress, which
// the caller sets.
func preset(prefix string) *Config {
	return &Config{Prefix: prefix, DialTimeout: DefaultDialTimeout}
}

// GetDefaultEthereumConfig returns the Ethereum preset.
func GetDefaultEthereumConfig() *Config { return preset("ETH:") }

// GetDefaultHarmonyConfig returns the Harmony preset.
func GetDefaultHarmonyConfig() *Config { return preset("ONE:") }

// GetDefaultIotexConfig returns the IoTeX preset.
func GetDefaultIotexConfig() *Config { return preset("IOTX:") }

// GetDefaultThetaConfig returns the Theta preset.
func GetDefaultThetaConfig() *Config { return preset("THETA:") }

// MergeConfig returns a copy of config whose unset (zero) fields take the Ethereum preset's.
func MergeConfig(config *Config) (*Config, error) {
	merged := GetDefaultEthereumConfig()
	if config != nil {
		c := *config
		if c.Prefix == "" {
			c.Prefix = merged.Prefix
		}
		if c.DialTimeout == 0 {
			c.DialTimeout = merged.DialTimeout
		}
		merged = &c
	}
	return merged, nil
}

// Resolver resolves values that start with its prefix through the resolver contract.
type Resolver struct {
	config *Config
	client *http.Client
}

// NewResolver makes a Resolver of config merged with the Ethereum preset.
func NewResolver(config *Config) (*Resolver, error) {
	config, _ = MergeConfig(config)
	return &Resolver{config: config, client: &http.Client{Timeout: time.Duration(config.DialTimeout) * time.Millisecond}}, nil
}

// NewDefaultResolvers returns resolvers of the four chain presets.
func NewDefaultResolvers() (*ixrator.ResolverArray, error) {
	ra := ixrator.NewResolverArray()
	for _, c := range []*Config{GetDefaultEthereumConfig(), GetDefaultHarmonyConfig(), GetDefaultIotexConfig(), GetDefaultThetaConfig()} {
		r, err := NewResolver(c)
		if err != nil {
			return nil, err
		}
		ra.Append(r)
	}
	return ra, nil
}

// Resolve returns the address of a value that starts with the resolver's prefix (matched
// ignoring case), and "" for any other value, which is not this resolver's.
func (r *Resolver) Resolve(v string) (string, error) {
	p := r.config.Prefix
	if len(v) < len(p) || !strings.EqualFold(v[:len(p)], p) {
		return "", nil
	}
	data := append(append([]byte(nil), selector...), encodeString(v[len(p):])...)
	call := map[string]string{"to": r.config.ContractAddress, "data": "0x" + hex.EncodeToString(data)}
	body, _ := json.Marshal(map[string]any{"jsonrpc": "2.0", "id": 1, "method": "eth_call", "params": []any{call, "latest"}})
	resp, err := r.client.Post(r.config.RpcServer, "application/json", bytes.NewReader(body))
	if err != nil {
		return "", err
	}
	defer resp.Body.Close()
	var out struct {
		Result string
		Error  *struct{ Message string }
	}
	if err := json.NewDecoder(resp.Body).Decode(&out); err != nil {
		return "", fmt.Errorf("eth_call: %s: %v", resp.Status, err)
	}
	if out.Error != nil {
		return "", fmt.Errorf("eth_call: %s", out.Error.Message)
	}
	result, err := hex.DecodeString(strings.TrimPrefix(out.Result, "0x"))
	if err != nil {
		return "", errBadResult
	}
	addr, err := decodeString(result)
	if err == nil && addr == "" {
		err = errNotFound
	}
	return addr, err
}

// encodeString ABI-encodes s as the one argument of a call: offset, length, padded bytes.
func encodeString(s string) []byte {
	b := make([]byte, 64+(len(s)+31)/32*32)
	b[31] = 32
	binary.BigEndian.PutUint64(b[56:], uint64(len(s)))
	copy(b[64:], s)
	return b
}

// decodeString decodes an ABI-encoded string return value, which must be exactly one string.
func decodeString(b []byte) (string, error) {
	if len(b) < 64 {
		return "", errBadResult
	}
	off, ok1 := word(b[:32])
	n, ok2 := word(b[32:64])
	if !ok1 || !ok2 || off != 32 || n > uint64(len(b)) || uint64(len(b)) != 64+(n+31)/32*32 {
		return "", errBadResult
	}
	return string(b[64 : 64+n]), nil
}

// word returns a 32-byte ABI word as a uint64, and false when it is larger.
func word(b []byte) (uint64, bool) {
	return binary.BigEndian.Uint64(b[24:32]), bytes.Count(b[:24], []byte{0}) == 24
}
