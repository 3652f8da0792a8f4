// Package nkn holds accounts, addresses, amounts, wallets and configurations of the network
// client, and the data types its other parts exchange.
package nkn

import "braterel/ixrator"

// Payload types of a message.
const (
	BinaryType  int32 = 0
	TextType    int32 = 1
	AckType     int32 = 2
	SessionType int32 = 3
)

// AmountUnit is one whole unit in the smallest integer unit.
const AmountUnit = 100000000

// Sizes in bytes of message and session IDs.
const (
	MessageIDSize = 8
	SessionIDSize = 8
)

// DefaultSessionAllowAddr accepts sessions from every address.
const DefaultSessionAllowAddr = ".*"

// MultiClientIdentifierRe matches the identifier prefixes of the sub-clients of a MultiClient.
const MultiClientIdentifierRe = `^__\d+__$`

// RPCConfigInterface gives the settings of the chain's RPC calls.
type RPCConfigInterface interface {
	RPCGetSeedRPCServerAddr() *ixrator.StringArray
	RPCGetRPCTimeout() int32
	RPCGetConcurrency() int32
}

// Resolver resolves a name to an address.
type Resolver interface {
	Resolve(address string) (string, error)
}

// ErrorWithCode is an error that carries a code.
type ErrorWithCode interface {
	Code() int32
	Error() string
}

// OnConnectFunc is called with the node a client connected to.
type OnConnectFunc interface {
	OnConnect(node *Node)
}

// OnMessageFunc is called with each received message.
type OnMessageFunc interface {
	OnMessage(msg *Message)
}

// OnErrorFunc is called with each error.
type OnErrorFunc interface {
	OnError(err error)
}
