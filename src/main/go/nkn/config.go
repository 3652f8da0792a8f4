package nkn

import (
	"context"
	"net"
	"reflect"

	"braterel/ixrator"
	"braterel/ncp"
)

// Durations in the configs are in milliseconds. A merge returns a copy whose fields left unset
// (zero, nil or empty) take the defaults.

// RPCConfig is the configuration of the chain's RPC calls.
type RPCConfig struct {
	SeedRPCServerAddr *ixrator.StringArray
	RPCTimeout        int32
	RPCConcurrency    int32
}

// ClientConfig is the configuration of a client.
type ClientConfig struct {
	SeedRPCServerAddr       *ixrator.StringArray
	RPCTimeout              int32
	RPCConcurrency          int32
	MsgChanLen              int32
	ConnectRetries          int32
	MsgCacheExpiration      int32
	MsgCacheCleanupInterval int32
	WsHandshakeTimeout      int32
	WsWriteTimeout          int32
	MinReconnectInterval    int32
	MaxReconnectInterval    int32
	AllowUnencrypted        bool
	MessageConfig           *MessageConfig
	SessionConfig           *ncp.Config
	Resolvers               *ixrator.ResolverArray
	ResolverDepth           int32
	ResolverTimeout         int32

	// HttpDialContext and WsDialContext dial the RPC and websocket connections; nil means the
	// default dialer.
	HttpDialContext func(ctx context.Context, network, addr string) (net.Conn, error)
	WsDialContext   func(ctx context.Context, network, addr string) (net.Conn, error)
}

// MessageConfig is the configuration of sending a message.
type MessageConfig struct {
	Unencrypted       bool
	NoReply           bool
	MaxHoldingSeconds int32
	MessageID         []byte
	TxPool            bool
	Offset            int32
	Limit             int32
}

// TransactionConfig is the configuration of a transaction. Fee is an amount as decimal text.
type TransactionConfig struct {
	Fee        string
	Nonce      int64
	FixNonce   bool
	Attributes []byte
}

// ScryptConfig holds the scrypt parameters that derive a wallet's key from its password.
type ScryptConfig struct {
	Salt []byte
	N    int
	R    int
	P    int
}

// WalletConfig is the configuration of a wallet.
type WalletConfig struct {
	SeedRPCServerAddr *ixrator.StringArray
	RPCTimeout        int32
	RPCConcurrency    int32
	Password          string
	IV                []byte
	MasterKey         []byte
	ScryptConfig      *ScryptConfig
}

// DialConfig is the configuration of dialing a session. A DialTimeout of 0 waits without limit.
type DialConfig struct {
	DialTimeout   int32
	SessionConfig *ncp.Config
}

const (
	defaultRPCTimeout     = 10000
	defaultRPCConcurrency = 1
)

// The RPC configs answer RPCConfigInterface from their fields.
func (c *RPCConfig) RPCGetSeedRPCServerAddr() *ixrator.StringArray { return c.SeedRPCServerAddr }
func (c *RPCConfig) RPCGetRPCTimeout() int32                       { return c.RPCTimeout }
func (c *RPCConfig) RPCGetConcurrency() int32                      { return c.RPCConcurrency }

func (c *ClientConfig) RPCGetSeedRPCServerAddr() *ixrator.StringArray { return c.SeedRPCServerAddr }
func (c *ClientConfig) RPCGetRPCTimeout() int32                       { return c.RPCTimeout }
func (c *ClientConfig) RPCGetConcurrency() int32                      { return c.RPCConcurrency }

func (c *WalletConfig) RPCGetSeedRPCServerAddr() *ixrator.StringArray { return c.SeedRPCServerAddr }
func (c *WalletConfig) RPCGetRPCTimeout() int32                       { return c.RPCTimeout }
func (c *WalletConfig) RPCGetConcurrency() int32                      { return c.RPCConcurrency }

// GetDefaultRPCConfig returns the default RPCConfig; it names no seed RPC server.
func GetDefaultRPCConfig() *RPCConfig {
	return &RPCConfig{
		SeedRPCServerAddr: ixrator.NewStringArray(),
		RPCTimeout:        defaultRPCTimeout,
		RPCConcurrency:    defaultRPCConcurrency,
	}
}

// GetDefaultMessageConfig returns the default MessageConfig.
func GetDefaultMessageConfig() *MessageConfig {
	return &MessageConfig{Limit: 1000}
}

// GetDefaultSessionConfig returns the default session config.
func GetDefaultSessionConfig() *ncp.Config {
	conf, _ := ncp.MergeConfig(nil)
	return conf
}

