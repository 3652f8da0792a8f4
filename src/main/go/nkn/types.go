package nkn

import (
	"errors"

	"braterel/ixrator"
)

var errNoReply = errors.New("message cannot be replied to")

// Node is a node of the network.
type Node struct {
	Addr    string
	RPCAddr string
	PubKey  string
	ID      string
}

// NodeState is the state a node reports.
type NodeState struct {
	Addr               string
	CurrTimeStamp      int64
	Height             int32
	ID                 string
	JSONRPCPort        int32
	ProposalSubmitted  int32
	ProtocolVersion    int32
	PublicKey          string
	RelayMessageCount  int64
	SyncState          string
	TLSJSONRpcDomain   string
	TLSJSONRpcPort     int32
	TLSWebsocketDomain string
	TLSWebsocketPort   int32
	Uptime             int64
	Version            string
	WebsocketPort      int32
}

// Registrant is the owner of a name and when the name expires.
type Registrant struct {
	Registrant string
	ExpiresAt  int32
}

// Subscription is a subscription to a topic.
type Subscription struct {
	Meta      string
	ExpiresAt int32
}

// Subscribers maps the subscribers of a topic to their meta, on the chain and in the
// transaction pool.
type Subscribers struct {
	Subscribers         *ixrator.StringMap
	SubscribersInTxPool *ixrator.StringMap
}

// Message is a received message. Type is BinaryType or TextType.
type Message struct {
	Src       string
	Data      []byte
	Type      int32
	Encrypted bool
	MessageID []byte
	NoReply   bool

	// reply sends a reply (a string or a []byte) to the message; the client sets it.
	reply func(data interface{}) error
}

// ReplyBinary replies to the message with data.
func (m *Message) ReplyBinary(data []byte) error {
	return m.sendReply(append([]byte(nil), data...))
}

// ReplyText replies to the message with text.
func (m *Message) ReplyText(txt string) error {
	return m.sendReply(txt)
}

func (m *Message) sendReply(data interface{}) error {
	if m.reply == nil {
		return errNoReply
	}
	return m.reply(data)
}