// GetDefaultClientConfig returns the default ClientConfig; it names no seed RPC server.
func GetDefaultClientConfig() *ClientConfig {
	return &ClientConfig{
		SeedRPCServerAddr:       ixrator.NewStringArray(),
		RPCTimeout:              defaultRPCTimeout,
		RPCConcurrency:          defaultRPCConcurrency,
		MsgChanLen:              1024,
		ConnectRetries:          3,
		MsgCacheExpiration:      300000,
		MsgCacheCleanupInterval: 60000,
		WsHandshakeTimeout:      5000,
		WsWriteTimeout:          10000,
		MinReconnectInterval:    1000,
		MaxReconnectInterval:    60000,
		MessageConfig:           GetDefaultMessageConfig(),
		SessionConfig:           GetDefaultSessionConfig(),
		ResolverDepth:           16,
		ResolverTimeout:         10000,
	}
}

// GetDefaultTransactionConfig returns the default TransactionConfig.
func GetDefaultTransactionConfig() *TransactionConfig {
	return &TransactionConfig{Fee: "0"}
}

// GetDefaultWalletConfig returns the default WalletConfig. It has no IV, master key or salt:
// MergeWalletConfig makes them at random.
func GetDefaultWalletConfig() *WalletConfig {
	return &WalletConfig{
		SeedRPCServerAddr: ixrator.NewStringArray(),
		RPCTimeout:        defaultRPCTimeout,
		RPCConcurrency:    defaultRPCConcurrency,
		ScryptConfig:      &ScryptConfig{N: 1 << 15, R: 8, P: 1},
	}
}

// GetDefaultDialConfig returns the default DialConfig with session config sc merged with the
// session defaults.
func GetDefaultDialConfig(sc *ncp.Config) *DialConfig {
	conf, _ := ncp.MergeConfig(sc)
	return &DialConfig{SessionConfig: conf}
}

// fill copies the fields of src that are not zero over those of dst, two pointers to structs of
// one type.
func fill(dst, src any) {
	d, s := reflect.ValueOf(dst).Elem(), reflect.ValueOf(src).Elem()
	for i := range s.NumField() {
		if f := s.Field(i); !f.IsZero() {
			d.Field(i).Set(f)
		}
	}
}

// MergeClientConfig fills the unset fields of cc with the defaults.
func MergeClientConfig(cc *ClientConfig) (*ClientConfig, error) {
	conf := GetDefaultClientConfig()
	if cc != nil {
		fill(conf, cc)
	}
	conf.MessageConfig, _ = MergeMessageConfig(nil, conf.MessageConfig)
	var err error
	if conf.SessionConfig, err = ncp.MergeConfig(conf.SessionConfig); err != nil {
		return nil, err
	}
	return conf, nil
}

// MergeMessageConfig returns base (or the defaults, if base is nil) with the set fields of extra
// put over it.
func MergeMessageConfig(base, extra *MessageConfig) (*MessageConfig, error) {
	if base == nil {
		base = GetDefaultMessageConfig()
	}
	conf := *base
	if extra != nil {
		fill(&conf, extra)
	}
	return &conf, nil
}

// MergeTransactionConfig fills the unset fields of tc with the defaults.
func MergeTransactionConfig(tc *TransactionConfig) (*TransactionConfig, error) {
	conf := GetDefaultTransactionConfig()
	if tc != nil {
		fill(conf, tc)
	}
	return conf, nil
}

// MergeWalletConfig fills the unset fields of wc with the defaults, and makes a random IV (16
// bytes), master key (32 bytes) and scrypt salt (16 bytes) where they are unset.
func MergeWalletConfig(wc *WalletConfig) (*WalletConfig, error) {
	conf := GetDefaultWalletConfig()
	sc := *conf.ScryptConfig
	if wc != nil {
		fill(conf, wc)
		if wc.ScryptConfig != nil {
			fill(&sc, wc.ScryptConfig)
		}
	}
	conf.ScryptConfig = &sc
	for _, f := range []struct {
		dst  *[]byte
		size int
	}{{&conf.IV, 16}, {&conf.MasterKey, 32}, {&sc.Salt, 16}} {
		if len(*f.dst) == 0 {
			b, err := RandomBytes(f.size)
			if err != nil {
				return nil, err
			}
			*f.dst = b
		}
	}
	return conf, nil
}

// MergeDialConfig fills the unset fields of dc with the defaults; its session config, if unset,
// is sc. A session config's own unset fields take the session defaults.
func MergeDialConfig(sc *ncp.Config, dc *DialConfig) (*DialConfig, error) {
	conf := GetDefaultDialConfig(sc)
	if dc != nil {
		fill(conf, dc)
	}
	var err error
	if conf.SessionConfig, err = ncp.MergeConfig(conf.SessionConfig); err != nil {
		return nil, err
	}
	return conf, nil
}
